/*
 * Lists photo folders as single-choice rows labelled with the name and file count, with the
 * current folder checked. A tap passes the tapped PictureFileDire to the callback, which the host
 * sets. The folder list and selected name travel in the fragment arguments.
 */
package com.jalnorix.mengju.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnorix.mengju.retrofit.PictureFileDire;

import java.util.ArrayList;

/**
 * 相册文件夹列表（“所有图片”在最前），点一个文件夹就回调给PicturePickFragment
 */
public class PictureDireListFragment extends Fragment {

    /**
     * Called on every tap, including a tap on the folder that is already checked.
     */
    public interface OnPictureDireSelectedCallback {
        void onPictureDireSelected(PictureFileDire dire);
    }

    private OnPictureDireSelectedCallback mCallback;

    /**
     * The list is stored as Serializable in the arguments Bundle, so each PictureFileDire and its
     * file paths must be serializable.
     */
    public static PictureDireListFragment newInstance(String selectedName, ArrayList<PictureFileDire> dires) {
        PictureDireListFragment fragment = new PictureDireListFragment();
        Bundle args = new Bundle();
        args.putString("selectedName", selectedName);
        args.putSerializable("dires", dires);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback lives only in a field, not in the arguments, so it is null after the system
     * recreates the fragment until set again.
     */
    public void setCallback(OnPictureDireSelectedCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast is unchecked; the list comes from newInstance.
        final ArrayList<PictureFileDire> dires = (ArrayList<PictureFileDire>) getArguments().getSerializable("dires");
        String selectedName = getArguments().getString("selectedName");
        ArrayList<String> labels = new ArrayList<String>();
        // If no name matches, including when selectedName is null, the first row is checked.
        int selected = 0;
        for (int i = 0; i < dires.size(); i++) {
            PictureFileDire dire = dires.get(i);
            // Example label: a folder "Camera" with 12 files shows "Camera（12）".
            labels.add(dire.getName() + "（" + dire.getFiles().size() + "）");
            // If names repeat, the last matching row is the one checked.
            if (dire.getName().equals(selectedName)) {
                selected = i;
            }
        }
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, labels));
        // Works only because single-choice mode was set above; otherwise the check mark would not
        // show.
        listView.setItemChecked(selected, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallback != null) {
                    // Positions match dires, because labels were built in the same order.
                    mCallback.onPictureDireSelected(dires.get(position));
                }
            }
        });
        return listView;
    }
}

/*
 * Shows device JPEG images in a three-column grid and lets the user toggle up to maxSize of them,
 * then returns the chosen paths to the host activity. loadData queries MediaStore on an io thread
 * and collects paths into list. On completion, showImages groups the paths by parent folder name
 * into PictureFileDire entries and installs a PictureDireListFragment into layFileDires. Picking a
 * folder there calls back onPictureDireSelected, which swaps the adapter's data. selectedFile is
 * shared state: the adapter reads it to draw checked cells, and it is saved across recreation.
 * switchDireListFragment slides and fades the folder panel in or out.
 */
package com.jalnorix.mengju.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.retrofit.PictureFileDire;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PicturePickFragment extends BaseFragment implements PictureDireListFragment.OnPictureDireSelectedCallback {

    /**
     * Set in onCreate by casting getActivity(), so the fragment must be hosted by
     * SelectPictureActivity.
     */
    private SelectPictureActivity mActivity;
    @Bind(R.id.gridview)
    GridView gridview;
    @Bind(R.id.txtCurrent)
    TextView txtCurrent;
    @Bind(R.id.layCurrent)
    LinearLayout layCurrent;
    @Bind(R.id.txtCounter)
    TextView txtCounter;
    @Bind(R.id.btnCounter)
    LinearLayout btnCounter;
    @Bind(R.id.layFileDireBg)
    RelativeLayout layFileDireBg;
    @Bind(R.id.layFileDires)
    RelativeLayout layFileDires;
    @Bind(R.id.layoutContent)
    FrameLayout layoutContent;

    private PictureDireListFragment diresFragment;
    private String selectedDirName;
    /**
     * The 9 default is replaced in onCreateView by the intent extra "maxSize", which itself
     * defaults to 1.
     */
    private int maxSize = 9;
    /**
     * Holds absolute paths in selection order, with no duplicates, because onPictureSelectedChange
     * removes a path instead of adding it twice.
     */
    private ArrayList<String> selectedFile = new ArrayList<>();
    @Bind(R.id.rl_back)
    RelativeLayout rlBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    @Bind(R.id.rl_right)
    RelativeLayout rlRight;
    private PicturePickAdapter mAdapter;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedDirName", selectedDirName);
        outState.putSerializable("selectedFile", selectedFile);
    }

    public PicturePickFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SelectPictureActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_pick, container, false);
        // After recreation the fragment manager restores the folder list by tag, and this
        // re-points its callback at the new instance.
        diresFragment = (PictureDireListFragment) mActivity.getSupportFragmentManager().findFragmentByTag("diresFragment");
        maxSize = mActivity.getIntent().getIntExtra("maxSize", 1);
        if (diresFragment != null) diresFragment.setCallback(this);
        // Arguments take precedence: when present, the preselected "pics" are appended and any
        // saved selection is ignored.
        if (getArguments() != null) {
            String[] pics = getArguments().getStringArray("pics");
            if (pics != null) {
                for (String pic : pics) {
                    selectedFile.add(pic);
                }
            }
        } else if (savedInstanceState != null) {
            selectedFile = (ArrayList<String>) savedInstanceState.getSerializable("selectedFile");
        }

        // Must run before txtCurrent and tvTitle are touched below, since those fields are null
        // until bound.
        ButterKnife.bind(this, view);
        selectedDirName = savedInstanceState == null ? "所有图片" : savedInstanceState.getString("selectedDirName");
        txtCurrent.setText(selectedDirName);
        tvTitle.setText("手机相册");
        tvCommit.setText("完成");
        initData();
        return view;
    }

    private void initData() {
        mAdapter = new PicturePickAdapter();
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes whatever data the adapter currently holds, which may be one
                // folder's subset rather than all images.
                String path = (String) mAdapter.getData().get(position);
                onPictureSelectedChange(path);
            }
        });

        loadData();
    }

    /**
     * Accumulates paths emitted by loadData and is handed whole to showImages on completion.
     */
    ArrayList<String> list = new ArrayList<String>();

    private void loadData() {
        // defer delays the MediaStore query until subscription, so it runs on the io scheduler set
        // below rather than on the calling thread.
        Observable.defer(new Func0<Observable<String>>() {
                    @Override
                    public Observable<String> call() {
                        return Observable.from(getLocalImage());
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Case-sensitive, so a path such as "x.JPG" or "x.png" is dropped.
                        return s.endsWith(".jpg");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Runs on the main thread because of observeOn, which lets showImages
                        // touch views.
                        showImages(list);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        list.add(s);
                    }
                });
    }

    private void showImages(ArrayList<String> strings) {
        // Returns early if the fragment was detached while the query ran.
        if (getActivity() == null) return;
        ArrayList<PictureFileDire> files = new ArrayList<>();
        mAdapter.setData(strings);
        PictureFileDire all = new PictureFileDire();
        all.setName("所有图片");
        all.setFiles(new ArrayList<String>());
        files.add(all);
        txtCurrent.setText(all.getName());
        // Keyed by parent folder name only. For example, /a/DCIM/x.jpg and /a/Pictures/y.jpg yield
        // [all(2), DCIM(1), Pictures(1)], and two folders with the same name under different
        // parents share one entry.
        Map<String, PictureFileDire> map = new HashMap<>();
        for (String path : strings) {
            all.getFiles().add(path);
            File file = new File(path);
            PictureFileDire dire = map.get(file.getParentFile().getName());
            if (dire == null) {
                dire = new PictureFileDire();
                dire.setName(file.getParentFile().getName());
                dire.setFiles(new ArrayList<String>());
                files.add(dire);
                map.put(file.getParentFile().getName(), dire);
            }
            dire.getFiles().add(path);
        }
        // Builds a fresh list with the all-images entry marked current, replacing any restored
        // "diresFragment" in the container.
        diresFragment = PictureDireListFragment.newInstance(all.getName(), files);
        diresFragment.setCallback(this);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layFileDires, diresFragment, "diresFragment").commit();
    }

    @NonNull
    private ArrayList<String> getLocalImage() {
        ArrayList<String> picFileList = new ArrayList<String>();
        // The intent only carries EXTERNAL_CONTENT_URI, which getData returns for the query. It is
        // never started.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri mImageUri = intent.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(mImageUri, proj, null, null, null);

        while (cursor.moveToNext()) {
            // 获取图片的路径
            String path = cursor.getString(0);
            Logger.d(path);
            File file = new File(path);
            picFileList.add(file.getAbsolutePath());
        }
        cursor.close();
        // Reverses the provider's row order, since the query passes no sort order.
        Collections.reverse(picFileList);
        return picFileList;
    }


    @OnClick(R.id.rl_right)
    public void savePics() {
        Intent data = new Intent();
        // Returns the paths in selection order under "pics".
        data.putExtra("pics", selectedFile.toArray(new String[]{}));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void onPictureSelectedChange(String path) {
        if (!selectedFile.contains(path)) {
            // At the limit, adding is refused with a toast, while removal is always allowed. With
            // maxSize 3 and three selected, tapping a new picture only toasts. Tapping a selected
            // one removes it and shows "完成(2/3)".
            if (selectedFile.size() >= maxSize) {
                UiUtils.toast(getActivity(), String.format("最多只能选%d张相片", maxSize));
                return;
            } else {
                selectedFile.add(path);
            }
        } else {
            selectedFile.remove(path);
        }
        // The count appears only after the first toggle; until then the title shows the plain text
        // set in onCreateView.
        tvCommit.setText("完成(" + selectedFile.size() + "/" + maxSize + ")");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPictureDireSelected(PictureFileDire dire) {
        selectedDirName = dire.getName();
        txtCurrent.setText(selectedDirName);
        mAdapter.setData(dire.getFiles());
        gridview.smoothScrollToPosition(0);
        // Closes the panel, because the backdrop alpha is above 0 while the panel is open. The
        // view argument is not read by the toggle.
        switchDireListFragment(layFileDires);
    }

    @OnClick(R.id.rl_back)
    public void exitSelect() {
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2000 replaces the whole selection with the returned "images" array. If "confirm"
        // is true, it also returns the result at once through savePics.
        if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
            String[] pics = data.getStringArrayExtra("images");
            selectedFile.clear();
            for (String pic : pics) {
                selectedFile.add(pic);
            }
            mAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
            if (data.getBooleanExtra("confirm", false)) savePics();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3000) {
            Logger.d("resultCode" + resultCode);
            getActivity().finish();
        }
    }

    @OnClick({R.id.layCurrent, R.id.layFileDireBg})
    public void switchDireListFragment(View v) {
        // The panel starts GONE until its first toggle and is never hidden again. Closing only
        // translates it below the grid.
        if (layFileDires.getVisibility() == View.GONE) {
            layFileDires.setVisibility(View.VISIBLE);
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);

        PropertyValuesHolder pvh5;
        PropertyValuesHolder pvh6;
        if (layFileDireBg.getAlpha() > 0) {
            expandDir = false;
            pvh5 = PropertyValuesHolder.ofFloat(View.ALPHA, 0.6f, 0);
            pvh6 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, gridview.getHeight());
        } else {
            expandDir = true;
            pvh5 = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 0.6f);
            pvh6 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, gridview.getHeight(), 0);
        }

        ObjectAnimator animBg = ObjectAnimator
                .ofPropertyValuesHolder(layFileDireBg, pvh5);
        // Neither animator depends on the other, so both start together and share the set's 300 ms
        // duration.
        animSet.playTogether(animBg);

        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(
                layFileDires, pvh6);
        animSet.playTogether(anim2);
        // expandDir tells the listener which way this run goes. The backdrop is shown at the start
        // of an expand and made GONE at the end of a collapse, so it takes no taps while closed.
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (expandDir) {
                    layFileDireBg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expandDir) {
                    layFileDireBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animSet.start();
    }

    /**
     * Written by each toggle before its animation starts and read by that animation's listener.
     */
    boolean expandDir;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Draws each path in the adapter's _data as a square cell, with a cover and checked box when
     * the path is in selectedFile.
     */
    class PicturePickAdapter extends MyBaseAdapter {
        class ViewHolder {
            @Bind(R.id.img)
            SimpleDraweeView img;
            @Bind(R.id.viewCover)
            View viewCover;
            @Bind(R.id.btnCheckbox)
            ImageView btnCheckbox;
            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            ViewHolder item;
            // A recycled view without a tag gets a new inflation, so the cast in the else branch
            // always sees a ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_pick, null);
                item = new ViewHolder(convertView);
                convertView.setTag(item);
            } else {
                item = (ViewHolder) convertView.getTag();
            }
            String data = (String) _data.get(position);
            String url = "file:///" + data;
            FrescoHelper.displayImageResize(item.img, url, 40,40,1f);
            // A linear search over the selection, which holds at most maxSize entries.
            if (selectedFile.contains(data)) {
                item.viewCover.setVisibility(View.VISIBLE);
                item.btnCheckbox.setSelected(true);
            } else {
                item.viewCover.setVisibility(View.GONE);
                item.btnCheckbox.setSelected(false);
            }
            item.btnCheckbox.setTag(data);
            // Fits three square cells across. A screen width of 1080 gives (1080 − 16) / 3 = 354
            // pixels by integer division.
            int width = (int) (StringUtils.getScreenWidth() - 16) / 3;
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            return convertView;
        }
    }
}

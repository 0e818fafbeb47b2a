/*
 * Hosts a header layout with two tappable links above a container that holds a PaintItemFragment2.
 * Each onCreateView inflates the header, wires the links and commits a new child into
 * fl_container.
 */
package com.jalnorix.mengju.fragment.paint;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.UiUtils;

public class PaintListFragment extends Fragment {
	private Context mContext;
	private View mView;
	FragmentManager manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		mView = View.inflate(mContext, R.layout.fragment_painte_header, null);
		initView();
		return mView;
	}

	private void initView() {
		mView.findViewById(R.id.tv_tag).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UiUtils.showUserInfo(mContext, 16);
					}
				});
		mView.findViewById(R.id.tv_top).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UiUtils.showViewPagerInfo(mContext, 12, "type_paint");
					}
				});
		// The no-argument constructor leaves huati empty and isTag false, so the child uses the
		// "painter" category, the special-image endpoint and the banner header.
		PaintItemFragment2 mPaintsFragment = new PaintItemFragment2();
		// The child fragment manager ties the child to this fragment's lifecycle, and replace
		// swaps out any child left in fl_container by an earlier view.
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fl_container, mPaintsFragment);
		transaction.commit();
	}
}

/*
 * Shows the current user's paintings in a grid inside UserInfoActivity, fetching batches from
 * MainFactory.getPainterInfo with the id of the last received painting as the cursor. onCreateView
 * builds the adapter, registers a delete broadcast receiver, shows the loading state and asks for
 * the first batch. Each successful batch is appended to listInfo and handed to executeOnLoadFinish
 * from BaseGridFragment. listInfo is kept parallel to the adapter's rows, so the delete receiver
 * can turn a painting id into a row index. The receiver is unregistered in onDestroy.
 */
package com.jalnorix.mengju.fragment.paint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.UserPainterAdapter;
import com.jalnorix.mengju.base.BaseGridFragment;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.HeaderFooterGridView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyPaintFragment extends BaseGridFragment {

	private UserPainterAdapter mPainterAdapter;
	private HeaderFooterGridView mGridView;
	private EmptyLayout mEmptyLayout;
	private UserInfoActivity mAcrivity;
	private String lastId = "";	//画作Id
	private BroadcastReceiver deletePainterReciver;
	private ArrayList<PainterDetail.PainterInfo> listInfo = null;
	private String id;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a UserInfoActivity; any other host
		// throws ClassCastException here.
		mAcrivity = (UserInfoActivity) activity;
		mAcrivity.setFragmentTitle("\u6211\u7684\u753b\u4f5c");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View myPainter = inflater.inflate(R.layout.fragment_mypainter,
				container, false);
		// Both the index list and the cursor are reset whenever the view is rebuilt, so a new view
		// starts again from the first batch.
		listInfo = new ArrayList<PainterDetail.PainterInfo>();
		lastId = "";
		initView(myPainter);
		initReceiver();
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		// initView has already run at this point, so getGridView and getAdapter return the views
		// built there.
		super.onCreateView(inflater, container, savedInstanceState);
		// The page argument is ignored; paging depends only on lastId, which is empty here, so the
		// first batch is fetched.
		requestList(0);
		return myPainter;
	}

	private void initReceiver() {
		// If a receiver is left from an earlier view, it is unregistered first so only one
		// listener is active.
		if (deletePainterReciver != null) {
			UiUtils.destroyReceiver(mAcrivity, deletePainterReciver);
		}
		deletePainterReciver = UiUtils.registerReceiver(mAcrivity,
				AppConfig.APP_DELETE_PAINTER, new BroadcastReceiverCallback() {
					@Override
					public void receiver(Context context, Intent intent) {
						if (mPainterAdapter != null) {
							id = intent.getStringExtra("delete_pid");
							// This is a linear scan for the id taken from the "delete_pid" extra;
							// only the first matching painting is removed.
							for (PainterDetail.PainterInfo persuit : listInfo) {
								if (persuit.id.equals(id)) {
									int i = listInfo.indexOf(persuit);
									mPainterAdapter.removeByPosition(i);
									// keep positions in step with the adapter
									listInfo.remove(i);
									// The break is required, because removing from listInfo during
									// the for-each would make the next iteration throw
									// ConcurrentModificationException.
									break;
								}
							}
						}
					}
				});
	}

	private void initView(View layout) {
		mGridView = (HeaderFooterGridView) layout.findViewById(R.id.list);
		mEmptyLayout = (EmptyLayout) layout.findViewById(R.id.error_layout);
		mPainterAdapter = new UserPainterAdapter();
	}

	@Override
	public MyBaseAdapter getAdapter() {
		return mPainterAdapter;
	}

	@Override
	protected int getPaintSize() {
		return 10;
	}

	@Override
	public HeaderFooterGridView getGridView() {
		return mGridView;
	}

	@Override
	public void requestList(int page) {
		MainFactory.getInstance().getPainterInfo(""+lastId,new Callback<PainterDetail>() {

			@Override
			public void failure(RetrofitError error) {
				// A failure only shows the no-data state when nothing is loaded yet; rows already
				// on screen stay visible.
				if (mPainterAdapter.getCount() == 0) {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA);
				}
			}
			
			@Override
			public void success(PainterDetail mPainterDetail,
					Response response) {
				if (mPainterDetail != null && 1 == mPainterDetail.code) {
					mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
					// listInfo is appended before executeOnLoadFinish, so its indices line up with
					// the rows the adapter receives.
					listInfo.addAll(mPainterDetail.data);
					// lastId moves to the final item's id only when the batch has two or more
					// entries.
					if (mPainterDetail.data.size() > 1) {
						lastId = mPainterDetail.data.get(mPainterDetail.data.size() - 1).id;
					}
					executeOnLoadFinish(true, mPainterDetail.data);
					// The no-data state replaces the hidden layout if the adapter is still empty
					// after a successful but empty batch.
					if (mPainterAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					}
				} else {
					if (mPainterAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		UiUtils.destroyReceiver(getActivity(), deletePainterReciver);
		super.onDestroy();
	}
}

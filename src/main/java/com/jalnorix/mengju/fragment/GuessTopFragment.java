/*
 * Shows a guessing leaderboard: a header with the current user's avatar, name, day count and rank,
 * and the ranked list below it. onCreateView builds the views and then calls initData, which puts
 * the empty layout into its loading state and requests the leaderboard. A response with code 1
 * fills the header and list through setContent and hides the empty layout; any other outcome shows
 * a toast and the error state. Tapping the empty layout repeats the request, and the host must be
 * a UserInfoActivity because initView casts it to set the title.
 */
package com.jalnorix.mengju.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.GuessTopAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.entity.GuessTopInfo;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GuessTopFragment extends BaseFragment implements View.OnClickListener {

	private ZrcListView listview;
	private GuessTopAdapter adapter;
	/**
	 * Reused buffer that is cleared and refilled on each successful load and then passed to the
	 * adapter.
	 */
	private List<GuessTopInfo.GuessTopDataInfo> topInfo=null;
	private SimpleDraweeView top_img;
	private EmptyLayout mEmptyLayout;
	private TextView top_day;
	private TextView top_username;
	private TextView tv_gtop_rank;
		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater,
				@Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_guesstop, null);
			// Created before initView and initData so that setContent always has a list to fill.
			topInfo=new ArrayList<>();
			initView(view);
			initData();
			return view;
		}
		private void initData(){

			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
			MainFactory2.getInstance().guessLeaderboard(new Callback<GuessTopInfo>(){

				@Override
				public void success(GuessTopInfo response, Response rawResponse) {
					// A null body is treated as a failure, the same as a network error.
					if(response==null){
						UiUtils.toast(getActivity(), "数据加载出错了！");
						mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
					}else if(response!=null&&response.code==1){
						setContent(response);
						mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
					}else if(response!=null&&response.code!=1){
						UiUtils.toast(getActivity(), response.msg);
						mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					UiUtils.toast(getActivity(), "数据加载出错了！");
					mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				}
			});
		}
		
		protected void setContent(GuessTopInfo response) {
			FrescoHelper.displayImage2Cir(top_img, response.user.avatar, true);
			top_username.setText(response.user.nickname);
			// The guess_pass value gets a day suffix, e.g. 12 becomes "12天".
			top_day.setText(response.user.guess_pass+"天");
			tv_gtop_rank.setText(""+response.user.ranking);
			// Clearing first keeps this list to the latest response's rows, for example after a
			// retry.
			topInfo.clear();
			topInfo.addAll(response.rank);
			adapter.addData(topInfo);
			adapter.notifyDataSetChanged();
		}

		private void initView(View view) {
			top_img = (SimpleDraweeView) view.findViewById(R.id.top_img);
			((UserInfoActivity)getActivity()).setFragmentTitle("猜图排行榜");
			top_username = (TextView) view.findViewById(R.id.top_username);
			mEmptyLayout=(EmptyLayout)view.findViewById(R.id.empty);
			mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A retry just reruns initData, which sets the loading state again itself.
					initData();
				}
			});
			top_day = (TextView) view.findViewById(R.id.top_day);
			tv_gtop_rank = (TextView) view.findViewById(R.id.tv_gtop_rank);
			listview = (ZrcListView) view.findViewById(R.id.home_list);

			// The adapter starts with no rows; they arrive in setContent after a successful load.
			adapter=new GuessTopAdapter();
			listview.setAdapter(adapter);
		}
}

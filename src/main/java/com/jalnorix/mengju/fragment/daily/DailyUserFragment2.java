/*
 * Shows a user's daily profile page: a header with avatar, cover image, counts and signature above
 * a paged list of that user's dailies. onCreate reads dailyId and isList from the hosting
 * UserInfoActivity's intent. onCreateView then builds the views, registers a delete broadcast
 * receiver and loads the header, and only a successful header load starts the first list request.
 * Paging sends lastId, the id of the last item received, as the cursor. When the page belongs to
 * the logged-in user, tapping the background lets them pick one picture and upload it as the new
 * cover.
 */
package com.jalnorix.mengju.fragment.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.DailyUserAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.response.DailyUserInfoResponse;
import com.jalnorix.mengju.connector.response.DailyUserListResponse;
import com.jalnorix.mengju.connector.response.UploadHeadImageResponse;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class DailyUserFragment2 extends BaseListFragment {
	/**
	 * Request code passed to SelectPictureActivity, and onActivityResult only handles results that
	 * carry it.
	 */
	private static final int REQUEST_CODE = 1453;
	private UserInfoActivity mActivity;
	private View mView;
	private ZrcListView mListView;
	private EmptyLayout mEmptyLayout;
	@Bind(R.id.adv_daily_user_bg)SimpleDraweeView adv_daily_user_bg;
	@Bind(R.id.tv_daily_num)TextView tv_daily_num;
	@Bind(R.id.tv_like_num)TextView tv_like_num;
	@Bind(R.id.tv_guess_num)TextView tv_guess_num;
	@Bind(R.id.ll_bg)LinearLayout ll_bg;
	@Bind(R.id.adv_daily_user_avatar)SimpleDraweeView adv_daily_user_avatar;
	@Bind(R.id.tv_name)TextView tv_name;
	@Bind(R.id.tv_des)TextView tv_des;
	
	private RelativeLayout rl_title;
	
	private DailyUserAdapter mAdapter;
	
	private String dailyId;
	private boolean isList;
	/**
	 * Paging cursor sent to getDailyUserList: an empty string for the first request, and
	 * afterwards the id of the last item of a reply.
	 */
	private String lastId = "";
	/**
	 * True only when a user is logged in and their uid equals the header's user id, and
	 * changeUserBg does nothing unless it is true.
	 */
	private boolean isSelf = false;
	private BroadcastReceiver deleteDailyReciver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast throws if any other activity hosts the fragment, and that activity's intent
		// must carry dailyId and isList.
		mActivity = (UserInfoActivity)getActivity();
		mActivity.setActivityTitleGone();
		dailyId = mActivity.getIntent().getStringExtra("dailyId");
		isList = mActivity.getIntent().getBooleanExtra("isList", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(mActivity, R.layout.fragment_daily_user, null);
		initView();
		initReceiver();
		// The loading state stays until initHeaderData's callback shows an error or a successful
		// list reply hides the layout.
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		super.onCreateView(inflater, container, savedInstanceState);
		// Set after super.onCreateView, whose initListView sets the base class's retry.
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				// Retry reloads the header, which in turn restarts the list, rather than calling
				// requestList directly.
				initHeaderData();
			}
		});
		initHeaderData();
		return mView;
	}
	
	private void initReceiver() {
		deleteDailyReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_DELETE_DAILY, new BroadcastReceiverCallback() {
			
			@Override
			public void receiver(Context context, Intent intent) {
				// Scans the adapter data for the broadcast's dailyId and removes only the first
				// match, since the loop breaks right after removing it.
				if (mAdapter != null) {
					String deleteId = intent.getStringExtra("dailyId");
					for (Object item : mAdapter.getData()) {
						DailyUserListResponse.DailyUserList info = (DailyUserListResponse.DailyUserList) item;
						if (info.id.equals(deleteId)) {
							int index = mAdapter.getData().indexOf(info);
							mAdapter.removeByPosition(index);
							// The header count is taken from the logged-in user's dailyCount, not
							// recomputed from the list, and the null check guards against the
							// header field being null.
							if (tv_daily_num != null) {
								tv_daily_num.setText(MyApplication.getInstance().getLoginUser().dailyCount);
							}
							break;
						}
					}
				}
			}
		});
	}
	
	private void initHeaderData() {
		MainFactory.getInstance().getDailyUserInfo(dailyId, new Callback<DailyUserInfoResponse>() {

			@Override
			public void success(DailyUserInfoResponse result, Response response) {
				// Success needs a non-null result, code 1 and non-null data. It then resets the
				// shared state, switches the adapter to load-more and fetches the list before
				// filling the header.
				if (result != null && 1 == result.code && result.data != null) {
					BaseFragment.mState = 1;
					mAdapter.setState(BaseListAdapter.STATE_LOAD_MORE);
					// requestList does not use its page argument, because lastId decides which
					// items come back.
					requestList(1);
					loadHeaderFinish(result);
				} else {
					mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}
		});
	}

	private void loadHeaderFinish(DailyUserInfoResponse result) {
		if (MyApplication.getInstance().isLogin()) {
			String uid = MyApplication.getInstance().getLoginUser().uid;
			// Concatenation turns data.id into a string, so an id of 42 matches a uid of "42".
			if (uid.equals(""+result.data.id)) {
				isSelf = true;
			} else {
				isSelf = false;
			}
		} else {
			isSelf = false;
		}
		FrescoHelper.displayImage2Cir(adv_daily_user_avatar, result.data.avatar, true);
		// Asks for the cover scaled to half the screen width, so a 1080 px wide screen requests
		// 540.
		String url = StringUtils.getScalePicture(result.data.coverImage,
				StringUtils.getScreenWidth() / 2.0f);
		FrescoHelper.displaySplash(adv_daily_user_bg, url);
		// Concatenating with an empty string makes each value text, so an int is not taken by
		// setText as a string resource id.
		tv_daily_num.setText(""+result.data.dailyCount);
		tv_guess_num.setText(""+result.data.guessPass);
		tv_like_num.setText(""+result.data.likedNum);
		tv_name.setText(result.data.nickname);
		tv_des.setText(result.data.signature);
		
	}

	private void initView() {
		mListView = (ZrcListView) mView.findViewById(R.id.base_list);
		rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
		
		mView.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mActivity.closeActivity();
			}
		});
		
		mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);
		
		// The header is inflated on its own and bound by ButterKnife in initHeader, so the @Bind
		// fields are usable only after initView has run.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_daily_user, null);
		initHeader(headerView);
		
		mListView.addHeaderView(headerView);
		// Created inside initView, which runs before super.onCreateView, so getAdapter returns a
		// non-null adapter from then on.
		mAdapter = new DailyUserAdapter(isList, mActivity);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case REQUEST_CODE:
            // the picker returns no data when it is cancelled
            if (data == null) {
            	break;
            }
            String[] pics = data.getStringArrayExtra("pics");
            // Only the first path is used, matching the maxSize of 1 sent with the picker intent.
            if (pics != null && pics.length > 0) {
            	uploadDailyUserBg(pics[0]);
            }
            break;

        default:break;
		}
	}
	
	/**
	 * Gets an access token first and then uploads the file at path as an image/jpg part with that
	 * token; on a code-1 reply the returned data is shown as the new cover.
	 */
	public void uploadDailyUserBg(final String path) {
		showWaitDialog("正在更改用户背景");
		Observable<UploadHeadImageResponse> observable = MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<UploadHeadImageResponse>>() {

			@Override
			public Observable<UploadHeadImageResponse> call(AtkInfo atk) {
				// A null token reply or one with a code other than 1 ends the chain empty: the
				// dialog is hidden and a toast is shown here, and onCompleted follows.
				if (atk != null && 1 == atk.code) {
					TypedFile typedFile = new TypedFile("image/jpg", new File(path));
				    return MainFactory.getInstance().uploadDailyUserBg(atk.atk, typedFile);
				} else {
					hideWaitDialog();
					UiUtils.toast(mActivity, R.string.network_error);
				}
				return Observable.empty();
			}
		});
		// observeOn moves only the subscriber's callbacks to the main thread, while the flatMap
		// function runs wherever getAtk emits.
		observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UploadHeadImageResponse>() {
			@Override
			public void onCompleted() {
				hideWaitDialog();
			}

			@Override
			public void onError(Throwable e) {
				hideWaitDialog();
				UiUtils.toast(mActivity, R.string.network_error_try);
			}

			@Override
			public void onNext(UploadHeadImageResponse response) {
				// The wait dialog is hidden on every outcome, since onNext, onCompleted and
				// onError each call hideWaitDialog.
				hideWaitDialog();
				if (response != null && 1 == response.code) {
					FrescoHelper.displayImageview(adv_daily_user_bg, response.data, false, 0f);
					UiUtils.toast(mActivity, "更改成功！");
				} else {
					UiUtils.toast(mActivity, "网络错误，请重试！");
				}
			}
		});
    }
	
	@OnClick(R.id.ll_bg)
	public void changeUserBg() {
		// Taps from anyone but the owner do nothing, while the owner must confirm in a dialog
		// before the picker opens allowing one picture.
		if (isSelf) {
			CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
			dialog.setMessage(R.string.is_change_daily_bg);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(getActivity(), SelectPictureActivity.class);
					intent.putExtra("maxSize", 1);
					// Started from the fragment, so the result comes back to this fragment's
					// onActivityResult with REQUEST_CODE.
					startActivityForResult(intent, REQUEST_CODE);
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(R.string.cancle, null);
			dialog.show();
			
		}
	}

	@Override
	protected RelativeLayout getTitleLayout() {
		return rl_title;
	}

	@Override
	protected boolean getIsTitleTrans() {
		return true;
	}

	private void initHeader(View headerView) {
		ButterKnife.bind(this, headerView);
	}

	@Override
	public BaseListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public ZrcListView getListView() {
		return mListView;
	}

	@Override
	public EmptyLayout getEmptyLayout() {
		return mEmptyLayout;
	}

	@Override
	public void requestList(int page) {
		// Each call sends the current lastId, and a non-null code-1 reply hides the empty layout
		// and hands the items to executeOnLoadDataSuccess.
		MainFactory.getInstance().getDailyUserList(dailyId, lastId, new Callback<DailyUserListResponse>() {

			@Override
			public void success(DailyUserListResponse result, Response response) {
				if (result != null && 1 == result.code) {
					mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
					// lastId advances only when more than one item arrives, and with exactly one
					// item it keeps its previous value.
					if (result.data.size() > 1) {
						lastId = result.data.get(result.data.size()-1).id;
					}
					executeOnLoadDataSuccess(result.data);
				} else {
					// An error shows the clickable no-data view only while the adapter is empty,
					// so items already loaded stay visible after a later request fails.
					if (mAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
					}
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if (mAdapter.getCount() == 0) {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initReceiver registered against mActivity.
		UiUtils.destroyReceiver(mActivity, deleteDailyReciver);
	}
}

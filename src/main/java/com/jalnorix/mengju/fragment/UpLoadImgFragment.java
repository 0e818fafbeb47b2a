/*
 * Lets the user pick one image and upload it with a description from inside UserInfoActivity. The
 * picker opens automatically when a short fade-in ends, and again through the add button. Its
 * result comes back through DataBus into the photos field. Upload is two chained requests: an atk
 * token from UploadImageConnectior, then UserConnector.uploadPaint with the path, text and token.
 * On success the user's stored original count is incremented and the host activity finishes.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.response.UploadHeadImageResponse;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.person.UploadImageConnectior;
import com.jalnorix.mengju.person.UserConnector;
import com.jalnorix.mengju.uploadImage.ImageBucketChooseActivity;
import com.jalnorix.mengju.uploadImage.util.ImageItem;
import com.jalnorix.mengju.util.DataBus;
import com.jalnorix.mengju.util.UiUtils;

import java.util.ArrayList;

/**
 * 上传界面
 *
 */

public class UpLoadImgFragment extends BaseFragment{
	private UserInfoActivity mAcrivity;
	private ImageView iv_upload;
	private ImageView iv_upload_add;
	/**
	 * Links the picker launch in goImageBuckActivity to the matching case in onActivityResult.
	 */
	public final int REQUEST_CODE = 113;
	private EditText mContent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a UserInfoActivity; any other host
		// throws ClassCastException.
		mAcrivity= (UserInfoActivity) activity;
		mAcrivity.setActivityTitleGone();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comicer_uplaod, container, false);
		initView(view);

		// A 500 ms fade from 0.8 to full opacity whose end opens the image picker, so the picker
		// appears once the screen has shown.
		AlphaAnimation aa = new AlphaAnimation(0.8f,1.0f);
		aa.setDuration(500);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goImageBuckActivity();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(aa);

        return view;
	}

	private void initView(View view) {
		TextView  titleTv = (TextView) view.findViewById(R.id.tv_title);
		TextView commit = (TextView) view.findViewById(R.id.tv_commit);
		mContent = (EditText) view.findViewById(R.id.et_content);
		titleTv.setText("上传画作");

		commit.setText("上传");
		iv_upload_add = (ImageView)view.findViewById(R.id.iv_upload_add);
		iv_upload = (ImageView)view.findViewById(R.id.iv_upload);
		// This fragment is the click handler for all three views, and onClick tells them apart by
		// id.
		iv_upload_add.setOnClickListener(this);
		view.findViewById(R.id.rl_back).setOnClickListener(this);
		commit.setOnClickListener(this);
	}


	private void goImageBuckActivity(){
		Intent intent = new Intent(mAcrivity, ImageBucketChooseActivity.class);
		// Only the first selected item, photos.get(0), is ever used.
		intent.putExtra("can_add_image_size", 1);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_back:
				mAcrivity.finish();
				break;
			case R.id.tv_commit:
				uploadImage();
				break;
			case R.id.iv_upload_add:
				goImageBuckActivity();
				break;
		}

	}

	private void uploadImage() {
		final String content = mContent.getText().toString();
		// Description is checked before the photo; the wait dialog is shown only after both checks
		// pass, and every later path hides it.
		if (TextUtils.isEmpty(content)){
			UiUtils.DisplayToast(mAcrivity, "图集描述不能为空！");
            return;
		}
		if (photos == null || photos.isEmpty() || photos.get(0).sourcePath == null){
			UiUtils.DisplayToast(mAcrivity, "请选择图片！");
			return;
		}
		showWaitDialog("正在上传图片...");

		UploadImageConnectior uploadImageConnectior = new UploadImageConnectior(mAcrivity);
		uploadImageConnectior.getAtk(new ConnectionCallback<AtkInfo>() {

			@Override
			public void result(AtkInfo response) {
				if (response != null && 1 == response.code) {
					// The token from the first request is passed into the second, so the upload
					// cannot start without a successful getAtk.
					String atk = response.atk;
					String path = photos.get(0).sourcePath;
					UserConnector user = new UserConnector(mAcrivity);
					user.uploadPaint(path, content, atk,
							new ConnectionCallback<UploadHeadImageResponse>() {

								@Override
								public void result(UploadHeadImageResponse response) {
									if(response != null && 1 == response.code ){
										hideWaitDialog();
										UiUtils.toast(mAcrivity, "画集上传成功！");
										MyApplication application = MyApplication.getInstance();
										String originalNum = application.getLoginUser().getOriginalNum();
										if (originalNum != null){
											// The count is stored as a string: "4" is parsed,
											// incremented to 5 and saved as "5"; a null count
											// skips the update.
											int num = Integer.parseInt(originalNum) + 1;
											application.updateOriginalNum(num + "");
										}
										mAcrivity.finish();
									}else{
										hideWaitDialog();
										UiUtils.toast(mAcrivity, "画集上传失败！");
									}
								}
							});
				}else{
					hideWaitDialog();
					UiUtils.toast(mAcrivity, "画集上传失败！");
				}
			}
		});

	}

	private ArrayList<ImageItem> photos;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the shared selection so it does not outlive this screen.
		DataBus.remove("photos_return");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE:
				// The selection is read from DataBus under the same key onDestroy clears, not from
				// the returned Intent.
				photos = (ArrayList<ImageItem>) DataBus.get("photos_return");
				if (photos != null && photos.size() > 0 && photos != null) {
					iv_upload.setVisibility(View.VISIBLE);
					iv_upload_add.setVisibility(View.INVISIBLE);
					String url = "file:///"+photos.get(0).sourcePath;
					ImageLoader.getInstance().displayImage(url, iv_upload);
				}
				break;
		}
	}

}

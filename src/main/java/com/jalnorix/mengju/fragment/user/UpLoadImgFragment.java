/*
 * Runs inside UserInfoActivity to upload a single picture with a description. When the view is
 * created it plays a 500 ms fade from 0.8 to full alpha, and at its end opens
 * ImageBucketChooseActivity limited to one image. The chosen images return through DataBus under
 * "photos_return" and the first one is previewed. Commit checks the description and photo, fetches
 * an atk value from HttpClient, passes an UpLoadPaint to ServerTaskUtils.pubPaint and finishes the
 * activity. onDestroy removes the DataBus entry.
 */
package com.jalnorix.mengju.fragment.user;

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

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.UpLoadPaint;
import com.jalnorix.mengju.service.ServerTaskUtils;
import com.jalnorix.mengju.uploadImage.ImageBucketChooseActivity;
import com.jalnorix.mengju.uploadImage.util.ImageDisplayer;
import com.jalnorix.mengju.uploadImage.util.ImageItem;
import com.jalnorix.mengju.util.DataBus;
import com.jalnorix.mengju.util.UiUtils;

import java.util.ArrayList;

public class UpLoadImgFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException.
     */
    private UserInfoActivity mAcrivity;
    /**
     * Sent with the picker intent and matched in onActivityResult.
     */
    public final int REQUEST_CODE = 100;
    private ImageView iv_upload_add;
    private ImageView iv_upload;
    /**
     * Picker result read from DataBus; only the first item is previewed and uploaded.
     */
    private ArrayList<ImageItem> photos;
    private EditText mContent;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAcrivity = (UserInfoActivity)activity;
        mAcrivity.setActivityTitleGone();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View  view = inflater.inflate(R.layout.fragment_comicer_uplaod,container,false);
        initView(view);
        // The picker opens only when this fade ends, about 500 ms after the view starts animating.
        AlphaAnimation aa=new AlphaAnimation(0.8f,1.0f);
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
        TextView title = (TextView)view.findViewById(R.id.tv_title);
        TextView commit = (TextView)view.findViewById(R.id.tv_commit);
        mContent = (EditText)view.findViewById(R.id.et_content);
        title.setText("上传画作");
        commit.setText("上传");
        iv_upload_add = (ImageView)view.findViewById(R.id.iv_upload_add);
        iv_upload = (ImageView)view.findViewById(R.id.iv_upload);
        // The fragment is the listener for all three views; onClick dispatches on the view id.
        iv_upload_add.setOnClickListener(this);
        view.findViewById(R.id.rl_back).setOnClickListener(this);
        commit.setOnClickListener(this);


    }

    private void goImageBuckActivity(){
        Intent intent = new Intent(mAcrivity, ImageBucketChooseActivity.class);
        // Limits the picker to a single image, matching the one-photo upload.
        intent.putExtra("can_add_image_size",1);
        startActivityForResult(intent, REQUEST_CODE);

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back: //返回上一层
                mAcrivity.finish();
                break;
            case R.id.tv_commit://提交
                uploadImage(); //上传图片
                break;
            case R.id.iv_upload_add:
                goImageBuckActivity();
                break;
            default:
                break;

        }
    }

    private void uploadImage(){
        final String  content  =  mContent.getText().toString();
        // Description is checked before the photo, so empty text shows its toast and nothing is
        // sent over the network.
        if(TextUtils.isEmpty(content)){
            UiUtils.DisplayToast(mAcrivity,"图集描述不能为空！");
            return;
        }
        // A selection counts only if its first item has a source path.
        if(photos==null||photos.isEmpty()||photos.get(0).sourcePath==null){

            UiUtils.DisplayToast(mAcrivity,"请选择图片！");
            return;
        }
        // Every branch of the callback below hides this dialog.
        showWaitDialog("正在上传图片...");

        HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
            @Override
            public void result(AtkInfo response) {
                if (response == null || 1 != response.code) {
                    hideWaitDialog();
                    UiUtils.toast(mAcrivity,"网络连接失败！");

                } else {
                    final String atk = response.atk;
                    final   String path  = photos.get(0).sourcePath;
                    UpLoadPaint upLoadPaint = new UpLoadPaint();
                    upLoadPaint.setAtk(atk);
                    upLoadPaint.setPath(path);
                    upLoadPaint.setContent(content);
                    // The upload is handed off and not awaited: the dialog closes and the activity
                    // finishes at once, and the toast points the user to the notification bar.
                    ServerTaskUtils.pubPaint(mAcrivity, upLoadPaint);
                    hideWaitDialog();
                    UiUtils.toast(mAcrivity,"画作上传结果请查看通知栏！");
                    mAcrivity.finish();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the key keeps this fragment's picks from being read later by another screen.
        DataBus.remove("photos_return");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so whatever DataBus holds replaces photos; a null or empty
        // value leaves the preview unchanged but makes uploadImage refuse to submit.
        switch (requestCode){
            case REQUEST_CODE:
                photos = (ArrayList<ImageItem>) DataBus.get("photos_return");
                if(photos!=null&&photos.size()>0){
                    iv_upload.setVisibility(View.VISIBLE);
                    iv_upload_add.setVisibility(View.INVISIBLE);

                    System.out.println("photos.get(0).sourcePath"+photos.get(0).sourcePath);
                    String url = photos.get(0).sourcePath;
                    ImageDisplayer.getInstance(getActivity()).displayBmp(iv_upload, "", url);
                }
                break;
            default:
                break;
        }

    }
}

/*
 * Lets the signed-in user edit nickname, signature and gender, and replace the avatar. onResume
 * fills the fields from MyApplication's stored user. The update button first fetches an atk from
 * MainFactory, then sends the fields through MainFactory2 and saves the returned info on success.
 * The avatar runs as a chain of activity results: album (1009) or camera (1008) leads to a 250x250
 * square crop (1301), whose returned bitmap is written to a file and uploaded the same atk-first
 * way. tempFile is kept in the saved state so the camera result still finds it if the activity was
 * recreated.
 */
package com.jalnorix.mengju.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.response.EditUserResponse;
import com.jalnorix.mengju.connector.response.UploadHeadImageResponse;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.UserInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.util.Date;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 编辑用户信息
 */

public class PersonalEditActivity extends BaseActivity implements View.OnClickListener {

    private static final int SELECT_PICTURE = 0;
    private static final int SELECT_CAMERA=1;

    private EditText userName,userSign;
    private TextView useGender,tv_comcer;
    /**
     * Target file for the camera capture. It is read back on result 1008 and carried across
     * recreation through onSaveInstanceState.
     */
    public File tempFile;
    private SimpleDraweeView user_avatar;
    /**
     * Path of the cropped avatar file; uploadImage does nothing while it is empty.
     */
    private String icoPath = "";
    /**
     * Bitmap returned by the crop activity in its data extra.
     */
    private Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edituser);
        initViews();
        // Restores the capture file path saved in onSaveInstanceState, since the system may
        // destroy this activity while the camera is open.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
    }

    private void initViews(){
        findViewById(R.id.rl_edit_avatar).setOnClickListener(this);
        findViewById(R.id.rl_edit_gender).setOnClickListener(this);
        findViewById(R.id.rl_edit_pwd).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
        findViewById(R.id.rl_edit_pwd).setOnClickListener(this);
        findViewById(R.id.rl_edit_pwd).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);

        user_avatar = (SimpleDraweeView)findViewById(R.id.user_img);

        userName = (EditText)findViewById(R.id.et_edit_username);
        userSign = (EditText)findViewById(R.id.et_edit_sign);
        useGender = (TextView)findViewById(R.id.tv_gender);
        tv_comcer = (TextView)findViewById(R.id.tv_comcer);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //设置用户的昵称、签名和性别
        final UserInfo user = MyApplication.getInstance().getLoginUser();
        if(user!=null&&!TextUtils.isEmpty(user.nickname)) {
            userName.setText(user.nickname);
        }
        if(user!=null&&!TextUtils.isEmpty(user.signature)) {
            userSign.setText(user.signature);
        }
        if(user!=null&&!TextUtils.isEmpty(user.gender)) {
            // A stored gender of 1 shows 男, and any other nonempty value shows 女.
            useGender.setText(user.gender.equals("1")?"男":"女");
        }
        // Without an avatar URL, the default drawable is shown.
        if (user != null && user.avatar != null && !TextUtils.isEmpty(user.avatar)){
            FrescoHelper.displayImage2Cir(user_avatar, user.avatar, true);
        }else {
            user_avatar.setImageResource(R.drawable.defalut_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                UiUtils.hideSoftInput(this, getCurrentFocus()); //关闭软键盘
                finish();
                break;
            case R.id.rl_edit_gender:
                editGender();
                break;
            case R.id.tv_update:
                updateUserInfo();
                break;
            case R.id.rl_edit_avatar:
                selectItemPicture();
                break;
            case R.id.rl_address:
                // Both the address and password rows open UserInfoActivity, and the display type
                // 11 or 10 tells them apart.
                Intent in = new Intent(this, UserInfoActivity.class);
                in.putExtra("USER_INFO_DISPLAY_TYPE", 11);
                startActivity(in);
                break;
            case R.id.rl_edit_pwd:
                Intent intent = new Intent(PersonalEditActivity.this, UserInfoActivity.class);
                intent.putExtra("USER_INFO_DISPLAY_TYPE", 10);
                startActivity(intent);
                break;
        }
    }

    private void updateUserInfo(){
        final String nickname = userName.getText().toString().trim();
        final String sign = userSign.getText().toString().trim();
        String gender = useGender.getText().toString().trim();
        // An empty nickname or signature stops here, before any request is made.
        if (TextUtils.isEmpty(nickname)){
            UiUtils.toast(this, "昵称不能为空");
            return;
        }
        if (TextUtils.isEmpty(sign)){
            UiUtils.toast(this, "签名不能为空");
            return;
        }
        final int sex;
        // Only the exact text 男 sends 1; any other text, including an unset label, sends 2.
        if(gender.equals("男")){
            sex = 1;
        }else {
            sex = 2;
        }

        showWaitDialog("正在修改用户信息");

        // The atk token is fetched first, and flatMap chains the update on it. If the token call
        // returns a code other than 1, the dialog is hidden and a network error toast is shown.
        MainFactory.getInstance()
                .getAtk()
                .flatMap(new Func1<AtkInfo, Observable<EditUserResponse>>() {
                    @Override
                    public Observable<EditUserResponse> call(AtkInfo atkInfo) {
                        Observable<EditUserResponse> response = null;
                        if(atkInfo!=null&&1==atkInfo.code){
                            response =  MainFactory2.getInstance().updateUserInfo(atkInfo.atk,nickname,sign,""+sex);
                        }else {
                            hideWaitDialog();
                            UiUtils.toast(context, R.string.network_error);
                        }

                        return response;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EditUserResponse>() {
                    @Override
                    public void onCompleted() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiUtils.toast(context, R.string.network_error_try);
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(EditUserResponse response) {
                        hideWaitDialog();
                        // Only code 1 saves the returned info and closes the screen. Any other
                        // response leaves the edits in place for a retry.
                        if(response!=null&&(1==response.code)){
                            MyApplication.getInstance().saveUserInfo(response.info);
                            finish();
                        }else {
                            UiUtils.toast(PersonalEditActivity.this, "网络错误！");
                        }
                    }
                });
    }

    /**
     * 修改性别
     */
    private void editGender(){
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setTitle(R.string.gender);
        dialog.setNegativeButton(R.string.cancle, null);
        // The picked position indexes choose_gender, and that text goes into the gender label,
        // which updateUserInfo later reads.
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_gender), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                useGender.setText(chooseGender(position));
            }
        });
        dialog.show();
    }

    private String chooseGender(int position) {
        return getResources().getStringArray(R.array.choose_gender)[position];
    }

    /**
     * 上传头像
     */
    private void uploadImage(){
    // icoPath is set by disposeAvatar just before this method is called.
    if(!StringUtils.isEmpty(icoPath)) {
        showWaitDialog("正在上传头像！");
        MainFactory.getInstance()
                .getAtk()
                .flatMap(new Func1<AtkInfo, Observable<UploadHeadImageResponse>>() {
                    @Override
                    public Observable<UploadHeadImageResponse> call(AtkInfo atkInfo) {
                        Observable<UploadHeadImageResponse> response = null;
                        if(atkInfo!=null&&1==atkInfo.code){
                            // The file is sent with a fixed image/jpg content type.
                            TypedFile typedFile = new TypedFile("image/jpg", new File(icoPath));
                            response = MainFactory2.getInstance().updateAvatar(atkInfo.atk,typedFile);
                        }else {
                            hideWaitDialog();
                            UiUtils.toast(context, R.string.network_error);
                        }

                        return response;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadHeadImageResponse>() {
                    @Override
                    public void onCompleted() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                        UiUtils.toast(context, R.string.network_error_try);
                    }

                    @Override
                    public void onNext(UploadHeadImageResponse response) {
                        hideWaitDialog();
                        // Success needs code 1 and a non-null avatar URL. The URL is stored on the
                        // app's user and shown at once.
                        if (response != null && response.code == 1 && response.avatar != null) {
                            MyApplication.getInstance().updateUserAvart(response.avatar);
                            FrescoHelper.displayImage2Cir(user_avatar, response.avatar, true);
                            UiUtils.toast(context, "头像上传成功！");
                        } else {
                            UiUtils.toast(context, "头像上传失败，请重试！");
                        }

                    }
                });
    }
    }


    private void selectItemPicture() { //用户头像
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setTitle(R.string.choose_picture);
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_picture), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Position 0 opens the album and position 1 the camera; other positions do
                // nothing.
                goToSelectPicture(position);
            }
        });
        dialog.show();
    }

    private void goToSelectPicture(int position) {
        switch (position) {
            case 0:
                toAlbum();
                break;
            case 1:
                takePhoto();
                break;
        }
    }

    /* 拍照*/
    private void takePhoto() {
        tempFile = null;
        // The name is built from the current millisecond, so each capture gets a new file in the
        // cache directory from getPath.
        tempFile = new File(getPath(),"portrait_"+System.currentTimeMillis());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file, so result 1008 reads tempFile rather than
        // the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
        startActivityForResult(cameraIntent, 1008);
    }

    //相册
    private void toAlbum(){
        tempFile = null;
        tempFile = new File(getPath(),"p_"+System.currentTimeMillis());
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1009);
    }

    /**
     * Prefers the external cache directory and falls back to the internal cache when the external
     * one is unavailable.
     */
    private String getPath(){
        String path = null;
        if(context.getExternalCacheDir()!=null){
            path = context.getExternalCacheDir().getAbsolutePath();
        }
        if(TextUtils.isEmpty(path)){
            path = context.getCacheDir().getAbsolutePath();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of any step ends the avatar
        // chain with no change.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case 1008:
                    // Camera and gallery results both go to the cropper. The gallery result needs
                    // an intent that carries the picked image's URI.
                    toCut(Uri.fromFile(tempFile));
                    break;
                case 1009:
                    if(data!=null){
                        Uri uri = data.getData();
                        toCut(uri);
                    }
                    break;
                case 1301:
                    if(data != null && data.getExtras()!= null){
                        // return-data was requested in toCut, so the cropped bitmap comes back in
                        // the extras under the key data.
                        bm = data.getExtras().getParcelable("data");
                        disposeAvatar();
                    }
                    break;
            }
        }
    }

    private void disposeAvatar() {
        // Epoch milliseconds name the saved file, and icoPath becomes the path
        // UiUtils.getSavePhotoPath gives for that same name.
        String filename = new Date().getTime()+"";
        UiUtils.saveBitmap2file(bm, filename);
        icoPath = UiUtils.getSavePhotoPath(filename);
        uploadImage();//上传头像
    }

    private void toCut(Uri uri) {
        // Asks a crop activity for a 1:1 crop scaled to 250 by 250 pixels, returned inline as a
        // bitmap under request code 1301.
        Intent in = new Intent("com.android.camera.action.CROP");
        in.setDataAndType(uri, "image/*");
        in.putExtra("crop", "true");
        in.putExtra("aspectX", 1);
        in.putExtra("aspectY", 1);
        in.putExtra("outputX", 250);
        in.putExtra("outputY", 250);
        in.putExtra("scale", true);
        in.putExtra("return-data", true);
        startActivityForResult(in, 1301);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.hideSoftInput(this, getCurrentFocus());
        // Passes the cache directory from getPath to FileUtils.deleteFile when the screen is
        // destroyed.
        FileUtils.deleteFile(new File(getPath()));
    }
}

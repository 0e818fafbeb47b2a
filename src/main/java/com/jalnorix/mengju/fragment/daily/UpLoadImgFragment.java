/*
 * Lets the user pick or photograph one image, preview it, and upload it either as a painting or as
 * a daily post, depending on the uploadType intent extra. After the view fades in, a chooser
 * dialog opens. The album route goes through SelectPictureActivity, while the camera route writes
 * to a timestamped file on external storage, and onActivityResult dispatches to handlePhoto or
 * handelCamera. Those handlers fill the shared imgFile and path fields, which the submit handlers
 * later turn into the uploaded file. Submitting first fetches an atk token, then chains the
 * matching MainFactory upload, and on a response code of 1 reports success and finishes the
 * hosting activity.
 */
package com.jalnorix.mengju.fragment.daily;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.ImageDisplayer;
import com.jalnorix.mengju.util.ImageUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心上传画作和发布日常
 * <p>
 * 参数uploadType：上传图片的类型(日常/画作)
 */
public class UpLoadImgFragment extends BaseFragment {

    @Bind(R.id.rl_back)
    RelativeLayout rl_back;//返回
    @Bind(R.id.tv_title)
    TextView titleTv;
    @Bind(R.id.tv_commit)
    TextView commit;
    @Bind(R.id.rl_right)
    RelativeLayout rlRight;

    @Bind(R.id.et_content)
    EditText mContent;//内容描述
    @Bind(R.id.tag_daily_daily)
    Button tagDailyDaily;//日常
    @Bind(R.id.tag_daily_tu)
    Button tagDailyTu;
    @Bind(R.id.tag_daily_fan)
    Button tagDailyFan;
    @Bind(R.id.tag_daily_cos)
    Button tagDailyCos;//cos
    @Bind(R.id.tag_daily_periphery)
    Button tagDailyPeriphery;//周边
    @Bind(R.id.tag_daily_cp)
    Button tagDailyCp;//CP
    @Bind(R.id.iv_upload)
    ImageView iv_upload;//图片
    @Bind(R.id.iv_upload_add)
    ImageView iv_upload_add;//添加图片
    @Bind(R.id.ll_daily_type)
    LinearLayout ll_daily_type;

    /**
     * Positions in the chooser dialog's item array. ACTION_TYPE_PHOTO also serves as the camera's
     * request code, so onActivityResult and getCameraBitmap compare against it.
     */
    private static final int ACTION_TYPE_ALBUM = 0;
    private static final int ACTION_TYPE_PHOTO = 1;
    /**
     * Set by onAttach through a cast, so this fragment can only be attached to a UserInfoActivity;
     * any other host throws ClassCastException.
     */
    private UserInfoActivity mActivity;
    /**
     * Numeric category sent by uploadDaily, where 0 means none chosen. initView sets it to 4 to
     * match the preselected tagDailyDaily button.
     */
    private int dailtyType = 0;
    /**
     * Absolute path the camera writes to. It is set before the capture intent and read when the
     * result returns, which is why onSaveInstanceState keeps it.
     */
    private String theLarge;
    private String theThumbnail;
    private String uploadType;//画作标识、日常标识
    /**
     * Checked for a nonzero length before any upload; the request itself sends the file at path
     * whenever path is nonempty.
     */
    private File imgFile;
    private String tag = "";
    /**
     * Empty after an album pick and set to theLarge after a camera capture. Camera uploads
     * therefore send the full capture, while imgFile points at the smaller copy.
     */
    private String path = "";
    /**
     * Request code for SelectPictureActivity. It differs from ACTION_TYPE_PHOTO (1), so
     * onActivityResult can tell the two results apart.
     */
    public final int REQUEST_CODE = 100;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (UserInfoActivity) activity;
        mActivity.setActivityTitleGone();
        // Both extras must be read here, before onCreateView calls initView, which branches on
        // uploadType.
        uploadType = mActivity.getIntent().getStringExtra("uploadType");
        tag = mActivity.getIntent().getStringExtra("tag");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path if the fragment is recreated while the camera app is in
        // front; onCreateView restores it.
        outState.putString("theLarge", theLarge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_uplaod, container, false);
        if (savedInstanceState != null) {
            theLarge = savedInstanceState.getString("theLarge");
        }
        initView(view);
        // Fades the view from 0.8 to full opacity over 500 ms. The picker dialog opens only when
        // the animation ends, so it appears without any tap.
        AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
        aa.setDuration(500);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                goImageBuckActivity();
            }
        });
        view.startAnimation(aa);
        return view;
    }

    private void initView(View view) {
        // Binding must come first, because every line below reads a bound field.
        ButterKnife.bind(this, view);
        iv_upload_add.setOnClickListener(this);
        // "paint" hides the daily-type row and "daily" shows it. Any other value leaves the
        // layout's default texts and visibility.
        if (uploadType.equals("paint")) {
            titleTv.setText("上传画作");
            commit.setText("上传");
            ll_daily_type.setVisibility(View.GONE);
        } else if (uploadType.equals("daily")) {
            titleTv.setText("发日常");
            commit.setText("发布");
            ll_daily_type.setVisibility(View.VISIBLE);
        }
        rl_back.setOnClickListener(this);
        commit.setOnClickListener(this);
        // Matches the tagDailyDaily button selected below, so a valid type exists before any tap.
        dailtyType = 4;
        if (tag != null && !"".equals(tag)) {
            mContent.setText("" + tag);
        }
        tagDailyDaily.setSelected(true);
    }

    @OnClick({R.id.tag_daily_daily, R.id.tag_daily_tu,
            R.id.tag_daily_fan, R.id.tag_daily_cos, R.id.tag_daily_periphery, R.id.tag_daily_cp})
    public void selectDailyType(Button v) {
        // Keeps a single selection: clear all six buttons, select the tapped one, then derive
        // dailtyType from it. For example, tapping tagDailyCos ends with dailtyType 3.
        clearSelectItem();
        v.setSelected(true);
        getDailyItemType();
    }

    /**
     * 获取选择类型
     */
    private void getDailyItemType() {
        // Checks the buttons in this order and stops at the first selected one: daily 4, tu 5, fan
        // 6, cos 3, periphery 2, cp 1. If none is selected, the previous value stays.
        if (tagDailyDaily.isSelected()) {
            dailtyType = 4;
        } else if (tagDailyTu.isSelected()) {
            dailtyType = 5;
        } else if (tagDailyFan.isSelected()) {
            dailtyType = 6;
        } else if (tagDailyCos.isSelected()) {
            dailtyType = 3;
        } else if (tagDailyPeriphery.isSelected()) {
            dailtyType = 2;
        } else if (tagDailyCp.isSelected()) {
            dailtyType = 1;
        }
        Logger.d("dailtyType =" + dailtyType);
    }

    /**
     * 清除
     */
    private void clearSelectItem() {
        tagDailyDaily.setSelected(false);
        tagDailyCos.setSelected(false);
        tagDailyPeriphery.setSelected(false);
        tagDailyFan.setSelected(false);
        tagDailyTu.setSelected(false);
        tagDailyCp.setSelected(false);
    }

    /**
     * 选择图片途径
     */
    private void goImageBuckActivity() {
        // The tapped item's position goes straight to goToSelectPicture, so the order of
        // R.array.choose_picture must match ACTION_TYPE_ALBUM and ACTION_TYPE_PHOTO.
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        dialog.setTitle(R.string.choose_picture);
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_picture),
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            final int position, final long id) {
                        dialog.dismiss();
                        goToSelectPicture(position);
                    }
                });
        dialog.show();
    }

    /**
     * 根据所选方式进行处理
     *
     * @param position
     */
    private void goToSelectPicture(int position) {

        switch (position) {

            case ACTION_TYPE_ALBUM:
                Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
                // Asks the picker for at most one image; handlePhoto reads only the first entry of
                // the returned pics.
                intent.putExtra("maxSize", 1);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case ACTION_TYPE_PHOTO:
                String savePath = "";
                // The camera output needs mounted external storage. Otherwise savePath stays
                // empty, and the check below shows a toast and returns before the camera starts.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/18touch_mengju/Camera/";
                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                }

                // 没有挂载SD卡，无法保存文件
                if (StringUtils.isEmpty(savePath)) {
                    UiUtils.toast(getActivity(), "无法保存照片，请检查SD卡是否挂载");
                    return;
                }
                // A timestamp with one-second resolution gives each capture its own file name,
                // unless two captures start within the same second.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeStamp = timeStampFormat.format(new Date());
                String fileName = "mengju_" + timeStamp + ".jpg";
                File out = new File(savePath, fileName);
                Uri uri = Uri.fromFile(out);
                // Recorded before launch because the camera returns nothing about the file; the
                // result handler finds the image through this path.
                theLarge = savePath + fileName;// 该照片的绝对路径
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent2, ACTION_TYPE_PHOTO);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        // Results that are not RESULT_OK are ignored. An OK result with REQUEST_CODE comes from
        // the album, and any other OK code goes to handelCamera, which loads an image only for
        // ACTION_TYPE_PHOTO.
        if (resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
                if (null != imageReturnIntent) {
                    handlePhoto(imageReturnIntent);
                } else {
                    UiUtils.toast(mActivity, "相册数据获取异常，请重试！");
                }
            } else {
                handelCamera(requestCode);
            }
        }
    }

    private void handlePhoto(Intent imageReturnIntent) {
        // A missing or empty pics array leaves the previous selection and preview untouched.
        String[] pics = imageReturnIntent.getStringArrayExtra("pics");
        if (null != pics && pics.length != 0) {
            imgFile = new File(pics[0]);
            // 上传时改用相册所选图片
            path = "";
            // Shows the chosen image in place of the add button, which stays in the layout but can
            // no longer be seen.
            iv_upload.setVisibility(View.VISIBLE);
            iv_upload_add.setVisibility(View.INVISIBLE);
            ImageDisplayer.getInstance(getActivity()).displayBmp(iv_upload, "", pics[0]);
        }
    }

    private void handelCamera(final int code) {
        // defer() runs getCameraBitmap on the io thread chosen by subscribeOn. A null bitmap
        // reaches onNext and shows the retry toast.
        Observable.defer(new Func0<Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call() {
                        return Observable.just(getCameraBitmap(code));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // A null bitmap means the code was not ACTION_TYPE_PHOTO, theLarge was
                        // empty, or loading the capture returned null.
                        if (bitmap == null) {
                            UiUtils.toast(mActivity, "相机数据获取异常，请重试！");
                        } else {
                            iv_upload.setVisibility(View.VISIBLE);
                            iv_upload_add.setVisibility(View.INVISIBLE);
                            iv_upload.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * Runs on the io thread. Besides returning the preview, it sets path, theThumbnail and
     * imgFile, which the upload methods later read.
     */
    private Bitmap getCameraBitmap(int requestCode) {
        Bitmap bitmap = null;
        if (requestCode == ACTION_TYPE_PHOTO && bitmap == null && !StringUtils.isEmpty(theLarge)) {
            bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
        }
        if (null != bitmap) {
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/18touch_mengju/uploadImage/";
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            // If getFileName yields "a.jpg", the upload copy is expected at savePath +
            // "thumb_a.jpg".
            String largeFileName = FileUtils.getFileName(theLarge);
            Logger.d("theLarge" + largeFileName);
            Logger.d("theLarge" + theLarge);
            // Set only when the capture loaded, so a failed capture leaves path as it was.
            path = theLarge;
            String largeFilePath = savePath + largeFileName;

            // 大图文件名以thumb_开头且在upload目录存在，则直接使用该图片
            if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
                theThumbnail = largeFilePath;
                imgFile = new File(theThumbnail);
            } else {
                // 生成上传的800宽度图片
                String thumbFileName = "thumb_" + largeFileName;
                theThumbnail = savePath + thumbFileName;

                // A thumb_ file left by an earlier capture of the same name is reused instead of
                // being created again.
                if (new File(theThumbnail).exists()) {
                    imgFile = new File(theThumbnail);
                } else {
                    try {
                        ImageUtils.createImageThumbnail(getActivity(), theLarge, theThumbnail, 800, 100);
                        imgFile = new File(theThumbnail);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If creating the copy fails, imgFile falls back to the full capture, so
                        // the nonzero-length check before upload can still pass.
                        imgFile = new File(theLarge);
                    }
                }
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        // BaseFragment's handling runs first for every click. initView registered this fragment as
        // the listener for rl_back, commit and iv_upload_add.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                mActivity.finish();
                break;
            case R.id.tv_commit:
                // uploadType picks the request; for any value other than "paint" or "daily",
                // submit does nothing.
                if (uploadType.equals("paint")) {
                    uploadPaint();
                } else if (uploadType.equals("daily")) {
                    uploadDaily();
                }
                break;
            case R.id.iv_upload_add:
                goImageBuckActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 上传画作
     */
    private void uploadPaint() {
        // Checks network, then a nonempty description, then a nonempty image file. Each failure
        // shows a toast and returns without sending a request.
        final String content = mContent.getText().toString().trim();//内容
        if (!UiUtils.hasInternet()) {
            UiUtils.toast(mActivity, R.string.tip_network_error);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            UiUtils.DisplayToast(mActivity, "画作描述不能为空！");
        } else {
            //隐藏键盘
            UiUtils.hideSoftInput(getActivity(), mContent);
            // File.length() returns 0 for a file that does not exist, so an image deleted since it
            // was picked also blocks the upload.
            if (imgFile == null || 0 == imgFile.length()) {
                UiUtils.toast(getActivity(), "请选择一张图片");
                return;
            }

            showWaitDialog("正在上传画作...");
            // The atk token is fetched first, and flatMap chains the upload with it. Only an atk
            // response with code 1 leads to the upload request.
            MainFactory.getInstance()
                    .getAtk()
                    .flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
                        @Override
                        public Observable<BaseResponse> call(AtkInfo atkInfo) {//获取ATK 网络请求
                            Observable<BaseResponse> observable = null;
                            if (atkInfo != null && 1 == atkInfo.code) {
                                String imageType = "image/jpg";
                                // An empty path means the image came from the album, so the
                                // selected file itself is sent.
                                if ("".equals(path)) {
                                    path = imgFile.getAbsolutePath();
                                }
                                TypedFile typeFile = new TypedFile(imageType, new File(path));
                                observable = MainFactory
                                        .getInstance()
                                        .upLoadPaint(content, atkInfo.atk, typeFile);
                            } else {
                                hideWaitDialog();
                                UiUtils.toast(mActivity, "网络出错了！");
                            }
                            return observable;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse>() {

                        @Override
                        public void onCompleted() {
                            Logger.d("onCompleted");
                            hideWaitDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("onError" + e.toString());
                            UiUtils.toast(mActivity, "网络连接失败！");
                            hideWaitDialog();
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            Logger.d("onNext");
                            // Only a response code of 1 counts as success; postPaintSuccess then
                            // hides the wait dialog and finishes the activity.
                            if (baseResponse != null && 1 == baseResponse.code) {
                                Logger.d("baseResponse.code" + baseResponse.code);
                                postPaintSuccess();
                            } else {
                                Logger.d("mActivity");
                                UiUtils.toast(mActivity, "网络连接失败！");
                                hideWaitDialog();
                            }
                        }
                    });
        }
    }

    /**
     * 上传日常
     */
    private void uploadDaily() {
        // Unlike uploadPaint, the description may be empty here; an image and a nonzero dailtyType
        // are required instead.
        final String content = mContent.getText().toString().trim();//内容
        if (!UiUtils.hasInternet()) {
            UiUtils.toast(mActivity, R.string.tip_network_error);
            return;
        }
        //隐藏键盘
        UiUtils.hideSoftInput(getActivity(), mContent);
        if (imgFile == null || 0 == imgFile.length()) {
            UiUtils.toast(getActivity(), "请选择一张图片");
        } else if (dailtyType == 0) {
            UiUtils.toast(getActivity(), "请选择日常类型！");
        } else {
            showWaitDialog("正在发布日常...");
            MainFactory.getInstance()
                    .getAtk()
                    .flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
                        @Override
                        public Observable<BaseResponse> call(AtkInfo atkInfo) {
                            Observable<BaseResponse> observable = null;
                            if (atkInfo != null && 1 == atkInfo.code) {
                                String imageType = "image/jpg";
                                if ("".equals(path)) {
                                    path = imgFile.getAbsolutePath();
                                }
                                TypedFile typeFile = new TypedFile(imageType, new File(path));
                                observable = MainFactory
                                        .getInstance()
                                        .uploadDaily(content, atkInfo.atk, dailtyType + "", typeFile);
                            } else {
                                hideWaitDialog();
                                UiUtils.toast(mActivity, "网络出错了！");
                            }
                            return observable;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse>() {

                        @Override
                        public void onCompleted() {
                            Logger.d("onCompleted");
                            hideWaitDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("onError" + e.toString());
                            UiUtils.toast(mActivity, "网络连接失败！");
                            hideWaitDialog();
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            Logger.d("onNext");
                            if (baseResponse != null && 1 == baseResponse.code) {
                                Logger.d("baseResponse.code" + baseResponse.code);
                                postDailySuccess();
                            } else {
                                Logger.d("mActivity");
                                UiUtils.toast(mActivity, "网络连接失败！");
                                hideWaitDialog();
                            }
                        }
                    });
        }
    }

    /**
     * 日常发布成功
     */
    private void postDailySuccess() {
        // Runs on the main thread from onNext, after the server returned code 1.
        StringUtils.updateUserDaily(true);
        UiUtils.toast(mActivity, "日常发布成功！");
        hideWaitDialog();
        HashMap<String, Object> map = new HashMap<String, Object>() {
        };
        // The chosen category goes out with AppConfig.APP_POST_DAILY through UiUtils.sendReceiver,
        // so listeners get the type that was just posted.
        map.put("dailyType", dailtyType);
        UiUtils.sendReceiver(mActivity, AppConfig.APP_POST_DAILY, map);
        // Finishing the host activity closes this screen, so no fragment transaction is needed.
        mActivity.finish();
    }

    /**
     * 画作发布成功
     */
    private void postPaintSuccess() {
        StringUtils.updateUserPaint(true);
        UiUtils.toast(mActivity, "上传画作成功！");
        hideWaitDialog();
        mActivity.finish();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with ButterKnife.bind in initView and nulls every bound view field through the
        // ViewBinder's unbind.
        ButterKnife.unbind(this);
    }
}

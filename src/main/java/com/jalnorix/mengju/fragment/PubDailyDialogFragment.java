/*
 * Shows a dialog for posting a daily entry, made of one picture, optional text and one of four
 * categories, and then uploads it. When the dialog opens, a fade-in ends by prompting for a
 * picture, taken from a photo picker or the camera. onActivityResult records the chosen file in
 * imgFile and path, building a thumbnail on a worker thread and passing the preview bitmap to
 * handler. The category buttons share one click listener that keeps dailtyType in step with the
 * selected button. postDaily checks these fields, fetches a token with getAtk and only then calls
 * uploadDaily, reporting the outcome by toast and by broadcast.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.multiimage.utils.PhotoPickerIntent;
import com.jalnorix.mengju.pla.CircularProgressBar;
import com.jalnorix.mengju.uploadImage.util.ImageDisplayer;
import com.jalnorix.mengju.uploadImage.util.ImageItem;
import com.jalnorix.mengju.util.DataBus;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.ImageUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PubDailyDialogFragment extends DialogFragment implements
        View.OnClickListener{

    @InjectView(R.id.iv_cancle)
    ImageView iv_cancle;

    @InjectView(R.id.btn_post)
    Button btn_post;
    @InjectView(R.id.btn_daily)
    Button btn_daily;
    @InjectView(R.id.btn_cos)
    Button btn_cos;
    @InjectView(R.id.btn_periphery)
    Button btn_periphery;
    @InjectView(R.id.et_content)
    EditText et_content;
    @InjectView(R.id.btn_cp)
    Button btn_cp;
    @InjectView(R.id.cover_img)
    ImageView cover_img;
    /**
     * Captured in onCreate and used for toasts, including the one shown right after dismiss() in
     * the upload callback.
     */
    private Activity mActivity;

    @InjectView(R.id.cpb_load)
    CircularProgressBar cpb_load;
    /**
     * Request codes for the album and camera paths; the worker thread in onActivityResult compares
     * requestCode against these two.
     */
    private static final int ACTION_TYPE_ALBUM = 0;
    private static final int ACTION_TYPE_PHOTO = 1;

    String content;
    /**
     * Category code sent with the upload: 1 cp, 2 periphery, 3 cos, 4 daily. 0 means none and is
     * rejected by postDaily, but initView sets 4 before any click.
     */
    private int dailtyType = 0;

    /**
     * Request code for the photo picker; its results are read from the SELECTED_PHOTOS extra, not
     * by the worker thread.
     */
    public final int REQUEST_CODE = 114;
    /**
     * Full-size image path, set before the camera starts or from an album result; the thumbnail
     * and upload steps read it.
     */
    private String theLarge;
    private ArrayList<ImageItem> photos;
    private String tag = "";
    /**
     * Non-null once a picture is chosen. addDailyImg refuses a second pick while it is set, and
     * postDaily requires it to be a non-empty file.
     */
    private File imgFile;
    private String theThumbnail;
    /**
     * Full-size path to upload. It stays empty after a photo-picker result, and postDaily then
     * falls back to imgFile.
     */
    private String path = "";

    public PubDailyDialogFragment(){

    }
    /**
     * A non-empty tag pre-fills the text box in initView.
     */
    public PubDailyDialogFragment(String tag){
        this.tag = tag;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_pubdaily_fragment);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_pub_daily, container, false);
        ButterKnife.inject(this, v);
        initView(v);
        // Fades the view from 0.8 to full opacity over 500 ms. The end callback opens the picture
        // chooser, so a picture is requested as soon as the dialog appears.
        AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
        aa.setDuration(500);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UiUtils.toast(getActivity(), "请选择一张图片");
                selectItemPicture();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(aa);
        return v;
    }

    /**
     * The picker is limited to one photo, offers a camera tile and hides GIFs; its result returns
     * with REQUEST_CODE (114).
     */
    private void goImageBuckActivity() {
        UiUtils.toast(getActivity(), "请选择一张图片");
        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(false);
        intent.setMultiChoose(true);
        startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * 选择单一的图片
     */
    private void selectItemPicture() {
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(
                getActivity());
        dialog.setTitle(R.string.choose_picture);
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(getResources().getStringArray(
                R.array.choose_picture), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chooser is dismissed before dispatching, and the tapped position goes
                // straight to goToSelectPicture.
                dialog.dismiss();
                goToSelectPicture(position);
            }
        });
        dialog.show();
    }

    /**
     * 跳转至相册选取照片或调用摄像头拍照
     *
     * @param position
     */
    private void goToSelectPicture(int position) {
        // Position 0 opens the photo picker and 1 the camera; any other position does nothing.
        // Positions follow the order of R.array.choose_picture.
        switch (position) {
            case 0:
                goImageBuckActivity();
                break;
            case 1:
                String savePath = "";
                // savePath stays empty unless external storage is mounted, and the empty check
                // below turns that case into a toast and an early return.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/18touch_mengju/Camera/";
                    File savedir = new File(savePath);

                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                }
                if (StringUtils.isEmpty(savePath)) {
                    UiUtils.toast(getActivity(), "无法保存照片，请检查SD卡是否挂载");
                    return;
                }
                // The name is mengju_ plus 14 timestamp digits plus .jpg, so two captures within
                // the same second share a file name.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss"). format(new Date());
                // 照片命名
                String fileName = "mengju_" + timeStamp + ".jpg";
                // 照片的绝对路径
                File out = new File(savePath, fileName);
                Uri uri = Uri.fromFile(out);
                // Recorded before the camera starts because the camera branch of onActivityResult
                // reads the image from theLarge, not from the result intent.
                theLarge = savePath + fileName;
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, ACTION_TYPE_PHOTO);
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent imageReturnIntent) {
        Logger.d("requestCode=" + requestCode);

        // A cancelled or failed result leaves all picture state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Photo-picker result: the first selected path becomes imgFile and is shown in cover_img
        // directly. path stays empty, so postDaily uploads imgFile.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && imageReturnIntent != null) {
            ArrayList<String> photos = imageReturnIntent.getStringArrayListExtra("SELECTED_PHOTOS");
            imgFile = new File(photos.get(0));
            Logger.d("photos=" + photos.size() + "photos" + photos.get(0).toString());
            //加载图片
            ImageDisplayer.getInstance(getActivity()).displayBmp(cover_img, "", photos.get(0));
        }
        // The thread starts for every OK result. For REQUEST_CODE (114) neither branch below
        // matches, so bitmap stays null and the thread ends without changing any state.
        new Thread() {
            private String selectedImagePath;

            @Override
            public void run() {

                Bitmap bitmap = null;
                // Album result: the Uri is resolved to a file path. If that fails, the bitmap is
                // loaded from the Uri instead and theLarge keeps its earlier value.
                if (requestCode == ACTION_TYPE_ALBUM) {
                    if (imageReturnIntent == null) {
                        return;
                    }
                    Uri selectedImageUri = imageReturnIntent.getData();
                    Logger.d("selectedImageUri=" + selectedImageUri);
                    if (selectedImageUri != null) {
                        selectedImagePath = ImageUtils.getImagePath(
                                selectedImageUri, getActivity());

                        Logger.d("selectedImagePath" + selectedImagePath);
                    }
                    if (selectedImagePath != null) {
                        theLarge = selectedImagePath;
                    } else {
                        bitmap = ImageUtils.loadPicasaImageFromGalley(
                                selectedImageUri, getActivity());
                    }

                    // When AppConfig.isMethodsCompat(7) holds, the media store micro thumbnail for
                    // the file name is tried first. Otherwise, or if it yields nothing, the code
                    // decodes theLarge at 200 by 200 below.
                    if (AppConfig.isMethodsCompat(7)) {
                        String imaName = FileUtils.getFileName(theLarge);
                        if (imaName != null)
                            bitmap = ImageUtils.loadImgThumbnail(
                                    getActivity(), imaName,
                                    MediaStore.Images.Thumbnails.MICRO_KIND);
                    }

                    if (bitmap == null && !StringUtils.isEmpty(theLarge))
                        bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
                } else if (requestCode == ACTION_TYPE_PHOTO) {
                    // Camera result: the image is read from the file named by theLarge, which
                    // goToSelectPicture set before the capture.
                    if (!StringUtils.isEmpty(theLarge))
                        bitmap = ImageUtils.loadImgThumbnail(theLarge, 200,
                                200);
                }

                // imgFile and path are set only when a preview bitmap was decoded; if none was,
                // they stay as they were.
                if (bitmap != null) {
                    String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/18touch_mengju/uploadImage/";
                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                    // 照片命名
                    String largeFileName = FileUtils.getFileName(theLarge);
                    Logger.d("theLarge"+largeFileName);
                    Logger.d("theLarge"+theLarge);
                    // path keeps the full-size file, and that is what gets uploaded. imgFile
                    // points at the thumbnail, or at the full-size file when no thumbnail could be
                    // written, and is only checked for presence and size.
                    path = theLarge;
                    String largeFilePath = savePath + largeFileName;

                    //如果是已经压缩过的文件
                    if (largeFileName.startsWith("thumb_") && (new File(largeFilePath)).exists()) {
                        theThumbnail = largeFilePath;
                        imgFile = new File(theThumbnail);
                    } else {
                        //thumbnail
                        String thumbFileName = "thumb_" + largeFileName;
                        theThumbnail = savePath + thumbFileName;
                        // An existing thumbnail with that name is reused, so choosing the same
                        // image again does not rebuild it.
                        if ((new File(theThumbnail)).exists()) {
                            imgFile = new File(theThumbnail);
                        } else {
                            try {
                                // If creation throws, imgFile falls back to the full-size file so
                                // posting can still go ahead.
                                ImageUtils.createImageThumbnail(getActivity(), theLarge, theThumbnail, 800, 100);
                                imgFile = new File(theThumbnail);

                            } catch (IOException e) {
                                e.printStackTrace();
                                imgFile = new File(theLarge);
                            }
                        }
                    }

                    // The bitmap goes through handler instead of being set here, because this runs
                    // on the worker thread and Android views must be updated on their own thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }

        }.start();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the DataBus entry stored under photos_return when the fragment is destroyed.
        DataBus.remove("photos_return");
    }
    /**
     * Created without a Looper argument, so it delivers on the thread that constructs the
     * fragment. It applies only messages with what 1 that carry a bitmap.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null) {
                cover_img.setImageBitmap((Bitmap) msg.obj);
            }

        }
    };

    private void initView(View v) {
        btn_periphery.setOnClickListener(this);
        btn_daily.setOnClickListener(this);
        btn_cos.setOnClickListener(this);
        btn_cp.setOnClickListener(this);
        // Daily starts selected with code 4, the same value getDailyItemType would derive, so a
        // post is accepted without touching the category buttons.
        btn_daily.setSelected(true);
        dailtyType = 4;
        if(!"".equals(tag)){
            et_content.setText(tag);
        }
    }

    @Override
    public void onClick(View v) {
        clearSelectItem();
        v.setSelected(true);
        getDailyItemType();
    }
    @OnClick(R.id.cover_img)
    public void addDailyImg(){
        // Only one picture is allowed per dialog: once imgFile is set, further taps on the cover
        // only show a toast.
        if(imgFile!=null){
            UiUtils.toast(getActivity(), "只能选择一张图片！");
            return;
        }
        selectItemPicture();
    }
    private void getDailyItemType(){
        if(btn_cp.isSelected()){
            dailtyType = 1;
        }else if(btn_periphery.isSelected()){
            dailtyType = 2;
        }else if(btn_cos.isSelected()){
            dailtyType = 3;
        }else if(btn_daily.isSelected()){
            dailtyType = 4;
        }
    }
    private void clearSelectItem(){
        btn_cos.setSelected(false);
        btn_periphery.setSelected(false);
        btn_cp.setSelected(false);
        btn_daily.setSelected(false);
    }


    @OnClick(R.id.iv_cancle)
    public void hideDialog() {
        // The keyboard is hidden before the dialog is dismissed, so it does not stay open
        // afterwards.
        UiUtils.hideSoftInput(getActivity(), et_content);
        dismiss();
    }

    @OnClick(R.id.btn_post)
    public void postDaily() {
        // Checks run in this order: connectivity, then a non-empty picture file (length is also 0
        // for a missing file), then a category. The text may be empty.
        if (!UiUtils.hasInternet()) {
            UiUtils.toast(mActivity, R.string.tip_network_error);
            return;
        }
        UiUtils.hideSoftInput(getActivity(), et_content);
        if(imgFile==null || 0==imgFile.length()){
            UiUtils.toast(getActivity(),"请选择一张图片");
            return;
        }

        content = et_content.getText().toString().trim();
        if(content==null || "".equals(content)){
            content = "";
        }
        if(0==dailtyType){
            UiUtils.toast(getActivity(), "请选择日常类型！");
            return;
        }
        // Every outcome of both callbacks below hides the spinner again.
        cpb_load.setVisibility(View.VISIBLE);
        // A token is fetched first. The upload runs only when the token response has code 1, and
        // the atk value is passed to uploadDaily.
        HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
            @Override
            public void result(AtkInfo response) {
                if (response != null && 1 == response.code) {
                    String atk = response.atk;
                    // An empty path means the picture came from the photo picker, so imgFile is
                    // uploaded; otherwise the full-size album or camera file is uploaded.
                    if("".equals(path)){
                        path = imgFile.getAbsolutePath();
                    }
                    HttpClient.getInstance().uploadDaily(path, content, atk, dailtyType, new Callback<BaseResponse>() {
                        @Override
                        public void result(BaseResponse response) {
                            if (response != null) {
                                // On code 1 the user's daily flag is updated, the dialog closes,
                                // and APP_POST_DAILY is broadcast with the category under the key
                                // dailyType.
                                if(1==response.code){
                                    StringUtils.updateUserDaily(true);
                                    cpb_load.setVisibility(View.GONE);
                                    dismiss();
                                    UiUtils.toast(mActivity, "日常发布成功！");
                                    HashMap<String, Object> map = new HashMap<String, Object>() {};
                                    map.put("dailyType", dailtyType);
                                    UiUtils.sendReceiver(getActivity(), AppConfig.APP_POST_DAILY, map);
                                }else{
                                    cpb_load.setVisibility(View.GONE);
                                    // The server's message is shown when it is present; otherwise
                                    // a generic failure toast is shown.
                                    if(response.msg!=null && !"".equals(response.msg)){
                                        UiUtils.toast(getActivity(), response.msg);
                                    }else{
                                        UiUtils.toast(getActivity(), "日常发布失败！");
                                    }

                                }

                            } else {
                                cpb_load.setVisibility(View.GONE);
                                UiUtils.toast(mActivity, "日常发布失败！");
                            }
                        }
                    });
                } else {
                    cpb_load.setVisibility(View.GONE);
                    UiUtils.toast(mActivity, "网络连接失败！");
                }
            }
        });
    }

}

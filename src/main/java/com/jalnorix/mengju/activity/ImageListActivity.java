/*
 * Shows one picture album as a grid of thumbnails under a cover header, and lets the user view,
 * like, share, download and delete it. Album data comes from a Retrofit request whose callback
 * feeds loadData. When the intent marks the album as downloaded, it comes instead from image files
 * found under the DownloadService download path. Downloads run in DownloadService: this screen
 * starts or resumes them, records them through CollectionHelper, and follows their progress
 * through ACTION_UPDATE and ACTION_FINISH broadcasts. The fields images, coverImage, fileName,
 * title and listId are filled during loading and then read by the click handlers, the pager and
 * the receivers.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.ImageListAdapter;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.db.CollectionHelper;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.entity.FileInfo;
import com.jalnorix.mengju.entity.GuessImageInfo;
import com.jalnorix.mengju.entity.ThreadInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.service.DownloadService;
import com.jalnorix.mengju.share.ShareUtils;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.ImageDisplayer;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.HeaderFooterGridView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 图片列表
 */
public class ImageListActivity extends BaseActivity implements
        View.OnClickListener {
    private HeaderFooterGridView gv_photos;
    private ImageView iv_praise;
    private ImageView iv_down, iv_delete;
    private ImageView iv_exam_code;
    private TextView tv_title, tv_down, tv_baidu;
    private ImageListAdapter mImageListAdapter;
    private boolean isPraise;
    private Context context;
    private UserLikeHelper cHelper;
    private CollectionHelper dHelper;
    /**
     * Album id from the intent, 0 when absent. loadData replaces 0 with the server id, and the id
     * is then used for the share link, the like request, download records and matching progress
     * broadcasts.
     */
    private int listId;
    /**
     * Position of this album on the screen that opened it, -1 by default. It is only passed back
     * in the like broadcast so that screen can adjust its count.
     */
    private int position;
    private String mCategory;
    private boolean is_guess_sucess;

    private EmptyLayout mEmptyView;

    private GuessImageInfo mImageInfo;
    /**
     * True when the album is opened from downloaded files: then no request is made and the delete
     * button replaces the download controls.
     */
    private boolean isDownload = false;
    private BroadcastReceiver downloadReceiver;
    /**
     * When true, leaving the screen with back also opens the home activity.
     */
    private boolean isTui = false;
    /**
     * Formats download progress with two decimals, e.g. 66.666… becomes "66.67".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private String fileName;
    /**
     * Download record for listId read in initDownState, null when the album was never downloaded.
     * setBottomStatus reads it to decide whether to touch the netdisk row.
     */
    CollectionInfo info;
    /**
     * Page image addresses or local paths, without the cover. The adapter shows these, and the
     * pager places them after the cover.
     */
    private String[] images;
    private String title;
    private SimpleDraweeView iv_cover;
    private ShareView shareView;
    private RelativeLayout rl_baidu, rl_tips;
    private String baiduUrl, baiduCode;
    private String cp, coverImage;

    /**
     * Purchase dialog, kept so loadData does not open a second one while it is showing.
     */
    CommonDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        this.context = this;
        // Intent extras fall back to defaults: id 0, position -1, booleans false, strings null.
        this.listId = getIntent().getIntExtra("id", 0);
        this.position = getIntent().getIntExtra("position", -1);
        this.mCategory = getIntent().getStringExtra("category");
        this.is_guess_sucess = getIntent().getBooleanExtra("is_guess_sucess",
                false);
        this.isTui = getIntent().getBooleanExtra("isTui", false);
        this.isDownload = getIntent().getBooleanExtra("isDownload", false);
        this.fileName = getIntent().getStringExtra("fileName");
        this.title = getIntent().getStringExtra("title");

        // The empty layout doubles as a retry button that reloads through InitData.
        mEmptyView = (EmptyLayout) findViewById(R.id.error_layout);
        mEmptyView.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitData();
            }
        });
        dHelper = new CollectionHelper(context);
        cHelper = new UserLikeHelper(context);
        // mReceiver is registered here and released in onDestroy together with downloadReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE");
        intentFilter.addAction("ACTION_FINISH");
        registerReceiver(mReceiver, intentFilter);
        // initView must run first, since the later steps set visibility and text on its views.
        // initDownState fills info before any response reaches setBottomStatus.
        initView();
        initDownState();
        InitData();
        initReceiver();

    }

    private void initView() {
        initShareView();
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        this.rl_baidu = (RelativeLayout) findViewById(R.id.rl_baidu);
        this.rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_exam_code = (ImageView) findViewById(R.id.iv_exam_code);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_down = (TextView) findViewById(R.id.tv_down);
        tv_baidu = (TextView) findViewById(R.id.tv_baidu);
        gv_photos = (HeaderFooterGridView) findViewById(R.id.gv_photos);
        iv_praise.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_down.setOnClickListener(this);
        iv_exam_code.setOnClickListener(this);
        tv_baidu.setOnClickListener(this);

        gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Grid item i shows images[i], which sits at index i + 1 in the pager array
                // because the cover takes index 0.
                showImagePager(position + 1);

            }
        });
        // The cover lives in a grid header, so tapping it goes through onClick and opens the pager
        // at index 0.
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.imglist_header, null);
        gv_photos.addHeaderView(headerView);
        iv_cover = (SimpleDraweeView) headerView.findViewById(R.id.iv_cover);
        iv_cover.setOnClickListener(this);

    }

    /**
     * The share panel gets the screen height and this activity as click listener, so a tap on its
     * content arrives in onClick as layout_share_content. The panel starts hidden.
     */
    private void initShareView() {
        shareView = (ShareView) $(R.id.layout_shareView);
        shareView.init(getScreenHeight(), this);
        shareView.setBgColor(TagColorUtil.getBgColorType(context, ""));
        shareView.dismissShare();
    }

    private void initDownState() {
        if (isDownload) {
            tv_down.setVisibility(View.GONE);
            iv_down.setVisibility(View.GONE);
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            // Without downloaded mode, the stored record picks the control: finished shows delete,
            // state 1 shows a continue-download label, state 0 shows progress.
            info = dHelper.findDownloadById(listId);
            if (info != null) {
                tv_down.setVisibility(View.VISIBLE);
                iv_down.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                if (info.getFinished()) {
                    iv_delete.setVisibility(View.VISIBLE);
                    tv_down.setText("");
                } else if (info.getState() == 1) {
                    tv_down.setText("继续下载");
                } else if (info.getState() == 0) {
                    int s = info.getSize();
                    // The label is 100 minus the share of download_size in size; e.g. size 21 and
                    // download_size 7 give d 0.3333 and the label "66.67%".
                    double d = info.getDownload_size() / Double.parseDouble("" + s);
                    double percentage = (1 - d) * 100;
                    tv_down.setText(df.format(percentage) + "%");
                }
            }
        }
    }

    /**
     * A second ACTION_FINISH listener registered through UiUtils. It acts only once mImageInfo is
     * loaded and the finished file name matches, case ignored; it then shows the text control with
     * empty text in place of the download icon.
     */
    private void initReceiver() {
        downloadReceiver = UiUtils.registerReceiver(context,
                "ACTION_FINISH", new BroadcastReceiverCallback() {
                    @Override
                    public void receiver(Context context, Intent intent) {
                        if (mImageInfo != null) {
                            String fName = intent.getStringExtra("fileName");
                            if (fName.equalsIgnoreCase(mImageInfo.fileName)) {
                                tv_down.setVisibility(View.VISIBLE);
                                iv_down.setVisibility(View.GONE);
                                tv_down.setText("");
                            }
                        }
                    }
                });

    }

    /****
     * 是否喜欢
     */
    private void isCollection(int isliked) {
        // 0 means not liked; any other value counts as liked and shows the red icon. isPraise
        // keeps the state that doPraise later flips.
        if (isliked == 0) {
            isPraise = false;
            iv_praise.setImageResource(R.drawable.liked_gray2x);
        } else {
            isPraise = true;
            iv_praise.setImageResource(R.drawable.liked_red2x);
        }

    }

    /**
     * Builds a pager array of images.length + 1 entries with the cover first, so position indexes
     * that array and 0 opens the cover. The album id, title and isDownload go along with it.
     */
    public void showImagePager(int position) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        String[] urls = new String[images.length + 1];
        urls[0] = coverImage;// 封面图
        for (int i = 1; i < urls.length; i++) {
            urls[i] = images[i - 1];
        }
        Logger.d("position=" + position);
        intent.putExtra("images", urls);
        intent.putExtra("position", position);
        intent.putExtra("isDownload", isDownload);
        intent.putExtra("title", title);
        intent.putExtra("id", listId);
        startActivity(intent);
    }

    /***
     * 获取图片数据
     */
    retrofit.Callback<GuessImageInfo> callback = new retrofit.Callback<GuessImageInfo>() {

        // Every request of this screen reports here; loadData itself handles null bodies and error
        // codes.
        @Override
        public void success(GuessImageInfo guessImageInfo, Response response) {
            loadData(guessImageInfo);

        }

        @Override
        public void failure(RetrofitError error) {
            // A network failure turns the empty layout into a tap-to-retry state that runs
            // InitData again.
            mEmptyView.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);

        }
    };

    /****
     * 获取正确答案数据
     */
    private void getRightData(boolean isFrist) {
        // Chooses between the two answer requests of MainFactory2; both report to the shared
        // callback.
        if (isFrist) {
            MainFactory2.getInstance().getGuessRightDefault("1", callback);
        } else {
            MainFactory2.getInstance().getGuessFromRightDefault(callback);
        }
    }

    /***
     * 获取图片数据
     */
    private void getData() {
        // The id goes as a string, so with no intent id this sends "0".
        MainFactory.getInstance().getPictureDetail("" + listId, callback);
    }

    /***
     * 购买提示弹窗
     */
    private void showBuyDialog(final Context context) {
        // Confirming sends the theme purchase broadcast and closes this screen; cancel only closes
        // the dialog.
        dialog = DialogHelper.getPinterestDialogCancelable(context);
        dialog.setTitle("购买");
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setMessage(R.string.buy_theme);
        dialog.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UiUtils.sendReceiver(context,
                                AppConfig.APP_BUYTHEME_WITH_NORMAL_BROADCAST);
                        finish();
                    }
                });
        dialog.show();
    }

    /***
     * 加载数据
     */
    private void loadData(GuessImageInfo response) {

        if (response != null) {
            // Code 2003 brings up the purchase dialog instead of the album, at most one at a time,
            // and hides the loading layout.
            if (2003 == response.code) {
                if (dialog == null || !dialog.isShowing()) {
                    showBuyDialog(this);
                    mEmptyView.setErrorType(EmptyLayout.HIDE_LAYOUT);
                }

            } else if (response.images != null) {

                mImageInfo = response;
                mEmptyView.setErrorType(EmptyLayout.HIDE_LAYOUT);

                isCollection(response.liked);
                // The first response builds the adapter and takes its fileName; a later one, e.g.
                // after a retry, swaps the adapter data in place.
                if (mImageListAdapter == null) {
                    images = response.images;
                    fileName = response.fileName;
                    initAdapter();
                } else {
                    images = response.images;
                    mImageListAdapter.setData(images);
                    mImageListAdapter.notifyDataSetChanged();
                }

                // Fills listId only when the intent gave none, so an explicit id wins.
                if (listId == 0) {
                    listId = response.id;
                }
                // coverImage must be set before setTitleValue, and before sharing or the pager use
                // it.
                coverImage = mImageInfo.coverImage;
                setTitleValue();
                setBottomStatus(response);
                UiUtils.onUmengEvent(context, title,
                        AppConfig.UMENG_ATLAS_LIST);
            } else {
                mEmptyView.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
            }
        } else {
            mEmptyView.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
        }

    }

    private void setBottomStatus(GuessImageInfo response) {
        // A downloaded or finished album leaves the netdisk row as it is. Otherwise the row shows
        // only when both the pan address and password are non-empty, and these values feed the
        // tv_baidu tap.
        if (isDownload || (info != null && info.getFinished())) {

        } else {
            if (response.pan != null && !"".equals(response.pan) && response.panPw != null && !"".equals(response.panPw)) {
                rl_baidu.setVisibility(View.VISIBLE);
                baiduUrl = response.pan;
                baiduCode = response.panPw;
            } else {
                rl_baidu.setVisibility(View.GONE);
            }
        }

        // A non-empty cp shows the tips row, and its text is what showCPDialog lists.
        if (response.cp != null && !"".equals(response.cp)) {
            rl_tips.setVisibility(View.VISIBLE);
            cp = response.cp;

        } else {
            rl_tips.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mImageListAdapter = new ImageListAdapter(this, images);
        gv_photos.setAdapter(mImageListAdapter);
    }

    private void setTitleValue() {
        // In downloaded mode the title comes from the intent and the cover is a local file.
        // Online, the title is taken from the response.
        if (isDownload) {
            tv_title.setText(title);
            ImageDisplayer.getInstance(this).displayBmp(iv_cover, null,
                    "" + coverImage);
        } else {
            title = mImageInfo.title;
            tv_title.setText(mImageInfo.title);
            // A cover URL lacking both image-processing markers is cut to front-cover size by
            // UiUtils.cutPhoto. One that already has either marker is used as is.
            if (!mImageInfo.coverImage.contains("imageMogr2") && !mImageInfo.coverImage.contains("imageView2")) {
                FrescoHelper.displayImageview(iv_cover, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, mImageInfo.coverImage), false, 0.0F);
            } else {
                FrescoHelper.displayImageview(iv_cover, mImageInfo.coverImage, false, 0.0F);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Back button: isTui also opens home, and a guessing flow gets a destroy broadcast
                // before the screen closes.
                if (isTui) {
                    UiUtils.gotoHomeActivity(this);
                }
                if (is_guess_sucess) {
                    UiUtils.sendReceiver(context,
                            AppConfig.APP_DESTORY_GUESS);
                }
                finish();
                break;
            case R.id.rl_share:
                // Sharing needs both title and cover, which arrive with the data. The link is
                // APP_SHARE_URL followed by the id and ".html", e.g. id 57 gives APP_SHARE_URL +
                // "57.html".
                if (StringUtils.isEmpty(title) || StringUtils.isEmpty(coverImage)) {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                } else {
                    shareView.setShareInfo(title, AppConfig.APP_SHARE_URL
                            + listId + ".html", coverImage);
                    shareView.showShare();
                }
                break;
            case R.id.iv_delete:
                // 删除文件
                if (!StringUtils.isEmpty(fileName)) {
                    doDelete();
                }
                break;
            case R.id.iv_down:
                if (mImageInfo == null) {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                } else {
                    // The icons switch before Download runs. Download switches them the same way
                    // again unless the file is already finished.
                    iv_down.setVisibility(View.GONE);
                    tv_down.setVisibility(View.VISIBLE);
                    iv_delete.setVisibility(View.GONE);
                    Download();
                }
                break;
            case R.id.tv_down:
                if (mImageInfo != null) {
                    continueDownload();
                }
                break;
            case R.id.tv_baidu:
                // baiduCode is passed twice, followed by the netdisk address.
                UiUtils.showExamCode(this, baiduCode, baiduCode, baiduUrl);
                break;
            case R.id.iv_exam_code:
                showCPDialog();
                break;
            case R.id.iv_praise:
                doPraise();
                break;
            case R.id.iv_cover:
                showImagePager(0);
                break;
            // This id reaches here because initShareView made this activity the share panel's
            // listener.
            case R.id.layout_share_content:
                shareView.dismissShare();
                break;
        }
    }

    /**
     * Lists cp as the only entry; choosing it does nothing.
     */
    private void showCPDialog() {
        final String items[] = {cp};
        DialogHelper.getSelectDialog(this, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    private void continueDownload() {
        // Reads the record for listId afresh and shows its progress with the same formula as
        // initDownState. It then marks the record state 0 and asks DownloadService to continue by
        // file name and record id.
        CollectionInfo info = dHelper.findDownloadById(listId);
        int s = info.getSize();
        double d = info.getDownload_size() / Double.parseDouble("" + s);
        double percentage = (1 - d) * 100;
        tv_down.setText(df.format(percentage) + "%");
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_CONTINUE");

        dHelper.updateStateByFileName(info.getFileName(), 0);
        intent.putExtra("fileName", info.getFileName());
        intent.putExtra("fileId", info.getId());
        context.startService(intent);
    }

    /**
     * Removes the record and the downloaded file at the non-thumbnail path, then resets the
     * buttons to the download icon. ACTION_DELETE informs other screens. In downloaded mode
     * nothing is left to show, so the screen closes.
     */
    private void doDelete() {
        if (StringUtils.isEmpty(fileName)) {
            UiUtils.toast(context, "正在拉取数据，请稍候！");
        } else {
            dHelper.deleteFileByFileName(fileName);
            FileUtils.deleteFile(new File(DownloadService.getDownloadPath(fileName, false)));
            iv_delete.setVisibility(View.GONE);
            iv_down.setVisibility(View.VISIBLE);
            tv_down.setVisibility(View.GONE);
            Intent intent = new Intent("ACTION_DELETE");
            context.sendBroadcast(intent);
            if (isDownload) {
                finish();
            }
        }

    }

    private void Download() {
        if (dHelper == null) {
            dHelper = new CollectionHelper(context);
        }
        // The record is looked up by file name to tell a fresh start from a resume.
        CollectionInfo cInfo = dHelper.findDownloadByFileName(mImageInfo.fileName);

        if (cInfo != null && cInfo.getFinished()) {
            UiUtils.toast(context, "已经下载成功了--");
        } else {
            tv_down.setVisibility(View.VISIBLE);
            iv_down.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            UiUtils.onUmengEvent(context, title,
                    AppConfig.UMENG_ATLAS_DOWNLOAD);
            // The task list holds one cover entry plus two per page, so 10 pages give 21 tasks.
            // That count is saved with a new record and is the same total mReceiver divides by.
            FileInfo fileInfo = new FileInfo(mImageInfo.id, mImageInfo.fileName);
            fileInfo.listInfo = initListThread();
            Intent intent = new Intent(context, DownloadService.class);
            // With no record yet: ACTION_START and a new record. With an unfinished record:
            // ACTION_CONTINUE and state reset to 0. Either way the service gets the full fileInfo.
            if (cInfo == null) {
                intent.setAction("ACTION_START");
                dHelper.save(new CollectionInfo(mImageInfo.id,
                        mImageInfo.fileName, mImageInfo.title,
                        fileInfo.listInfo.size(), mImageInfo.coverImage));
            } else if (!cInfo.getFinished()) {
                intent.setAction("ACTION_CONTINUE");
                dHelper.updateStateByFileName(mImageInfo.fileName, 0);
            }
            intent.putExtra("fileInfo", fileInfo);
            context.startService(intent);
        }

    }

    /**
     * Builds the download tasks in order: cover first, then for each page a thumbnail task and a
     * full-size task. The two page tasks share one name and differ by the thumbnail flag, and
     * every task carries the album id.
     */
    private List<ThreadInfo> initListThread() {
        List<ThreadInfo> lists = new ArrayList<ThreadInfo>();

        // 封面
        ThreadInfo info = null;
        String url = mImageInfo.coverImage;
        // The cover is cut to list-thumbnail size only when its URL has neither marker. Its saved
        // name gets a "cover_" prefix, which InitData later searches for.
        if (!mImageInfo.coverImage.contains("imageView2") && !mImageInfo.coverImage.contains("imageMogr2")){
            url = UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL,mImageInfo.coverImage);
        }
        info = new ThreadInfo(url);
        info.setId(mImageInfo.id);
        info.setName("cover_" + getName(mImageInfo.coverImage));
        lists.add(info);

        for (String Url : mImageInfo.images) {

            ThreadInfo infos = new ThreadInfo(UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL,Url));
            infos.setName(getName(Url));
            infos.setId(mImageInfo.id);
            infos.setThumbnail(true);
            lists.add(infos);
            String imagePath = Url;
            // A page URL containing either marker is cut to large-photo size; otherwise the URL is
            // downloaded unchanged.
            if (Url.contains("imageMogr2") || Url.contains("imageView2")) {
                imagePath = UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LARGEPHOTO,Url);
            }

            ThreadInfo infoss = new ThreadInfo(imagePath);
            infoss.setId(mImageInfo.id);
            infoss.setName(getName(Url));
            infoss.setThumbnail(false);
            lists.add(infoss);
        }

        return lists;
    }

    private String getName(String url) {
        // Uppercase ".JPG" and ".PNG" are lowered first. The name then runs from just after the
        // "_" of the first "_s" to the end of the extension, so "p/abc_s12.JPG" becomes "s12.jpg".
        // Without "_s", indexOf gives -1 and the name starts at index 0.
        String str = url.replace(".JPG", ".jpg").replace(".PNG", ".png");
        if (str.contains("jpg")) {
            int num = str.indexOf("_s");
            int num1 = str.indexOf(".jpg");
            return str.substring(num + 1, num1 + 4);
        }
        if (str.contains("png")) {
            int num = str.indexOf("_s");
            int num1 = str.indexOf(".png");
            return str.substring(num + 1, num1 + 4);
        }
        return str.substring(str.indexOf("_s") + 1);

    }

    private void undoPraise() {
        // Reverts the change doPraise made before its request: flips isPraise back, restores the
        // matching icon and reports failure.
        isPraise = !isPraise;
        iv_praise.setImageResource(isPraise ? R.drawable.liked_red2x : R.drawable.liked_gray2x);
        UiUtils.toast(context, "操作失败！");
    }

    /***
     * 点击喜欢
     */
    private void doPraise() {

        // Liking needs loaded data with a cover and a logged-in user. Otherwise the login screen
        // opens or a loading toast shows.
        if (mImageInfo != null && !TextUtils.isEmpty(mImageInfo.coverImage)) {
            if (MyApplication.getInstance().isLogin()) {
                int count = 0;
                int i = 0;
                // The icon and isPraise change at once, before the request is sent. A failed call
                // puts them back.
                if (isPraise) {
                    // count is the change sent to the list screen and i is the flag sent to the
                    // server: liking gives count 1 and "1", unliking gives count -1 and "0".
                    count = -1;
                    i = 0;
                    isPraise = isPraise ? false : true;
                    iv_praise.setImageResource(R.drawable.liked_gray2x);
                    UiUtils.toast(this, "取消点赞！");
                } else {
                    count = 1;
                    i = 1;
                    isPraise = isPraise ? false : true;
                    iv_praise.setImageResource(R.drawable.liked_red2x);
                    UiUtils.toast(this, "已点赞！");
                }

                // Tells the list screen to adjust the like count by +1 or -1 at its item position
                // within mCategory, once the server accepts the like.
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("position", position);
                hashMap.put("category", mCategory);
                hashMap.put("count", count);
                MainFactory.getInstance().isLike("" + i, "" + listId,
                        "" + 4, new retrofit.Callback<BaseResponse>() {

                            @Override
                            public void success(BaseResponse baseResponse, Response response) {
                                // Only code 1 counts as accepted. Any other code or a null body
                                // rolls the icon back, just like a network failure.
                                if (baseResponse != null && 1 == baseResponse.code) {
                                    UiUtils.sendReceiver(context,
                                            AppConfig.APP_COLLECTION_BROADCAST, hashMap);
                                } else {
                                    undoPraise();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                undoPraise();
                            }
                        });
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else {
            UiUtils.toast(context, "正在加载数据中...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered together.
        UiUtils.destroyReceiver(context, downloadReceiver, mReceiver);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE".equals(intent.getAction())) {
                // Progress applies only to this album's id and once images is known. The total is
                // one cover task plus two per page, and size counts as tasks still left: 10 pages
                // give 21, and size 7 shows "66.67%".
                int size = intent.getIntExtra("size", 0);
                int fileID = intent.getIntExtra("fileID", 0);
                if (fileID == listId && images != null) {
                    int s = images.length * 2 + 1;
                    double d = size / Double.parseDouble("" + s);
                    double percentage = (1 - d) * 100;
                    tv_down.setText(df.format(percentage) + "%");
                }
            } else if ("ACTION_FINISH".equals(intent.getAction())) {
                String fName = intent.getStringExtra("fileName");

                // If the album was opened without a file name, the loaded response supplies it so
                // the finished file can still be matched.
                if (StringUtils.isEmpty(fileName) && mImageInfo != null) {
                    fileName = mImageInfo.fileName;
                    title = mImageInfo.title;
                }
                // A matching finished file hides both download controls and shows delete.
                // downloadReceiver reacts to the same broadcast as well.
                if (fName.equalsIgnoreCase(fileName)) {
                    tv_down.setVisibility(View.GONE);
                    iv_down.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }

        }

    };

    /***
     * 初始化数据
     */
    public void InitData() {
        // Shows loading first. Downloaded mode hides it at once and works from files, while online
        // mode waits for callback.
        mEmptyView.setErrorType(EmptyLayout.NETWORK_LOADING);
        if (isDownload) {
            mEmptyView.setErrorType(EmptyLayout.HIDE_LAYOUT);
            // Thumbnails come from the thumbnail download path. The first entry whose path
            // contains "cover" is removed so images holds only pages, and the cover is read
            // separately from the full-size path.
            List<String> listThumbnail = UiUtils
                    .getPictures(DownloadService.getDownloadPath(fileName, true));
            if (listThumbnail != null) {
                for (int i = 0; i < listThumbnail.size(); i++) {
                    if (listThumbnail.get(i).contains("cover")) {
                        coverImage = listThumbnail.get(i);
                        listThumbnail.remove(i);
                        break;
                    }
                }
                coverImage = UiUtils.getCoverPictures(DownloadService
                        .getDownloadPath(fileName, false));
                images = new String[listThumbnail.size()];
                for (int i = 0; i < listThumbnail.size(); i++) {
                    images[i] = listThumbnail.get(i);
                }
                initAdapter();
                setTitleValue();
                UiUtils.onUmengEvent(context, title,
                        AppConfig.UMENG_ATLAS_LIST);
            } else {
                // No file list means the files are gone, so the record is deleted, the user is
                // told and the screen closes.
                doDelete();
                UiUtils.toast(context, "本图集已被您手动删除，请重新下载");
                finish();
            }

        } else {
            // The "key" extra picks the request: "guess_right" and "from_right" use the two answer
            // requests, and anything else, including no key, loads the album by listId.
            String str = getIntent().getStringExtra("key");
            if (str != null && str.equals("guess_right")) {
                getRightData(true);
            } else if (str != null && str.equals("from_right")) {
                getRightData(false);
            } else {
                getData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back press, a guessing flow gets its destroy broadcast first. An open share panel is
        // then closed and the press consumed; with isTui, home opens and the screen closes.
        if ((keyCode) == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (is_guess_sucess) {
                UiUtils.sendReceiver(context,
                        AppConfig.APP_DESTORY_GUESS);
            }
            if (shareView.isVisible()) {
                shareView.dismissShare();
                return true;
            } else if (!isTui) {
                return super.onKeyDown(keyCode, event);
            } else {
                UiUtils.gotoHomeActivity(this);
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to ShareUtils so share callbacks can complete.
        ShareUtils.onActivityResult(requestCode, resultCode, data);

    }

}

/*
 * Shows a swipeable gallery of zoomable images whose URLs come from the launching intent, with a
 * page counter, a share panel and a menu for saving the current image at normal or original size.
 * onCreate reads the extras and builds the views, the pager adapter picks a display URL for each
 * page, and onClick handles every button. A download tap sets orginDownloadUrl on the UI thread
 * and starts a worker thread that runs startDownLoad into the cache directory. That method reports
 * back through MyHander, which rebuilds the same file name from orginDownloadUrl to add the image
 * to the gallery. isDownload changes how URLs are shown, sized and shared.
 */
package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.db.ImageHelper;
import com.jalnorix.mengju.share.ShareUtils;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.util.CapturePhotoUtils;
import com.jalnorix.mengju.util.DownLoaderUtils;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.ImageDisplayer;
import com.jalnorix.mengju.util.ImageUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.MD5Util;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.waterfall.CircularProgressBar;
import com.jalnorix.mengju.widget.ImageDownloadListener;
import com.jalnorix.mengju.widget.Loading;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class ImagePagerActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Bundle key under which the current page index survives recreation; onCreate reads it back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Zero-based index of the page shown first: the intent's "position" extra, replaced by the
     * saved index after recreation.
     */
    private int pagerPosition;
    /**
     * Image URLs from the "images" extra, one pager page per entry; the current page index selects
     * the entry that is shared or downloaded.
     */
    private String[] imageUrls;
    private TextView tv_num_info;
    private TextView iv_back;

    private RelativeLayout ll_title;
    private RelativeLayout save_bg;
    private ViewPagerFixed viewPager;
    /**
     * 下载图片的菜单
     */
    private Button btn_artwork;
    private ImageView iv_down_load;
    /**
     * Number of images, cached from imageUrls.length; it drives the counter text and chooses
     * between the single-image and multi-image toolbars.
     */
    private int size;

    private Loading loading;
    /**
     * URL the next download fetches; it is set on the UI thread before the worker starts, read by
     * startDownLoad on the worker, then read again by MyHander to rebuild the saved file name.
     */
    private String orginDownloadUrl;
    /**
     * 是否下载的原图
     */
    private boolean isOrginPicture = false;

    private ImageHelper imgDao;

    /**
     * Created in onCreate on the main thread, so results the worker thread posts here are handled
     * on the main thread, where views and toasts may be touched.
     */
    MyHander handler;
    private ShareView shareView;
    private String title;
    /**
     * Article id from the "id" extra, default 0; it builds the share page link.
     */
    private int id;
    /**
     * 是否是下载进来的图片
     */
    private boolean isDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);
        // All settings come from the launching intent's extras; if imageUrls is missing the
        // activity closes without building any views.
        Bundle bundle = getIntent().getExtras();
        imageUrls = bundle.getStringArray("images");
        isDownload = bundle.getBoolean("isDownload");
        title = bundle.getString("title");
        id = bundle.getInt("id",0);
        if (imageUrls == null) {
            finish();
        }else{
        	loading = new Loading(this);
            handler = new MyHander();
            size = imageUrls.length;
            pagerPosition = bundle.getInt("position", 0);
            // After recreation the saved page wins over the intent's starting position.
            if (savedInstanceState != null) {
                pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            }
            // initView must run first because jisuanSize, called from initDownload, reads
            // viewPager.getCurrentItem().
            initView();
            initDownload();
            initShareView();
        }
    }
    
    private void initView() {
        viewPager = (ViewPagerFixed) findViewById(R.id.vp_pager);
        tv_num_info = (TextView)findViewById(R.id.tv_num_info);
        iv_back = (TextView)findViewById(R.id.iv_back);
        iv_down_load = (ImageView)findViewById(R.id.iv_down_load);
        RelativeLayout iv_download_header = (RelativeLayout)findViewById(R.id.rl_download_header);
        RelativeLayout iv_share=(RelativeLayout)findViewById(R.id.rl_share);
        iv_down_load.setOnClickListener(this);
        // 单张图片时只显示下载按钮，多张时显示分享和下载菜单
        if (1 == size) {
            iv_down_load.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.GONE);
            iv_download_header.setVisibility(View.GONE);
        }else{
            iv_down_load.setVisibility(View.GONE);
            iv_share.setVisibility(View.VISIBLE);
            iv_download_header.setVisibility(View.VISIBLE);
        }
        ll_title = (RelativeLayout)findViewById(R.id.ll_title);
        if(imageUrls.length ==1){
            tv_num_info.setVisibility(View.GONE);
        }
        // The counter is one-based: pagerPosition 2 with 5 images reads "3/5".
        tv_num_info.setText(pagerPosition + 1 + "/" + size);
        SamplePagerAdapter adapter = new SamplePagerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
        // setCurrentItem follows setAdapter so the index can be checked against the adapter's
        // count.
        viewPager.setCurrentItem(pagerPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each page change updates the counter and shows the title bar again.
                tv_num_info.setText(position + 1 + "/" + size);
                ll_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_download_header.setOnClickListener(this);
    }
	
	private void initShareView() {
		shareView = (ShareView) $(R.id.layout_shareView);
		shareView.init(getScreenHeight(), this);
		shareView.setBgColor(TagColorUtil.getBgColorType(context, ""));
		// The share panel starts hidden and is opened only by the rl_share click.
		shareView.dismissShare();
	}
	
    /**
     * Wires the save menu (save_bg) and its three buttons, then labels btn_artwork with the
     * estimated original size of the current page.
     */
    private void initDownload() {
        imgDao = new ImageHelper(context);
        save_bg = (RelativeLayout) findViewById(R.id.save_bg);
        btn_artwork = (Button) findViewById(R.id.btn_artwork);
        btn_artwork.setOnClickListener(this);
        save_bg.setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.btn_normal).setOnClickListener(this);
        jisuanSize();
    }
    
    /**
     * Sets orginDownloadUrl for the current page and writes its size in megabytes onto
     * btn_artwork. For downloaded images the cache name is the path's last segment with
     * "thumbnail/" and "cover_" removed, and the original URL is looked up in imgDao by that name;
     * otherwise it is derived from the page URL.
     */
    private void jisuanSize(){
        String cacheName = getName(imageUrls[viewPager.getCurrentItem()]);
        if(isDownload){
            String path = imageUrls[viewPager.getCurrentItem()].replace("thumbnail/", "");
            cacheName = path.substring(path.lastIndexOf("/")+1).replace("cover_", "");
            orginDownloadUrl = StringUtils.getOrginPoctureUrl(imgDao.findImageUrl(cacheName));
        }else{
            orginDownloadUrl = StringUtils.getOrginPoctureUrl(imageUrls[viewPager.getCurrentItem()]);
        }
        double bytes=0;
        try{
        	// The size is first read from the name itself: every 's' is removed and the digits
        	// before the extension are parsed. For cacheName "s2621440.jpg" the dot is at index 8,
        	// so "2621440.jpg".substring(0, 7) gives 2621440 bytes. If parsing throws,
        	// DownLoaderUtils.getLength supplies the length for orginDownloadUrl instead.
        	bytes = Long.parseLong(cacheName.replace("s", "").substring(0, cacheName.indexOf(".")-1));
        }catch (Exception e){
        	bytes = DownLoaderUtils.getLength(FileUtils.getCacheDirectory(ImagePagerActivity.this).getAbsolutePath(), orginDownloadUrl, true);
        }
        // This local size is in megabytes and shadows the image-count field; 2621440 bytes gives
        // 2.5, shown as "原图(约2.5M)" with at most two decimals.
        double size = bytes/1024/1024;
        DecimalFormat df = new DecimalFormat("#.##");
        btn_artwork.setText("原图(约" + df.format(size)+"M)");
    }
    
    /**
     * Broadcasts a media-scanner request so the file at filePath gets indexed by the media store;
     * it returns without waiting for the scan.
     */
    public void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    private String getName(String url) {
        String s = url.replace(".JPG", ".jpg").replace(".PNG", ".png");
        if (s.contains("jpg")) {
            return s.substring(s.indexOf("_s") + 1, s.indexOf(".jpg") + 4);
        } else if (s.contains("png")) {
            return s.substring(s.indexOf("_s") + 1, s.indexOf(".png") + 4);
        } else {
            return s.substring(s.indexOf("_s") + 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible page so onCreate can reopen at it.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the activity closes with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_share:
                // The shared image is the current page's URL, converted to the large-photo form
                // unless it already carries an imageMogr2 or imageView2 transform or the images
                // are downloaded ones; the link points at the article's html page built from id.
                String imgUrl = imageUrls[viewPager.getCurrentItem()];
                Logger.d("shareinfo" + title + imgUrl + "html:" + AppConfig.APP_SHARE_URL + id
                        + ".html");
                if (!imgUrl.contains("imageMogr2") && !imgUrl.contains("imageView2") && !isDownload) {
                    imgUrl = UiUtils.cutPhoto(
                            UiUtils.CutPhotoType.TYPE_LARGEPHOTO, imgUrl);
                }
                shareView.setShareInfo(title, AppConfig.APP_SHARE_URL + id
                        + ".html", imgUrl, false);
                shareView.showShare();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_download_header:
                // The size label is recomputed each time the menu opens, because the page may have
                // changed since it was last set.
                if (size == 0) {
                    save_bg.setVisibility(View.GONE);
                    return;
                }
                jisuanSize();
                save_bg.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.abc_fade_in));
                save_bg.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_down_load:
                // isBen defaults to true; when true the original is downloaded at once, otherwise
                // a code dialog is shown with the tips, panPw and pan extras.
                boolean isBen = getIntent().getBooleanExtra("isBen", true);
                if (isBen) {
                    isOrginPicture = true;
                    orginDownloadUrl = StringUtils
                            .getOrginPoctureUrl(imageUrls[viewPager
                                    .getCurrentItem()]);
                    // Each download path sets orginDownloadUrl first, shows the loading dialog and
                    // hides the menu, then hands the network work to a new thread; MyHander later
                    // dismisses the dialog.
                    loading.show("下载中");
                    save_bg.setVisibility(View.GONE);
                    new Thread(new MyRunnable()).start();
                } else {
                    String tips = getIntent().getStringExtra("tips");
                    String panPw = getIntent().getStringExtra("panPw");
                    String pan = getIntent().getStringExtra("pan");
                    UiUtils.showExamCode(ImagePagerActivity.this, tips,
                            panPw, pan);
                }
                break;
            case R.id.save_bg:
                save_bg.setVisibility(View.GONE);
                break;
            case R.id.btn_cancle:
                save_bg.setVisibility(View.GONE);
                break;
            case R.id.btn_normal:
                isOrginPicture = false;
                String path = imageUrls[viewPager.getCurrentItem()];
                // URLs already carrying a transform are fetched as they are; others are converted
                // to the large-photo size by cutRealPhoto.
                if(path.contains("imageMogr2") || path.contains("imageView2")){
                    orginDownloadUrl = path;
                }else{
                    orginDownloadUrl = UiUtils.cutRealPhoto(
                            UiUtils.CutPhotoType.TYPE_LARGEPHOTO, path);
                }
                loading.show("下载中");
                save_bg.setVisibility(View.GONE);
                new Thread(new MyRunnable()).start();
                break;
            case R.id.btn_artwork:
                isOrginPicture = true;
                // For downloaded images orginDownloadUrl keeps the value jisuanSize looked up when
                // the menu opened.
                if (!isDownload) {
                    orginDownloadUrl = StringUtils
                            .getOrginPoctureUrl(imageUrls[viewPager.getCurrentItem()]);
                }
                loading.show("下载中");
                save_bg.setVisibility(View.GONE);
                new Thread(new MyRunnable()).start();
                break;
            // Tapping the share panel's content area closes it.
            case R.id.layout_share_content:
                shareView.dismissShare();
                break;
        }
    }


    /**
     * 调用父Activty的onActivityResult方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results go to ShareUtils after the base class has handled them.
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 分享回调 方法
         */
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the worker thread: fetches orginDownloadUrl, writes the body to the cache directory
     * as MD5(url).jpg, then posts 0 on success or 1 on any failure to handler. MyHander gets only
     * the what code, so the file name has to be rebuilt from orginDownloadUrl alone.
     */
    private void startDownLoad() {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream input = null;
        try {
            URL url = new URL(orginDownloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The 8000 ms connect timeout bounds the wait for the server; a timeout throws and is
            // reported as a failure.
            conn.setConnectTimeout(8000);
            conn.setRequestMethod("GET");
            long start = 0;
            // end is the length DownLoaderUtils reports for this URL in the cache directory; start
            // stays 0, so writing also begins at offset 0.
            long end = DownLoaderUtils.getLength(FileUtils
                    .getCacheDirectory(ImagePagerActivity.this)
                    .getAbsolutePath(), orginDownloadUrl, true);
            // Asks for bytes 0 to end. A 206 reply, or a full 200 body from a server that ignores
            // the range, is written and reported; any other code reports a failure.
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            String filePath = FileUtils.getCacheDirectory(ImagePagerActivity.this)
                    .getAbsolutePath();
            File file = new File(filePath, MD5Util.getMD5Str(orginDownloadUrl)
                    + ".jpg");

            // Mode "rwd" writes each chunk's content straight through to storage, and seek(0)
            // makes the new bytes overwrite the file from its start.
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(start);
            int responseCode = conn.getResponseCode();
            if (responseCode == 206 || responseCode == 200) {
                input = conn.getInputStream();
                byte[] b = new byte[1024];
                int len = -1;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((len = input.read(b)) != -1) {
                    raf.write(b, 0, len);
                }
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            Logger.e("IOException");
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        } finally {
            // Cleanup runs on every path; each resource is closed only if it was opened, and a
            // close failure is only printed.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (input != null) {
                    input.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any what other than 0 is a failure: the dialog is dismissed, a failure toast is
            // shown and nothing is inserted.
            if (msg.what != 0) {
                loading.dismiss();
                UiUtils.toast(getApplicationContext(), "保存失败");
                return;
            }
            UiUtils.toast(getApplicationContext(),
                    "保存成功,保存地址为"
                            + FileUtils.getCacheDirectory(
                            ImagePagerActivity.this).getAbsolutePath());
            loading.dismiss();
            // Rebuilds the file name from orginDownloadUrl the same way startDownLoad did; it
            // matches the written file only while the field still holds the URL that download
            // used.
            String name = MD5Util.getMD5Str(orginDownloadUrl) + ".jpg";
            String copyPath = FileUtils.getCacheDirectory(ImagePagerActivity.this)
                    .getAbsolutePath() + "/" + name;
            // The decoded bitmap is inserted into the media store, and the file itself is also
            // sent to the scanner.
            CapturePhotoUtils.insertImage(getContentResolver(),
                    ImageUtils.getBitmapByFile(new File(copyPath)), "title",
                    "description");
            scanFileAsync(context, copyPath);
        }
    }

    /**
     * Wraps startDownLoad so it runs off the main thread.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            startDownLoad();
        }
    }
    

    /**
     * Builds one page per URL; each page holds a PhotoView plus a percentage label and a circular
     * spinner fed by the image's download progress.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private String[] imageUrls;

        public SamplePagerAdapter(String[] imagUrls) {
            this.imageUrls = imagUrls;
        }

        public void setImagUrls(String[] imagUrls) {
            this.imageUrls = imagUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View imageLayout = LayoutInflater.from(ImagePagerActivity.this)
                    .inflate(R.layout.item_pager_image, container, false);
            final PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.image);
            final TextView level = (TextView) imageLayout.findViewById(R.id.level);
            final CircularProgressBar spinner = (CircularProgressBar) imageLayout
                    .findViewById(R.id.loading);

            imageView.setImageDownloadListener(new ImageDownloadListener() {

                // Both progress widgets are hidden once progress reaches exactly 100; lower values
                // only update them, e.g. 42 shows "42%".
                @Override
                public void onUpdate(int maxProgress) {
                    level.setText(maxProgress + "%");
                    spinner.setProgress(maxProgress);
                    if (maxProgress == 100) {
                        level.setVisibility(View.GONE);
                        spinner.setVisibility(View.GONE);
                    }
                }
            });
            String imgUrl = imageUrls[position];
            // Downloaded images are shown through ImageDisplayer from the URL without
            // "thumbnail/", and the progress widgets are hidden at once instead of waiting for
            // progress.
            if(isDownload){
                ImageDisplayer.getInstance(ImagePagerActivity.this).displayBmp(imageView, null, "" +imgUrl.replace("thumbnail/",""),false);
                level.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }else{
                // Other URLs keep an existing imageMogr2 or imageView2 transform as they are, or
                // are converted to the large-photo size before loading into the PhotoView.
                if(imgUrl.contains("imageMogr2")|| imgUrl.contains("imageView2")){
                    imageView.setImageUri(imgUrl);
                }else{
                    String url = UiUtils.cutRealPhoto(
                            UiUtils.CutPhotoType.TYPE_LARGEPHOTO, imgUrl);
                    imageView.setImageUri(url);
                }
            }
            // The inflated layout is added to the container and also returned as the page key,
            // which isViewFromObject matches by identity and destroyItem removes.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
    
}

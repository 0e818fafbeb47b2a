/*
 * Shows one news article in a pull-to-zoom screen: a cover image header above a WebView that draws
 * the article through a bundled HTML page. onCreate reads the article id, category and isTui flag
 * from the Intent, builds and colours the views, starts loading the asset page and then requests
 * the article. The page load and the network reply can finish in either order, so the article and
 * link-colour scripts are kept in two fields and run both right after the reply and again when the
 * asset page finishes; whichever event comes last injects them.
 */
package com.jalnorix.mengju.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.InfoDetailResponse;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.SuperCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Article id from the "id" extra; it is -1 when the extra is absent and is passed to the
	 * request unchecked.
	 */
	private int id;
	/**
	 * Category from the Intent; it picks the theme colours until the response supplies the
	 * article's own category.
	 */
	private String category;
	/**
	 * Set from the "isTui" extra; when true, leaving by the back key or the back icon also opens
	 * the home activity.
	 */
	private boolean isTui;
	/**
	 * Formats the article time as two-digit month, slash, two-digit day.
	 */
	private SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd");
	private SuperCircleImageView img_share; //分享
	private SuperCircleImageView img_back;  //返回
	private PullToZoomScrollViewEx scrollView;
	private View zoomView;
	private View contentView;
	private WebView content_web;
	/**
	 * Script URL that hands the article JSON to showArticle in the asset page; it stays null until
	 * a response arrives, which is what runPendingScripts tests.
	 */
	private String pendingArticleJs;
	/**
	 * Link-colour script, always assigned together with pendingArticleJs.
	 */
	private String pendingColorJs;
	private ShareView shareView;

	private SimpleDraweeView img;
	private TextView tv_time;
	private TextView tv_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_to_zoom_scroll_view);
		id = getIntent().getIntExtra("id", -1);
		category = getIntent().getStringExtra("category");
		isTui = getIntent().getBooleanExtra("isTui", false);

		initView();
		// The asset page is requested before getData so that its onPageFinished can run the
		// scripts if the data is already here.
		content_web.loadUrl("file:///android_asset/index.html");
		getData();
	}

	private void initView() {
		// Must run first: zoomView and contentView are inflated there, and the lookups below
		// search inside them.
		loadViewForCode();
		initShareView();
		img_share = (SuperCircleImageView) $(R.id.img_share_bg);
		img_back = (SuperCircleImageView) $(R.id.img_back_bg);
		img = (SimpleDraweeView) zoomView.findViewById(R.id.iv_zoom);
		tv_time = (TextView) contentView.findViewById(R.id.tv_time);

		tv_type = (TextView) contentView.findViewById(R.id.tv_type);
		img_share.setOnClickListener(this);
		img_back.setOnClickListener(this);

		// Runs only after img_share, img_back, tv_time and tv_type are assigned, because
		// setAllViewColor writes to all four.
		setAllViewColor(category);

		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		content_web = (WebView) contentView.findViewById(R.id.content_webview);
		content_web.setVerticalScrollBarEnabled(false);
		content_web.setVerticalScrollbarOverlay(false);
		content_web.setHorizontalScrollBarEnabled(false);
		content_web.setHorizontalScrollbarOverlay(false);
		content_web.getSettings().setJavaScriptEnabled(true);
		content_web.getSettings().setLoadsImagesAutomatically(true);
		content_web.setWebViewClient(new MyWebViewClient());

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // 获取屏幕分辨率宽高度
		int mScreenHeight = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;
		// Replaces the 16:9 header size set in loadViewForCode with full screen width by 260 dp,
		// so this is the header size in effect.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth,
				UiUtils.Dp2Px(260));
		scrollView.setHeaderLayoutParams(localObject);
	}

	private void initShareView() {
		shareView = (ShareView) $(R.id.layout_shareView);
		// The share panel starts hidden and takes the Intent category's background colour;
		// setArticleContent sets the colour again from the response.
		shareView.init(getScreenHeight(), this);
		shareView.setBgColor(TagColorUtil.getBgColorType(context,category));
		shareView.dismissShare();
	}

	/**
	 * 根据category的类型设置除了标题以外其它view的颜色
	 * @param titleCategory
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setAllViewColor(String titleCategory) {
		// A null or empty category leaves every view at its layout defaults.
		if (StringUtils.isNotEmpty(titleCategory)) {
			img_share.setPainColor(TagColorUtil.getColorType(context,titleCategory));
			img_back.setPainColor(TagColorUtil.getColorType(context,titleCategory));

			img_share.setAlpha(0.8f);
			img_back.setAlpha(0.8f);


			tv_time.setTextColor(TagColorUtil.getColorType(context,titleCategory));
			tv_type.setText(titleCategory);


			TagColorUtil.setType(tv_type,titleCategory);
		}
	}

	private void loadViewForCode() {
		// This local variable shadows the scrollView field, which initView assigns afterwards.
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_info_detail, null, false);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // 获取屏幕分辨率宽高度
		int mScreenHeight = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;
		// Header height is 9/16 of screen width, for example 1080 px wide gives (int)(9 × 67.5) =
		// 607 px; initView later overrides it.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth,
				(int) (9.0F * (mScreenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(localObject);
	}

	private void getData() {

		HttpClient.getInstance().getNewsInfoDetail(id, new CacheCallback<InfoDetailResponse>() {
			@Override
			public void result(InfoDetailResponse response, boolean isCacheData) {
				// Without data the label falls back to the current month and day, and the page is
				// never filled.
				if (response != null&&response.data!=null) {
					// The server time is in seconds; multiplying by 1000L turns it into
					// milliseconds as a long, so the product cannot overflow int.
					tv_time.setText(dateformat.format(new Date(response.data.time * 1000L)));
					setArticleContent(response);
				}else{
					tv_time.setText(dateformat.format(System.currentTimeMillis()));
				}
			}
		});
	}

	private void setArticleContent(InfoDetailResponse response) {
		FrescoHelper.displayImageview(img, response.data.coverImage, false, 0);
		// Recolours the views with the article's own category, which can differ from the one in
		// the Intent.
		setAllViewColor(response.data.category);
		shareView.setBgColor(TagColorUtil.getBgColorType(context,response.data.category));
		shareView.setShareInfo(response.data.title, response.data.share_url, response.data.coverImage); //分享任务
		InfoContent iContent = new InfoContent();
		iContent.title = response.data.title;
		// The body is wrapped in a div; Gson then escapes title and content into a JSON object
		// that is pasted into the script as a literal argument.
		iContent.content = "<div>" + response.data.content + "</div>";
		Gson gson = new Gson();
		String jsonString = gson.toJson(iContent);
		// Single quotes make the colour value a JavaScript string literal.
		String colorString = "'" + TagColorUtil.getColorByType(context,response.data.category) + "'";
		pendingArticleJs = "javascript:showArticle(" + jsonString + ");";
		pendingColorJs = "javascript:setlinkcolor(" + colorString + ");";
		// Runs now in case the asset page has already finished; otherwise onPageFinished runs the
		// scripts later.
		runPendingScripts();
		hideWaitDialog();
	}

	private void runPendingScripts() {
		// Both scripts are skipped until a response has set them, so a page that finishes first
		// does nothing here.
		if (pendingArticleJs != null) {
			content_web.loadUrl(pendingArticleJs);
			content_web.loadUrl(pendingColorJs);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_bg:
			if(isTui){
				UiUtils.gotoHomeActivity(this);
			}
			finish();
			break;
		case R.id.img_share_bg:
			shareView.showShare();
			break;
		// A tap on the share panel's content area closes the panel.
		case R.id.layout_share_content:
			shareView.dismissShare();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 如果 分享View正在显示 则返回隐藏该分享View
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A visible share panel consumes the back press; otherwise isTui opens the home screen,
		// and the press still reaches the default handler, which leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(shareView.isVisible()){
				shareView.dismissShare();
				return true;
			}else{
				if(!isTui){
					return super.onKeyDown(keyCode, event);
				}else{
					UiUtils.gotoHomeActivity(this);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retval = false;
			// Every non-null link tapped in the article is handed to openWebCenter, and returning
			// true keeps the WebView on the article page.
			if (url != null) {
				UiUtils.openWebCenter(context, url, false);
				retval = true;
			} else
				retval = super.shouldOverrideUrlLoading(view, url);
			return retval;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the asset page triggers the scripts, so the about:blank load in onDestroy does
			// not.
			if ("file:///android_asset/index.html".equals(url)) {
				runPendingScripts();
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is emptied and detached from its parent before destroy() is called.
		content_web.loadUrl("about:blank");
		if (content_web.getParent() instanceof ViewGroup) {
			((ViewGroup) content_web.getParent()).removeView(content_web);
		}
		content_web.destroy();
	}

	/**
	 * Gson writes these two fields as the "title" and "content" keys that showArticle receives.
	 */
	public class InfoContent{
		public String title;
		public String content;
	}

}

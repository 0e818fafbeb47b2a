/*
 * Shows one article: a zooming header image above a scroll view whose content holds a date, a
 * category tag and a WebView that renders the text. onCreate loads a local HTML page into the
 * WebView and, at the same time, requests the article by its id. The article is then injected into
 * that page as a JSON argument to a JavaScript function. Either the page load or the response can
 * finish first, so pageLoaded and pendingArticle carry the state between them, and whichever
 * finishes second does the injection. Category colours tint the buttons, date, tag and share
 * panel, first from the launching intent and again from the response.
 */
package com.jalnorix.mengju.ui.info;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.gson.Gson;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.connector.SuperInfoConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.connector.response.InfoDetailResponse;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.ui.BaseActivity;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.ImageLoaderUtil;
import com.jalnorix.mengju.widget.SuperCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stops links tapped inside the article from navigating the WebView: any non-null URL is
	 * opened through UiUtils.openWebCenter instead, and true is returned.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				UiUtils.openWebCenter(context, url, false);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the local article page sets pageLoaded; other URLs finish without injecting
			// anything.
			if ("file:///android_asset/index.html".equals(url)) {
				pageLoaded = true;
				// A pending article means the response arrived before the page was ready, so it is
				// injected now, then cleared so it is never injected twice.
				if (pendingArticle != null) {
					view.loadUrl("javascript:showArticle(" + pendingArticle + ");");
					view.loadUrl("javascript:setlinkcolor(" + pendingColor + ");");
					pendingArticle = null;
				}
			}
		}

	}

	private SuperCircleImageView img_back;
	private SuperCircleImageView img_share;
	private TextView tv_type;
	private ShareView shareView;
	private String category;
	private View zoomView;

	private TextView tv_time;
	private WebView content_web;
	private View contentView;
	private SuperInfoConnector infoConn;
	/**
	 * Article id from the intent extra, or -1 when it is absent; it is passed as is to getDetail.
	 */
	private int id;
	private ImageView img;
	/**
	 * When true, leaving this screen also opens the home activity, both from the back button and
	 * from the back key.
	 */
	private boolean isTui;
	/**
	 * Set only by onPageFinished for the local page; setArticleContent reads it to choose between
	 * injecting now and storing for later.
	 */
	private boolean pageLoaded;
	/**
	 * JSON for showArticle, stored while the page is still loading. pendingColor is written along
	 * with it and is used only while this is non-null.
	 */
	private String pendingArticle;
	private String pendingColor;

	private PullToZoomScrollViewEx scrollView;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pull_to_zoom_scroll_view);
		id = getIntent().getIntExtra("id", -1);
		category = getIntent().getStringExtra("category");
		isTui = getIntent().getBooleanExtra("isTui", false);
		infoConn = new SuperInfoConnector(context);
		// The dialog is hidden in setArticleContent(), or when the detail request returns no data.
		showWaitDialog(R.string.loading_data);
		// initView has to run before loadUrl because it is what assigns content_web.
		initView();
		// The page load and the request in getData run at the same time and meet through
		// pageLoaded.
		content_web.loadUrl("file:///android_asset/index.html");
		getData();
	}

	private void initView() {
		loadViewForCode();
		// loadViewForCode runs first, since it inflates zoomView and contentView, which the
		// lookups below read from.
		initShareView();
		img_share = (SuperCircleImageView) $(R.id.img_share_bg);
		img_back = (SuperCircleImageView) $(R.id.img_back_bg);
		img = (ImageView) zoomView.findViewById(R.id.iv_zoom);
		tv_time = (TextView) contentView.findViewById(R.id.tv_time);
		tv_type = (TextView) contentView.findViewById(R.id.tv_type);
		img_share.setOnClickListener(this);
		img_back.setOnClickListener(this);
		// Colours from the intent's category tint the screen before the response arrives;
		// setArticleContent applies them again from the response.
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
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		int mScreenHeight = localDisplayMetrics.heightPixels;
		int mScreenWidth = localDisplayMetrics.widthPixels;
		// This runs after loadViewForCode, so the header ends up 260dp high, not the 16:9 height
		// set there.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(
				mScreenWidth, UiUtils.Dp2Px(260));
		scrollView.setHeaderLayoutParams(localObject);
	}

	/**
	 * 初始化分享view
	 */
	private void initShareView() {
		shareView = (ShareView) $(R.id.layout_shareView);
		shareView.init(getScreenHeight(), this);
		shareView.setBgColor(TagColorUtil.getBgColorType(context, category));
		// The share panel starts hidden and is shown only from onClick.
		shareView.dismissShare();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setAllViewColor(String category) {
		// With a null or empty category nothing changes, and the views keep their layout defaults.
		if (StringUtils.isNotEmpty(category)) {
			img_share.setPainColor(TagColorUtil.getColorType(context, category));
			img_back.setPainColor(TagColorUtil.getColorType(context, category));
			img_share.setAlpha(0.8f);
			img_back.setAlpha(0.8f);
			tv_time.setTextColor(TagColorUtil.getColorType(context, category));
			tv_type.setText(category);
			TagColorUtil.setType(tv_type, category);
		}
	}

	private void loadViewForCode() {
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		zoomView = LayoutInflater.from(this).inflate(
				R.layout.profile_zoom_view, null, false);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_info_detail, null, false);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// init header height
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		int mScreenHeight = localDisplayMetrics.heightPixels;
		int mScreenWidth = localDisplayMetrics.widthPixels;
		// Gives a 16:9 header: on a screen 1080 pixels wide, 9 * 1080 / 16 = 607.5, cast down to
		// 607.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(localObject);
	}

	private void getData() {
		infoConn.getDetail(id,
				new GetCacheDataLaterConnectionCallback<InfoDetailResponse>() {
					@Override
					public void result(InfoDetailResponse response,
							boolean isCacheData) {
						// isCacheData is not checked, so every call to result is handled the same
						// way.
						if (response != null && response.data != null) {
							// time is in seconds and is multiplied by 1000L to give the
							// milliseconds that Date expects.
							tv_time.setText(dateformat
									.format(new Date(response.data.time * 1000L)));
							setArticleContent(response);
						} else {
							// Without data, today's date is shown and the dialog is closed here,
							// since setArticleContent is never reached.
							tv_time.setText(dateformat
									.format(System.currentTimeMillis()));
							hideWaitDialog();
						}
					}
				});

	}

	/**
	 * 加载文章内容web
	 * 
	 * @param response
	 */
	private void setArticleContent(InfoDetailResponse response) {
		ImageLoaderUtil.setImage(img, response.data.coverImage,
				R.drawable.ic_launcher);// 顶部图片
		setAllViewColor(response.data.category);// 设置整体颜色
		shareView.setBgColor(TagColorUtil.getBgColorType(context,
				response.data.category));
		shareView.setShareInfo(response.data.title,
				response.data.share_url, response.data.coverImage);
		// 传入html文件 设置文章内容
		InfoContent iContent = new InfoContent();
		iContent.title = response.data.title;
		iContent.content = "<div>" + response.data.content + "</div>";
		Gson gson = new Gson();
		// Gson turns the two public fields into a JSON object. That object is also a valid
		// JavaScript object literal, so it can be passed straight to showArticle.
		String jsonString = gson.toJson(iContent);
		// The single quotes make the colour a JavaScript string literal inside the setlinkcolor
		// call.
		String color = "'"
				+ TagColorUtil.getColorByType(context, response.data.category)
				+ "'";
		// Until the local page has finished loading, showArticle may not exist yet, so the strings
		// are stored for onPageFinished.
		if (pageLoaded) {
			content_web.loadUrl("javascript:showArticle(" + jsonString + ");");
			content_web.loadUrl("javascript:setlinkcolor(" + color + ");");
		} else {
			pendingArticle = jsonString;
			pendingColor = color;
		}
		// Reached in both branches, so the dialog closes even when injection is still waiting on
		// the page.
		hideWaitDialog();
	}

	/**
	 * Shape of the object given to showArticle; its field names become the JSON keys.
	 */
	public class InfoContent {
		public String title;
		public String content;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_bg:// 返回
			// Opens the home activity first when launched with isTui, then closes this screen in
			// either case.
			if (isTui) {
				UiUtils.gotoHomeActivity(InfoDetailActivity.this);
			}
			finish();
			break;
		case R.id.layout_share_content:
			shareView.dismissShare();
			break;
		case R.id.img_share_bg:// 分享
			shareView.showShare();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the key-down event is handled; other key actions go straight to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// A visible share panel takes the back key: the panel is dismissed and the event
				// consumed, so the activity stays open.
				if (shareView.isVisible()) {
					shareView.dismissShare();
					return true;
				} else {
					if (!isTui) {
						return super.onKeyDown(keyCode, event);
					} else {
						// After opening home, control falls through to super.onKeyDown, so the
						// usual back handling still runs.
						UiUtils.gotoHomeActivity(InfoDetailActivity.this);
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is blanked and detached before destroy, because destroy is meant to be
		// called only after the view has left the view hierarchy.
		content_web.loadUrl("about:blank");
		if (content_web.getParent() instanceof ViewGroup) {
			((ViewGroup) content_web.getParent()).removeView(content_web);
		}
		content_web.destroy();
	}

}

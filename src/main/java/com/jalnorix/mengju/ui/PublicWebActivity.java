package com.jalnorix.mengju.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PublicWebActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * These two negative values are the only ones LoadPage maps to a URL source.
	 */
	public static final int URL_REDIRECT = -1;//链接跳转
	public static final int URL_ASSET = -2;//asset资源访问
	
	public static final int URL_CENTER = 0;//用户中心
	public static final int URL_ASK = 1;//提问
	public static final int URL_TUCAO = 2;//吐槽
	
	
	public static final String BroadCast_RedirectUrl = "tq.redirect_url";
	int url_type;
	String redirect_url = "";
	String asset_url = "";

	RelativeLayout webloadview;
	WebView webview;
	Context context;
	String gameId = "";
	private String tagName;
	ImageView btnBack;
	TextView tvTitle;
	private TextView tv_exit;
	private TextView webcenter_head_title;
	
	WebViewRedirectReceiver webViewRedirectReceiver;

	private String theLarge;
	private String theThumbnail;
	/**
	 * Computed once when the class loads, from the external storage root plus
	 * Config.APP_SHARE_PATH.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ Config.APP_SHARE_PATH + "/";
	private File imgFile;
	private boolean isTui;

	MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_web);

		context = this;
		
		webViewRedirectReceiver = new WebViewRedirectReceiver();
		// From API 33 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED limits
		// it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(webViewRedirectReceiver, new IntentFilter(BroadCast_RedirectUrl), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(webViewRedirectReceiver, new IntentFilter(BroadCast_RedirectUrl));
		}

		// Defaults to -1, which equals URL_REDIRECT, so an intent without url_type loads
		// redirect_url.
		url_type = getIntent().getIntExtra("url_type", -1);
		redirect_url = getIntent().getStringExtra("redirect_url");
		asset_url = getIntent().getStringExtra("asset_url");
		tagName = getIntent().getStringExtra("tagName");
		isTui = getIntent().getBooleanExtra("isTui", false);
		webloadview = (RelativeLayout) findViewById(R.id.loadview);
		
		btnBack = (ImageView) findViewById(R.id.webcenter_head_back);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		
		btnBack.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		InitWebView();
		LoadPage();
	}

	/**
	 * 初始webview
	 */
	private void InitWebView() {

		webview = (WebView) findViewById(R.id.center_webcenter_webview);
		WebSettings wSet = webview.getSettings();
		// JavaScript stays on; the generated error page's onclick handlers need it.
		wSet.setJavaScriptEnabled(true);
		wSet.setBlockNetworkImage(false);
		wSet.setLoadsImagesAutomatically(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setUseWideViewPort(true);
		wSet.setJavaScriptCanOpenWindowsAutomatically(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setUserAgentString(AppConstants.USER_AGENT);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 处理 tq:// 协议
				if (url.contains("tq://close")) {// 关闭页面
					finish();
					return true;
				}
				// All other URLs get the default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 对地址中的引号和尖括号转义，避免破坏生成的页面
				String safeUrl = failingUrl == null ? null : failingUrl.replace("'", "%27").replace("<", "%3C").replace(">", "%3E");
				String errorHtml = "<html><script>function back(){location.href='tq://close'} function reload(){location.href='" + safeUrl + "';}</script><body><h2>页面加载出错啦！</h2><a href='" + safeUrl + "' onclick='reload();'>重试</a>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href='tq://close' onclick='back();'>返回</a></body></html>";
				// Loading from inside onReceivedError replaces the failed page in the same
				// WebView.
				webview.loadDataWithBaseURL("www.site.example", errorHtml,"text/html", "utf-8", null);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The overlay shown here is hidden again in onPageFinished, and that also happens
				// for the generated error page.
				webloadview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webloadview.setVisibility(View.GONE);
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
				// Downloads are not handled in the app; the URL goes to UiUtils.openBrowser.
				UiUtils.openBrowser(context, url);
			}
		});
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Requests focus on press and release when the WebView does not have it;
					// returning false leaves the event to the WebView's own handling.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

	}

	private void LoadPage() {
		// doInBackground does no work and returns null, so the URL is picked and loaded in
		// onPostExecute on the main thread once the task completes.
		new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected byte[] doInBackground(Void... v) {
				return null;
			}

			@Override
			protected void onPostExecute(byte[] buffer) {

				String url = "";
				// Type -2 loads asset_url and -1 loads redirect_url; any other value leaves url as
				// the empty string.
				switch (url_type) {
				case URL_ASSET:
					url = asset_url;
					break;
				case URL_REDIRECT:
					url = redirect_url;
					break;
				}
				webview.loadUrl(url);
			}
		}.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks WebView history first and finishes only when there is none; the exit label
		// appears after a step back so the user can leave directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				tv_exit.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			// Any player is stopped and released on each back press, whether the page went back or
			// the activity finished.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the current page with minimal markup before the receiver is unregistered.
		webview.loadData("<a></a>", "text/html", "utf-8");
		if (webViewRedirectReceiver != null) {
			unregisterReceiver(webViewRedirectReceiver);
		}
	}

	private void playaudio(String url) {
		if (url != "" && url != null) {
			if (url.contains("http://") && url.contains(".mp3")) {
				try {
					Uri uri = Uri.parse(url);
					if (player != null) {
						player.stop();
						player.release();
						player = null;
					}
					player = MediaPlayer.create(getBaseContext(), uri);
					player.setVolume(0.9f, 0.9f);
					player.prepare();
					player.start();
				} catch (Exception e) {
				}
			} else if (url.contains(".mp3")) {
				try {
					String s = url.replace("file:///android_asset/", "");
					AssetFileDescriptor afd = getAssets().openFd(s);
					if (player != null) {
						player.stop();
						player.release();
						player = null;
					}
					player = new MediaPlayer();
					player.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					player.setVolume(0.9f, 0.9f);
					player.prepare();
					player.start();

				} catch (Exception e) {
					// 异常直接catch住不做任何处理
				}
			}
		}
	}

	public void imageChooseItem() {
		CharSequence[] items = { "手机相册", "手机拍照" };
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片")
				.setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (item == 0) {// 手机相册
							// Item 0 opens a gallery picker limited to images, with request code
							// 0.
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent,
									"选择图片"), 0);
						} else if (item == 1) {// 手机拍照
							// The camera branch needs mounted external storage; it creates the
							// directory on demand and names the file temp_ plus a 14-digit
							// yyyyMMddHHmmss timestamp and .jpg.
							String savePath = FILE_SAVEPATH;
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								String timeStamp = dateFormat
										.format(new Date());
								/**选择拍照*/
								String fileName = "temp_" + timeStamp
										+ ".jpg";
								File out = new File(savePath, fileName);
								Uri uri = Uri.fromFile(out);
								// The full path is kept in theLarge while the camera writes to the
								// same file through EXTRA_OUTPUT, with request code 1.
								theLarge = savePath + fileName;// 获取图片的路径：
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, 1);
							} else {
								// Without mounted storage no camera intent is started; only a
								// toast is shown.
								UiUtils.toast(context, "无法保存图片，请检查SD卡是否挂载");
							}
						}
					}
				}).create();
		imageDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	/**
	 * Loads the redirect_url extra of each tq.redirect_url broadcast into the current WebView,
	 * replacing the page on screen.
	 */
	public class WebViewRedirectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String url=intent.getStringExtra("redirect_url");
			webview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// The header back button follows the same history rule as the back key, while tv_exit
		// closes the activity at once.
		switch(v.getId()){
		case R.id.webcenter_head_back:
			if (webview.canGoBack()) {
				webview.goBack();
				tv_exit.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.tv_exit:
			finish();
			break;
		}
		
	}

}

/*
 * Share bar whose WeChat, Moments and Sina icons slide in one after another and send the stored
 * share data when tapped. The host calls init with the screen height and a background click
 * listener, then a setShareInfo overload, then showShare. A tap on an icon passes the stored
 * fields to ShareUtils.ChwShare and hides the bar. Showing and hiding share one Handler and index
 * i, so each cancels steps still queued by the other.
 */
package com.jalnorix.mengju.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareView extends RelativeLayout implements View.OnClickListener{

	private Activity context;
	private RelativeLayout layout_share ;
	private ImageView img_wx,img_circle,img_sina;

	private int mScreenHeight;
	private String url;
	private String title;
	private String imgUrl;
	private Bitmap islocalFile;
	private boolean isSingle = false;//设置是否只分享图片

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be inflated with an Activity context, since the cast fails for any other Context.
		this.context = (Activity) context;
		inflate(context, R.layout.super_share_content, this);
		initView();
	}


	public void initView(){
		layout_share = (RelativeLayout) findViewById(R.id.layout_share_content);
		img_wx = (ImageView) layout_share.findViewById(R.id.share_wx);
		img_sina = (ImageView) layout_share.findViewById(R.id.share_sina);
		img_circle = (ImageView) layout_share.findViewById(R.id.share_circle);
		img_wx.setOnClickListener(this);
		img_sina.setOnClickListener(this);
		img_circle.setOnClickListener(this);

		imgs = new ImageView[]{img_wx,img_circle,img_sina};
		// Starts hidden; mScreenHeight is still 0 here, so the icons are parked at y 0 until init
		// runs.
		dismissShare();
	}

	public void init(int screenHeight,View.OnClickListener clickListener){
		mScreenHeight = screenHeight;
		setClickListener(clickListener);
	}

	private void setClickListener(OnClickListener clickListener){
		layout_share.setOnClickListener(clickListener);
	}


	public void showShare(){
		handler.removeCallbacksAndMessages(null);
		i = 0;
		layout_share.setVisibility(View.VISIBLE);
		show(UiUtils.Dp2Px(240));
	}

	public void setShareInfo(String content ,String url ,String imgUrl,boolean isSingle){
		this.title = content;
		this.url = url;
		this.imgUrl = imgUrl;
		this.isSingle = isSingle;

	}
	public void setShareInfo(String content ,String url ,String imgUrl){
		this.title = content;
		this.url = url;
		this.imgUrl = imgUrl;
		this.isSingle = false;
	}

	/**
	 * Sets url to "", which makes ShareUtils build image-only WeChat content.
	 */
	public void setShareInfo(String content ,String imgUrl,Bitmap isHaveLocal,boolean isSingle){
		this.title = content;
		this.imgUrl = imgUrl;
		this.url = "";
		islocalFile = isHaveLocal;
		this.isSingle = isSingle;
	}


	private ImageView[] imgs ;
	int i = 0;
	/**
	 * Field initializers run before the constructor body, so the handler exists when initView
	 * calls dismissShare.
	 */
	private final Handler handler = new Handler();
	// 依次移动三个分享图标到高度h，每个间隔50ms
	private void show(final int h) {
		if (i >= 3) {
			i = 0;
			return;
		}
		// Each icon moves over 150ms and the next starts 50ms later, so they start at 0, 50 and
		// 100ms and the last ends at 250ms.
		ViewPropertyAnimator.animate(imgs[i]).setDuration(150).y(h);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				i++;
				show(h);
			}
		}, 50);


	}


	/**
	 * 设置背景色
	 * @param color
	 */
	public void setBgColor(int color){
		layout_share.setBackgroundColor(color);
	}

	public boolean isVisible(){
		return layout_share.isShown();
	}

	//隐藏分享view
	public void dismissShare() {
		handler.removeCallbacksAndMessages(null);
		i = 0;
		// Sends the icons 50dp above the top; the 250ms delay below matches the time the staggered
		// slide needs.
		show(-UiUtils.Dp2Px(50));
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				layout_share.setVisibility(View.GONE);
				// Parks the icons at the bottom edge so the next showShare slides them up from
				// there.
				ViewPropertyAnimator.animate(img_wx).setDuration(10).y(mScreenHeight);
				ViewPropertyAnimator.animate(img_circle).setDuration(10).y(mScreenHeight);
				ViewPropertyAnimator.animate(img_sina).setDuration(10).y(mScreenHeight);
			}
		}, 250);

	}

	@Override
	public void onClick(View v) {
		// An empty title means no share data has been set yet, so nothing is sent.
		if(StringUtils.isEmpty(title)){
			UiUtils.toast(context, "拉取数据中，请稍后！");
		}else{
			switch (v.getId()) {
				case R.id.share_wx:
					ShareUtils.ChwShare(SHARE_MEDIA.WEIXIN, context,title, url,imgUrl,islocalFile,isSingle);
					dismissShare();
					break;
				case R.id.share_circle:
					ShareUtils.ChwShare(SHARE_MEDIA.WEIXIN_CIRCLE, context,title, url,imgUrl,islocalFile,isSingle);
					dismissShare();
					break;
				case R.id.share_sina:
					ShareUtils.ChwShare(SHARE_MEDIA.SINA, context,title, url,imgUrl,islocalFile,isSingle);
					dismissShare();
					break;
			}
		
		}
	}

}

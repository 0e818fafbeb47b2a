/*
 * Overlays a loading view on an Activity's decor view and hides it again when dismissed or after a
 * timeout. The view is inflated and attached, hidden, at construction. Each show call stores its
 * tips, unlocks the screen, restarts the timeout and makes the view visible. When the timeout
 * fires while the view is still showing, the listener is called, an optional toast is shown, and
 * dismiss runs. Setters return this so calls can be chained before show.
 */
package com.jalnorix.mengju.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorix.mengju.R;

public class Loading {

	private String loadingTip;
	private String overtimeTip;
	/**
	 * In milliseconds, because it is passed directly to Handler.postDelayed; the default is 30 s.
	 */
	private int overtime = 30000;// 默认超时时间

	private View view;
	private TextView tv_msg;// 加载中文字提示

	/**
	 * Read by the timeout runnable so that a timeout arriving after dismiss does nothing.
	 */
	private boolean isShow = false;// 记录loading是否显示
	private Activity activity;

	public Loading(Activity context) {
		this.activity = context;
		// The overlay is created here, so constructing a Loading already adds a hidden view to the
		// Activity window.
		initView();
	}

	public Loading(Activity context, int overtime) {
		this(context);
		setOvertime(overtime);
	}

	public Loading setOvertime(int overtime) {
		this.overtime = overtime;
		return this;
	}

	/**
	 * @param onOvertimeListener
	 *            超时回调监听，可以为null
	 */
	public Loading setOnOvertimeListener(OnOvertimeListener onOvertimeListener) {
		this.onOvertimeListener = onOvertimeListener;
		return this;
	}

	/**
	 * @param overtimeTip
	 *            Toast的文字提示。可以为null
	 */
	public Loading setOverTimeToastTip(String overtimeTip) {
		this.overtimeTip = overtimeTip;
		return this;
	}

	public Loading setLoadingTip(String loadingTip) {
		this.loadingTip = loadingTip;
		return this;
	}

	/**
	 * 锁定屏幕
	 */
	public Loading lock() {
		if (view != null) {
			// A clickable overlay consumes taps, so views beneath it stop receiving clicks.
			view.setClickable(true);
		}
		return this;
	}

	/**
	 * 解除锁定屏幕
	 */
	public Loading lockLift() {
		if (view != null) {
			view.setClickable(false);
		}
		return this;
	}

	/**
	 * 显示Loading，一切用上次的配置；等同调用show(loadingTip,OvertimeTip);
	 */
	public Loading show() {
		return show(loadingTip, overtimeTip);
	}

	/**
	 * 显示Loading，超时提示用上次的配置；等同调用show(tip,OvertimeTip);
	 *
	 * @param loadingTip
	 */
	public Loading show(String loadingTip) {
		return show(loadingTip, overtimeTip);
	}

	public Loading show(String loadingTip, String overtimeTip) {
		// 记录提示文字
		setLoadingTip(loadingTip);
		setOverTimeToastTip(overtimeTip);

		if (view != null) {
			// show always unlocks first, so lock must be called after show for the screen to stay
			// blocked.
			lockLift();
			// Each show cancels any pending timeout and starts a full new one.
			detectionOvertime(activity);
			view.setVisibility(View.VISIBLE);
			isShow = true;

			// 进行loadingTip配置，并显示
			if (loadingTip == null || loadingTip.equals("")) {
				// An empty or null tip hides the message line instead of showing a blank TextView.
				tv_msg.setVisibility(View.GONE);
				tv_msg.setText("");
			} else {
				tv_msg.setVisibility(View.VISIBLE);
				tv_msg.setText(loadingTip);
			}
		}

		return this;
	}

	public void dismiss() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		if (overHandler != null) {
			// The Handler is dropped, so the next show creates a fresh one.
			overHandler.removeCallbacks(runnable);
			overHandler = null;
		}
		isShow = false;
	}

	public void destroy() {
		dismiss();
		// After destroy, show, lock and lockLift skip their view work; the inflated view itself is
		// not removed from the window.
		view = null;
	}

	private void initView() {
		view = View.inflate(activity, R.layout.loading_dialog2, null);
		tv_msg = (TextView) view.findViewById(R.id.loading_tv_msg);

		// 添加到上下文的最外层
		FrameLayout parent = (FrameLayout) activity.getWindow()
				.getDecorView();
		// This cast requires the Activity's decor view to be a FrameLayout.
		parent.addView(view);

		view.setVisibility(View.GONE);
	}

	/**
	 * 再次调用时重置超时时间
	 */
	private void detectionOvertime(Activity activity) {
		if (overHandler != null) {
			overHandler.removeCallbacks(runnable);
			overHandler.postDelayed(runnable, overtime);
		} else {
			// new Handler() binds to the calling thread's Looper, so the first show must run on a
			// thread that has one, normally the UI thread.
			overHandler = new android.os.Handler();
			overHandler.postDelayed(runnable, overtime);
		}
	}

	// 超时监听

	public interface OnOvertimeListener {
		public void overtime();
	}

	private OnOvertimeListener onOvertimeListener;
	private Handler overHandler;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Skips everything if dismiss already ran or destroy cleared the view.
			if (isShow && view != null) {
				// 超时回调
				if (onOvertimeListener != null) {
					onOvertimeListener.overtime();
				}
				// 超时提示
				if (overtimeTip != null && !overtimeTip.equals("")
						&& view.isShown()) {
					Toast.makeText(activity, overtimeTip, Toast.LENGTH_SHORT)
							.show();
				}
				// 关闭加载
				dismiss();
			}
		}
	};
}

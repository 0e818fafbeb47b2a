/*
 * Builds the endlessly cycling banner header for a list and auto-advances it, using the banner
 * data that BaseHolder's getData() supplies. initView constructs the view tree once, and
 * refreshView later sizes the indicator and jumps to a large starting page. MyPagerAdapter reports
 * Integer.MAX_VALUE pages and maps each page position onto a real banner with position % size.
 * AutoPlayRunnable advances one page every 5000 ms. Touch handlers on the pager and on each image
 * stop it while a finger is down and restart it on release.
 */
package com.jalnorix.mengju.input;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.connector.response.BannerResponse;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.IndicatorView;
import com.jalnorix.mengju.widget.xlistview.ZrcAbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView轮播图头布局
 */
public class HomePictureHolder extends BaseHolder<List<BannerResponse.BannerInfo>>implements ViewPager.OnPageChangeListener{

	/**
	 * Created once in initView; refreshView, onPageSelected and the auto-play runnable all move or
	 * read it.
	 */
	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	
	/**
	 * Shared by the pager touch listener, each page image's touch listener and refreshView, so
	 * every start/stop goes through one flag.
	 */
	private AutoPlayRunnable mAutoPlayRunnable;

	private IndicatorView mIndicator;
	private TextView titleTv;
	private RelativeLayout mHeader;
	private RelativeLayout mBotter;

	@SuppressLint("ResourceAsColor")
	@Override
	protected View initView() {
		mHeader = new RelativeLayout(MyApplication.getContext());
		mBotter = new RelativeLayout(MyApplication.getContext());
		// The header height is one fifth of the screen width, matching the 5.0 aspect ratio set on
		// each image; for example, a width of 1080 gives 216 px.
		float sWidth = StringUtils.getScreenWidth()/5.0f;
		ZrcAbsListView.LayoutParams params = new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) sWidth);
		mHeader.setLayoutParams(params);
		mViewPager = new ViewPager(MyApplication.getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mViewPager.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.getDimens(R.dimen.space_35));
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBotter.setLayoutParams(layoutParams1);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator = new IndicatorView(MyApplication.getContext());
		titleTv = new TextView(MyApplication.getContext());
		titleTv.setTextSize(16);
		titleTv.setLines(1);
		titleTv.setTextColor(MyApplication.getContext().getResources().getColor(R.color.white));
		mIndicator.setInterval(20);//点之间的距离
		// The id lets title_params place the title with RelativeLayout.ABOVE, 1, directly over the
		// indicator dots.
		mIndicator.setId(1);
		mIndicator.setIndicatorDrawable(UiUtils.getDrawable(R.drawable.selector_indicator));
		RelativeLayout.LayoutParams indicator_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		indicator_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicator_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicator_params.setMargins(20, 0, 20, 10);
		mIndicator.setLayoutParams(indicator_params);
		mIndicator.setSelection(0);
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		title_params.addRule(RelativeLayout.ABOVE, 1);
		title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleTv.setLayoutParams(title_params);
		mViewPager.setOnPageChangeListener(this);
		mBotter.addView(mIndicator);
		mBotter.addView(titleTv);
		mBotter.setBackgroundResource(R.drawable.title_bg);
		mHeader.addView(mViewPager);
		mHeader.addView(mBotter);
		mAutoPlayRunnable = new AutoPlayRunnable();
		mViewPager.setOnTouchListener(new View.OnTouchListener() {//用户滑动后，停止更新，5秒后重新启动

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any action other than ACTION_UP, including ACTION_DOWN and ACTION_MOVE, pauses
				// auto-play. Returning false leaves the event to the ViewPager so swiping still
				// works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					mAutoPlayRunnable.start();
					break;

				default:
					mAutoPlayRunnable.stop();
					break;
				}
				return false;
			}
		});
		return mHeader;
	}

	@Override
	public void refreshView() {

		// Reads getData() with no null or empty check.
		List<BannerResponse.BannerInfo> datas = getData();
		mIndicator.setCount(datas.size());

		// 初始化数据
		mViewPager.setCurrentItem(datas.size() * 1000, false);// 传递极大的偏移量, 使ViewPager可以向左拖动, 来达到欺骗用户的目的;

		// 在设置完轮播图条目后再开启自动轮播;
		mAutoPlayRunnable.start();
		// getCount is constant, so this only makes the pager rebuild its visible pages with the
		// new data.
		mPagerAdapter.notifyDataSetChanged();
	}

	private class AutoPlayRunnable implements Runnable {

		/**
		 * Delay in milliseconds between automatic page advances, used for both the first post and
		 * every repost.
		 */
		private int AUTO_PLAY_INTERVAL = 5000;
		private boolean mShouldAutoPlay = false;

		/**
		 * The flag makes repeated calls harmless. The removeCallbacks before postDelayed
		 * guarantees that at most one pending post of this runnable exists.
		 */
		public void start() {
			if (!mShouldAutoPlay) {
				mShouldAutoPlay = true;

				UiUtils.removeCallbacks(this);
				UiUtils.postDelayed(this, AUTO_PLAY_INTERVAL);
			}
		}

		/**
		 * Clears both the flag and any pending post, so an already queued run cannot fire.
		 */
		public void stop() {
			if (mShouldAutoPlay) {
				UiUtils.removeCallbacks(this);
				mShouldAutoPlay = false;
			}
		}

		@Override
		public void run() {
			// A run that is still queued after stop sees the flag false and does nothing.
			if (mShouldAutoPlay) {
				UiUtils.removeCallbacks(this);

				// 自动轮播
				int position = mViewPager.getCurrentItem();
				// Moves one page forward with animation. Because of the huge page count the
				// carousel wraps visually without ever reaching an end.
				mViewPager.setCurrentItem(position + 1, true);

				UiUtils.postDelayed(this, AUTO_PLAY_INTERVAL);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Converts the virtual page to a banner index for the dots; for example, page 3001 with 3
	 * banners selects dot 1.
	 */
	@Override
	public void onPageSelected(int position) {
		mIndicator.setSelection(position % getData().size());
	}
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * Holds views removed in destroyItem so instantiateItem can reuse them instead of
		 * allocating new ones.
		 */
		List<SimpleDraweeView> mViewCache = new ArrayList<SimpleDraweeView>();

		@Override
		public int getCount() {
			// The page count is effectively unbounded so the carousel can scroll forever; real
			// content comes from position % size.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof SimpleDraweeView) {
				SimpleDraweeView imageView = (SimpleDraweeView) object;
				container.removeView(imageView);
				mViewCache.add(imageView);
			}
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SimpleDraweeView imageView;
			// A reused view gets fresh touch and click listeners below, so it never keeps a
			// previous page's index.
			if (mViewCache.size() > 0) {
				imageView = mViewCache.remove(0);
			} else {
				imageView = new SimpleDraweeView(UiUtils.getContext());

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				imageView.setPadding(16, 16, 16, 6);
			}

			// final so the click listener captures the banner index for this page; position 3002
			// with 3 banners gives index 2.
			final int index = position % getData().size();
			String url = getData().get(index).coverImage;

            imageView.setAspectRatio(5.0f);//宽高比
            FrescoHelper.displayImageview(imageView, url, true, 10);
			imageView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pauses auto-play while the image is pressed and resumes it on release or
					// cancel. Returning false lets the click listener still fire.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mAutoPlayRunnable.stop();
					}else if (event.getAction() == MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL) {
						mAutoPlayRunnable.start();
					}
					return false;
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(getData().get(index).type, getData().get(index).attr);
				}
			});

			container.addView(imageView, 0);
			return imageView;
		}

		/**
		 * attr is passed to a web view for types 1 and 2. For types 3 and 4 it must be a decimal
		 * integer, or parseInt throws NumberFormatException. Unknown types do nothing.
		 */
		protected void handleClick(int type, String attr) {
			switch (type) {
			case 1://外链
				UiUtils.openWebCenter2Banner(UiUtils.getContext(), attr, false);
				break;
				
			case 2:
				UiUtils.openWebCenter2Banner(UiUtils.getContext(), attr, false);
				break;
			case 3:
				UiUtils.showNewsDetail2Banner(UiUtils.getContext(),Integer.parseInt(attr));
				break;
				
			case 4://活动详情
				UiUtils.showEventDetail2Banner(UiUtils.getContext(), 1, Integer.parseInt(attr),0);
				break;

			default:
				break;
			}
		}
	}

}

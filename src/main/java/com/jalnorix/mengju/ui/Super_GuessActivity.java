/*
 * Runs a picture-guessing quiz: items fetched through Super_GetGuessConnector are shuffled, and
 * each one's image is shown greyed out with its four options in random order on the buttons. A
 * correct tap restores the colour image and shows the next-item text, while a wrong tap locks the
 * buttons and asks the connector for the remaining chances. That chance count (reduce) decides
 * whether getAgain reshuffles and restarts at the first item or ends the quiz through guessFail.
 * Reaching index 5 counts as finishing: the login user's pass count is bumped and
 * ImageListActivity is opened.
 */
package com.jalnorix.mengju.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.connector.Super_GetGuessConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.GuessDataInfo;
import com.jalnorix.mengju.entity.GuessInfo;
import com.jalnorix.mengju.entity.ImageInfo;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Super_GuessActivity extends BaseActivity implements android.view.View.OnClickListener {
	private LinkedList<GuessDataInfo> dataList = new LinkedList<GuessDataInfo>();
	/**
	 * Full-colour bitmap of the current item; the view shows a grey copy until a correct answer.
	 * It is reset to null per item, so it stays null until loading completes.
	 */
	private Bitmap currentImg;
	private BroadcastReceiver destoryRecicer;
	public ImageView guess_img;
	public TextView guess_txt;
	public Button guess_a, guess_b, guess_c, guess_d;
	public LinearLayout guess_again;
	public TextView tv_title;
	/**
	 * Remaining chances; it starts at 3 but is overwritten by the chance value the connector
	 * reports after a wrong answer.
	 */
	private int reduce = 3;
	/**
	 * Index into dataList of the item on screen; it is reset to 0 on each retry.
	 */
	private int curr = 0;
	private EmptyLayout mEmptyLayout;
	private LinearLayout layout_progress;
	private TextView tv_chance;
	private Button guess_back;

	private Super_GetGuessConnector getGuessConnector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess_activity);
		getGuessConnector = new Super_GetGuessConnector(this);
		// Views are bound before InitData because the request callback writes to mEmptyLayout, the
		// buttons and the title.
		InitView();
		InitReciver();
		InitData();
	}

	private void InitReciver() {
		// Any broadcast with the APP_DESTORY_GUESS action closes this screen; the receiver is
		// released in onDestroy.
		destoryRecicer = UiUtils.registerReceiver(context, new BroadcastReceiverCallback() {
			@Override
			public void receiver(Context context, Intent intent) {
				finish();
			}
		}, Config.APP_DESTORY_GUESS);
	}

	private void InitView() {
		guess_back = $(R.id.guess_back);
		guess_back.setOnClickListener(this);

		guess_img = $(R.id.guess_img);
		guess_txt = $(R.id.guess_txt);
		tv_title = $(R.id.textfaq);
		guess_again = $(R.id.guess_again);
		layout_progress = $(R.id.layout_progress);
		mEmptyLayout = $(R.id.emptyLayout);
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty layout re-runs the initial request.
				InitData();
			}
		});
		tv_chance = (TextView) findViewById(R.id.tv_chance);
		guess_a = $(R.id.guess_a);
		guess_b = $(R.id.guess_b);
		guess_c = $(R.id.guess_c);
		guess_d = $(R.id.guess_d);
		guess_txt.setOnClickListener(this);
		guess_again.setOnClickListener(this);
		guess_a.setOnClickListener(this);
		guess_b.setOnClickListener(this);
		guess_c.setOnClickListener(this);
		guess_d.setOnClickListener(this);

	}

	private void InitData() {
		// Sets the empty layout state before the request; guesscallback sets it again for each
		// outcome.
		mEmptyLayout.setErrorType(2);
		getGuessConnector.getGuessDefault(guesscallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guess_back:
			finish();
			break;
		case R.id.guess_txt:// 下一条
			// The post-increment compares the old index, then passes the new one; for example,
			// with curr 2 and five items, 2 < 5 holds, curr becomes 3 and next(3) runs.
			if (curr++ < dataList.size()) {
				next(curr);
			}
			guess_txt.setVisibility(View.GONE);
			break;
		case R.id.guess_again:
			guess_a.setEnabled(true);
			guess_b.setEnabled(true);
			guess_c.setEnabled(true);
			guess_d.setEnabled(true);
			// The buttons are re-enabled first; getAgain disables them again when no chances
			// remain.
			getAgain();
			break;
		case R.id.guess_a:
		case R.id.guess_b:
		case R.id.guess_c:
		case R.id.guess_d:
			try {
				// Once curr is past the end of the list, get throws, and the catch below shows the
				// all-correct toast.
				GuessDataInfo info = dataList.get(curr);
				// The trimmed button text must equal the item's answer exactly.
				if (info.answer.equals(((TextView) v).getText().toString().trim())) {
					UiUtils.toast(this, "恭喜你猜对");
					// If the colour bitmap has not finished loading, the thumbnail URL is
					// displayed directly instead.
					if (currentImg != null) {

						guess_img.setImageBitmap(currentImg);// 答对，显示答对的图片
					} else
						ImageLoader.getInstance().displayImage(
								UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, info.getImage()), guess_img);
					guess_txt.setVisibility(View.VISIBLE);
				} else if (!info.answer.equals(((TextView) v).getText().toString().trim())) {
					UiUtils.toast(this, "亲，不对哦");
					guess_a.setEnabled(false);
					guess_b.setEnabled(false);
					guess_c.setEnabled(false);
					guess_d.setEnabled(false);
					// The reported chance count replaces reduce, and the retry row becomes visible
					// so getAgain can act on it.
					getGuessConnector.getGuessRightDefault(0,new GetCacheDataLaterConnectionCallback<ImageInfo>() {
						
						@Override
						public void result(ImageInfo response, boolean isCache) {
							reduce = response.chance;
							if (reduce == 0) {
								tv_chance.setText("答错啦，没有机会，请明天继续(｡･∀･)ﾉ");
							} else {
								tv_chance.setText("答错啦，还有" + reduce + "次机会，请再来(｡･∀･)ﾉ");
							}
							guess_again.setVisibility(View.VISIBLE);
							guess_txt.setVisibility(View.GONE);
						}
					});
				}
			} catch (IndexOutOfBoundsException e) {
				System.out.println("IndexOutOfBoundsException");
				UiUtils.toast(context, "你已全部答对");
			}
			break;
		}
	}

	private void next(int index) {
		// The title is set before the branch, so index 5 also shows level 6.
		tv_title.setText("猜图-第" + (index + 1) + "关");
		// Index 5 is handled as quiz completion, whatever the list size.
		if (index == 5) {
			MyApplication application = MyApplication.getInstance();
			String guess_pass = application.getLoginUser().getGuess_pass();
			if (guess_pass != null) {
				// The stored pass count is a string; for example, "3" is saved back as "4".
				int pass = Integer.parseInt(guess_pass);
				pass = pass + 1;
				application.updateGuess(pass + "");
			}
			
			
			UiUtils.toast(context, "恭喜你全部猜对");
			guessSuccess();
		} else if (index < dataList.size()) {
			final GuessDataInfo info = dataList.get(index);
			currentImg = null;
			// loadImage only fetches the bitmap; the listener shows a grey copy and keeps the
			// original for a correct answer.
			ImageLoader.getInstance().loadImage(
					UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, info.getImage()),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							layout_progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							layout_progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							UiUtils.log("图片加载完毕");
							currentImg = loadedImage;
							guess_img.setImageBitmap(UiUtils.grey(loadedImage));
							layout_progress.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							layout_progress.setVisibility(View.GONE);
						}
					});
			// The options are assigned right away and do not wait for the image.
			randomAnswer(info);
		}
	}

	private void guessSuccess() {
		AppConstants.IsGuess_Success = true;
		// The success flag is kept both in memory and in shared preferences.
		SharedPreferencesUtils.saveBoolean(context, "IsGuess_Success", true);
		Intent intent = new Intent(this, ImageListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("key", "guess_right");
		bundle.putBoolean("is_guess_sucess", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void randomList() {
		List<GuessDataInfo> listInfo = new ArrayList<GuessDataInfo>();
		listInfo.addAll(dataList);
		dataList.clear();
		List<String> randomIndex = new LinkedList<String>();
		int i = 0;
		// Draws random indices until every index from 0 to size-1 has been collected once; the
		// draw order then becomes the new order of dataList.
		do {
			i = new Random().nextInt(listInfo.size());
			if (!randomIndex.contains(i + "")) {
				randomIndex.add(i + "");
			}
		} while (randomIndex.size() < listInfo.size());

		int index;
		// Indices are stored as strings, so each one is parsed back before it is used.
		for (i = 0; i < randomIndex.size(); i++) {
			index = Integer.parseInt(randomIndex.get(i));
			dataList.add(listInfo.get(index));
		}
	}

	private void randomAnswer(GuessDataInfo info) {
		List<Integer> ans = new LinkedList<Integer>();
		int i;
		do {
			// The same draw-until-distinct loop produces a random order of 0 to 3 for the four
			// option slots.
			i = new Random().nextInt(4);
			if (!ans.contains(i)) {
				ans.add(i);
			}
		} while (ans.size() < 4);

		// The option array must have at least four entries.
		guess_a.setText(info.getOption()[ans.get(0)] + "");
		guess_b.setText(info.getOption()[ans.get(1)] + "");
		guess_c.setText(info.getOption()[ans.get(2)] + "");
		guess_d.setText(info.getOption()[ans.get(3)] + "");
	}

	private void getAgain() {
		curr = 0;
		// With chances left, the list is reshuffled and restarted at the first item; otherwise the
		// buttons stay locked and the quiz is exited.
		if(reduce != 0){
			//当机会还有的时候
			randomList();
			next(curr);
			UiUtils.toast(this, "还有" + reduce + "次机会");
			guess_again.setVisibility(View.GONE);
		}else{
			UiUtils.toast(this, "今天机会用完啦，明天再来");
			guess_a.setEnabled(false);
			guess_b.setEnabled(false);
			guess_c.setEnabled(false);
			guess_d.setEnabled(false);
			guess_again.setVisibility(View.GONE);
			//当机会用完啦，退出猜图
			guessFail();
		}
	}

	/**
	 * 清零猜图次数并退出
	 */
	private void guessFail() {
		// The guess count is cleared in both preferences and memory before closing.
		SharedPreferencesUtils.saveInt(this, "guessNum", 0);
		AppConstants.guessNum = 0;
		finish();
		
		
	}

	GetCacheDataLaterConnectionCallback<GuessInfo> guesscallback = new GetCacheDataLaterConnectionCallback<GuessInfo>() {

		@Override
		public void result(GuessInfo response, boolean isCacheData) {
			// A non-empty data list starts the quiz at index 0 after shuffling.
			if (response != null && response.data != null && response.data.size() > 0) {
				mEmptyLayout.setErrorType(4);

				dataList.clear();
				dataList.addAll(response.data);
				randomList();
				next(0);

			} else if (response != null && response.message != null) {
				// Error
				UiUtils.toast(context, response.message);
				// A server message with zero chances also ends the quiz.
				if (response != null && response.chance == 0) {
					guessFail();
				}

				mEmptyLayout.setErrorType(3);

			} else {
				int result = response != null ? response.result : 0;
				int changce = response != null ? response.chance : 0;
				// With no data and no message, result 1 is treated as success and zero chances as
				// failure; each case is logged.
				if (response != null && 1 == response.result) {
					guessSuccess();
				} else if (response != null && response.chance == 0) {
					guessFail();

				}
				Log.e("result", "result=" + result + "changce=" + changce);

				mEmptyLayout.setErrorType(1);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销
		UiUtils.destroyReceiver(context, destoryRecicer);
	}

}

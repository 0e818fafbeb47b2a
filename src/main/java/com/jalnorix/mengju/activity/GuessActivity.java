/*
 * Runs a picture-guessing quiz. Questions are fetched from the server and shuffled, then shown one
 * at a time as a greyscale thumbnail with four answer buttons whose options are placed in random
 * order. A right answer reloads the image in color and reveals guess_txt, whose click moves to the
 * next question; reaching question index 5 counts as a full pass and opens ImageListActivity. A
 * wrong answer locks the buttons and reports the miss to the server, whose returned chance count
 * replaces reduce. That count decides whether guess_again restarts from the first question or ends
 * the game, with dataList, curr and reduce as the state these steps share.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.entity.GuessDataInfo;
import com.jalnorix.mengju.entity.GuessImageInfo;
import com.jalnorix.mengju.entity.GuessInfo;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GuessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the current question's thumbnail; next() gives it a controller with the greyscale
     * postprocessor, and a correct answer reloads it through FrescoHelper without that
     * postprocessor.
     */
    public SimpleDraweeView guess_img;

    /**
     * Made visible only after a correct answer; clicking it advances to the next question and
     * hides it again.
     */
    public TextView guess_txt;
    public TextView tv_title;

    /**
     * Shown after every wrong answer, whether or not the report succeeded; clicking it re-enables
     * the buttons and calls getAgain().
     */
    public LinearLayout guess_again;

    private Button guess_back;

    public Button guess_a; // 答案Button
    public Button guess_b;
    public Button guess_c;
    public Button guess_d;

    private LinearLayout layout_progress;
    private EmptyLayout mEmptyLayout;

    /**
     * Filled only from a successful wrong-answer report, with the number of chances the server
     * says remain.
     */
    private TextView tv_chance; // 机会
    /**
     * Created in InitReciver() and released in onDestroy(); its broadcast finishes this screen.
     */
    private BroadcastReceiver destoryRecicer;

    /**
     * Questions in play order; randomList() rewrites the order, and curr indexes into it.
     */
    private LinkedList<GuessDataInfo> dataList = new LinkedList<GuessDataInfo>();
    /**
     * Chances left; starts at 3, afterwards only takes the chance value from a successful
     * wrong-answer report, and getAgain() ends the game once it is 0.
     */
    private int reduce = 3;
    /**
     * Index of the question on screen; advanced only by the guess_txt click and reset to 0 by
     * getAgain().
     */
    private int curr = 0;

    /**
     * Set by next() to the thumbnail URI of the question it loads.
     */
    private Uri currentImgUrl; // 记录当前加载的图像URL

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess);
        // Views must be bound before InitData(), because its callbacks write to mEmptyLayout, the
        // buttons and guess_img.
        InitView();
        InitReciver();
        InitData();
    }

    private void InitReciver() {
        // Any broadcast with the APP_DESTORY_GUESS action closes this activity; the returned
        // receiver is kept so onDestroy() can unregister it.
        destoryRecicer = UiUtils.registerReceiver(context, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                GuessActivity.this.finish();
            }
        }, AppConfig.APP_DESTORY_GUESS);

    }

    private void InitView() {
        guess_back = (Button) $(R.id.guess_back);
        guess_back.setOnClickListener(this);
        guess_img = (SimpleDraweeView) $(R.id.guess_img);
        guess_txt = (TextView) $(R.id.guess_txt);
        tv_title = (TextView) $(R.id.textfaq);
        guess_again = (LinearLayout) $(R.id.guess_again);
        layout_progress = (LinearLayout) $(R.id.layout_progress);
        mEmptyLayout = (EmptyLayout) $(R.id.emptyLayout);

        // Tapping the empty or error layout retries the question download.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitData();
            }
        });

        tv_chance = (TextView) findViewById(R.id.tv_chance);

        guess_a = (Button) $(R.id.guess_a);
        guess_b = (Button) $(R.id.guess_b);
        guess_c = (Button) $(R.id.guess_c);
        guess_d = (Button) $(R.id.guess_d);

        // The answer buttons, guess_txt, guess_again and guess_back all share onClick(), which
        // dispatches on the view id.
        guess_txt.setOnClickListener(this);
        guess_again.setOnClickListener(this);
        guess_a.setOnClickListener(this);
        guess_b.setOnClickListener(this);
        guess_c.setOnClickListener(this);
        guess_d.setOnClickListener(this);
    }

    // 加载题目数据
    private void InitData() {
        // Shows the loading state until one of the callbacks replaces it.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        MainFactory2.getInstance().getGuessDefault(new retrofit.Callback<GuessInfo>() {

            @Override
            public void failure(RetrofitError error) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }

            @Override
            public void success(GuessInfo response, Response arg1) {
                // 返回题目数据
                if (response != null) {
                    // A non-empty list replaces the old questions, is shuffled and its first
                    // question shown; the size check also keeps randomList() from calling
                    // Random.nextInt(0), which throws.
                    if (response.data != null && response.data.size() > 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        dataList.clear();
                        dataList.addAll(response.data);
                        randomList();
                        GuessActivity.this.next(0);
                    } else { // 错误处理
                        // Without questions, the reply decides the outcome in this order: a
                        // non-empty message is shown and, with chance 0, ends the game; otherwise
                        // result 1 counts as already passed; otherwise chance 0 ends the game;
                        // anything else is shown as a network error.
                        if (response.message != null && !"".equals(response.message)) {
                            UiUtils.toast(context, response.message);
                            if (response.chance == 0) {
                                Logger.d("guessFail====猜图失败，退出界面");
                                guessFail();
                            }
                            // Runs even after guessFail() has called finish(), so the layout still
                            // switches to the no-data state.
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);

                        } else if (1 == response.result) {
                            guessSuccess();
                        } else if (response.chance == 0) {
                            Logger.d("guessFail====0==response.chance");
                            guessFail();
                        } else {
                            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        }

                    }
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }


        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guess_back: {
                finish();
            }
            break;
            case R.id.guess_txt: {
                // Compares before incrementing: with curr 2 and five questions, 2 < 5 holds, curr
                // becomes 3 and question 3 is shown; once curr equals the size, curr still grows
                // but next() is not called.
                if (curr++ < dataList.size()) {
                    next(curr);
                }
                guess_txt.setVisibility(View.GONE);
            }
            break;
            case R.id.guess_again: {
                // A wrong answer left the buttons disabled; they are re-enabled before the retry
                // so the restarted round can be answered.
                guess_a.setEnabled(true);
                guess_b.setEnabled(true);
                guess_c.setEnabled(true);
                guess_d.setEnabled(true);
                getAgain();
            }
            break;
            case R.id.guess_a: {
                // LinkedList.get throws IndexOutOfBoundsException when curr is past the last
                // question, and the catch below turns that into an all-correct message.
                try {
                    GuessDataInfo info = dataList.get(curr);
                    // The clicked button's trimmed text is compared with info.answer, so an option
                    // set by randomAnswer() must equal the answer string exactly to count as
                    // right.
                    if (info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "恭喜你猜对");
                        // 显示原图
                        FrescoHelper.displayImageview(guess_img, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, info.image), false, 0.0f);
                        // The image was reloaded without the greyscale postprocessor, and
                        // guess_txt now becomes the only way to advance.
                        guess_txt.setVisibility(View.VISIBLE);
                    } else if (!info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "亲，不对哦");
                        // All four buttons stay disabled until guess_again is clicked, so no
                        // further guess is taken on this question while the miss is reported to
                        // the server with the argument "0".
                        guess_a.setEnabled(false);
                        guess_b.setEnabled(false);
                        guess_c.setEnabled(false);
                        guess_d.setEnabled(false);

                        // 该操作是判断错误时操作
                        MainFactory2.getInstance().getGuessRightDefault("0", new retrofit.Callback<GuessImageInfo>() {

                            // On failure guess_again still appears, so the player can restart, but
                            // reduce keeps its old value.
                            @Override
                            public void failure(RetrofitError arg0) {
                                UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                guess_again.setVisibility(View.VISIBLE);
                                guess_txt.setVisibility(View.GONE);
                            }

                            @Override
                            public void success(GuessImageInfo response, Response arg1) {
                                // Only a reply with code 1 updates reduce: with chance 2 the label
                                // says two chances remain, and with 0 it says none are left, so
                                // the next guess_again click ends the game.
                                if (response != null && 1 == response.code) {
                                    reduce = response.chance;
                                    if (reduce == 0) {
                                        tv_chance.setText("答错啦，没有机会，请明天继续(｡･∀･)ﾉ");
                                    } else {
                                        tv_chance.setText("答错啦，还有" + reduce + "次机会，请再来(｡･∀･)ﾉ");
                                    }
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                } else {
                                    UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (IndexOutOfBoundsException e) {
                    UiUtils.toast(context, "你已全部答对");
                }
            }
            break;
            // Same steps as the guess_a case; the four answer cases are copies, so a change to one
            // must be repeated in the other three.
            case R.id.guess_b: {
                try {
                    GuessDataInfo info = dataList.get(curr);
                    if (info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "恭喜你猜对");
                        // 显示原图
                        FrescoHelper.displayImageview(guess_img, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, info.image), false, 0.0f);
                        guess_txt.setVisibility(View.VISIBLE);

                    } else if (!info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "亲，不对哦");
                        guess_a.setEnabled(false);
                        guess_b.setEnabled(false);
                        guess_c.setEnabled(false);
                        guess_d.setEnabled(false);
                        // 该操作是判断错误时操作
                        MainFactory2.getInstance().getGuessRightDefault("0", new retrofit.Callback<GuessImageInfo>() {

                            @Override
                            public void failure(RetrofitError arg0) {
                                UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                guess_again.setVisibility(View.VISIBLE);
                                guess_txt.setVisibility(View.GONE);
                            }

                            @Override
                            public void success(GuessImageInfo response, Response arg1) {
                                if (response != null && 1 == response.code) {
                                    reduce = response.chance;
                                    if (reduce == 0) {
                                        tv_chance.setText("答错啦，没有机会，请明天继续(｡･∀･)ﾉ");
                                    } else {
                                        tv_chance.setText("答错啦，还有" + reduce + "次机会，请再来(｡･∀･)ﾉ");
                                    }
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                } else {
                                    UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (IndexOutOfBoundsException e) {
                    UiUtils.toast(context, "你已全部答对");
                }
            }
            break;
            case R.id.guess_c: {
                try {

                    GuessDataInfo info = dataList.get(curr);
                    if (info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "恭喜你猜对");
                        // 显示原图
                        FrescoHelper.displayImageview(guess_img, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, info.image), false, 0.0f);
                        guess_txt.setVisibility(View.VISIBLE);

                    } else if (!info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "亲，不对哦");
                        guess_a.setEnabled(false);
                        guess_b.setEnabled(false);
                        guess_c.setEnabled(false);
                        guess_d.setEnabled(false);
                        // 该操作是判断错误时操作
                        MainFactory2.getInstance().getGuessRightDefault("0", new retrofit.Callback<GuessImageInfo>() {

                            @Override
                            public void failure(RetrofitError arg0) {
                                UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                guess_again.setVisibility(View.VISIBLE);
                                guess_txt.setVisibility(View.GONE);
                            }

                            @Override
                            public void success(GuessImageInfo response, Response arg1) {
                                if (response != null && 1 == response.code) {
                                    reduce = response.chance;
                                    if (reduce == 0) {
                                        tv_chance.setText("答错啦，没有机会，请明天继续(｡･∀･)ﾉ");
                                    } else {
                                        tv_chance.setText("答错啦，还有" + reduce + "次机会，请再来(｡･∀･)ﾉ");
                                    }
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                } else {
                                    UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (IndexOutOfBoundsException e) {
                    UiUtils.toast(context, "你已全部答对");
                }
            }
            break;
            case R.id.guess_d: {
                try {
                    GuessDataInfo info = dataList.get(curr);
                    if (info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "恭喜你猜对");
                        // 显示原图
                        FrescoHelper.displayImageview(guess_img, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, info.image), false, 0.0f);
                        guess_txt.setVisibility(View.VISIBLE);
                    } else if (!info.answer.equals(((TextView) v).getText().toString().trim())) {
                        UiUtils.toast(GuessActivity.this, "亲，不对哦");
                        guess_a.setEnabled(false);
                        guess_b.setEnabled(false);
                        guess_c.setEnabled(false);
                        guess_d.setEnabled(false);
                        // 该操作是判断错误时操作
                        MainFactory2.getInstance().getGuessRightDefault("0", new retrofit.Callback<GuessImageInfo>() {

                            @Override
                            public void failure(RetrofitError arg0) {
                                UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                guess_again.setVisibility(View.VISIBLE);
                                guess_txt.setVisibility(View.GONE);
                            }

                            @Override
                            public void success(GuessImageInfo response, Response arg1) {
                                if (response != null && 1 == response.code) {
                                    reduce = response.chance;
                                    if (reduce == 0) {
                                        tv_chance.setText("答错啦，没有机会，请明天继续(｡･∀･)ﾉ");
                                    } else {
                                        tv_chance.setText("答错啦，还有" + reduce + "次机会，请再来(｡･∀･)ﾉ");
                                    }
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                } else {
                                    UiUtils.toast(GuessActivity.this, "网络错误，请重试！");
                                    guess_again.setVisibility(View.VISIBLE);
                                    guess_txt.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                } catch (IndexOutOfBoundsException e) {
                    UiUtils.toast(context, "你已全部答对");
                }
            }
            break;

        }

    }

    /**
     * Shows question number curr (the parameter, which shadows the field) or ends the round; the
     * title uses curr + 1, so index 0 is level 1.
     */
    private void next(int curr) {
        tv_title.setText("猜图-第" + (curr + 1) + "关");

        // Index 5 means five questions were answered: the logged-in user's guess_pass is parsed,
        // incremented ("2" becomes "3") and saved, then guessSuccess() opens the reward screen; a
        // non-numeric guess_pass makes Integer.parseInt throw NumberFormatException.
        if (curr == 5) {
            MyApplication application = MyApplication.getInstance();
            String guess_pass = application.getLoginUser().getGuess_pass();
            if (null != guess_pass) {
                int passnow = Integer.parseInt(guess_pass);
                passnow++;
                application.updateGuess("" + passnow);
            }

            UiUtils.toast(context, "恭喜你全部猜对");
            guessSuccess();
        } else {
            // Any other index past the end of the list leaves only the title updated.
            if (curr < dataList.size()) {
                GuessDataInfo info = dataList.get(curr);
                // The options are shuffled before the image loads, so the button texts change with
                // each question.
                randomAnswer(info);
                currentImgUrl = Uri.parse(UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, info.image));
                // The request carries redMeshPostprocessor, so the question appears in grey;
                // setOldController lets Fresco reuse the view's existing controller rather than
                // allocate a new one.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(currentImgUrl).setPostprocessor(redMeshPostprocessor).build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(guess_img.getController()).build();
                guess_img.setController(controller);
            }
        }
    }

    /**
     * Records the pass in the static AppConstants flag and in shared preferences under
     * IsGuess_Success, then opens ImageListActivity with key guess_right and is_guess_sucess true;
     * this activity itself stays open.
     */
    private void guessSuccess() {
        AppConstants.IsGuess_Success = true;
        SharedPreferencesUtils.saveBoolean(context, "IsGuess_Success", true);
        Intent intent = new Intent(GuessActivity.this, ImageListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", "guess_right");
        bundle.putBoolean("is_guess_sucess", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 该方法是随机题目
    private void randomList() {
        // Copies the questions out, draws random indices until every index from 0 to size-1 has
        // been seen once, and appends the questions in draw order; with three questions, draws 2,
        // 2, 0, 1 keep 2, 0, 1 and give the order item2, item0, item1.
        List<GuessDataInfo> listInfo = new ArrayList<>();
        listInfo.addAll(dataList);
        dataList.clear();
        List<String> listRandom = new LinkedList<>();
        while (true) {
            // Repeated draws are discarded, so the loop only ends once all indices have been
            // drawn; indices are kept as strings and parsed back below.
            int random = new Random().nextInt(listInfo.size());
            if (!listRandom.contains("" + random)) {
                listRandom.add("" + random);
            }
            if (listRandom.size() < listInfo.size()) {
                continue;
            } else {
                break;
            }
        }

        for (int i = 0; i < listRandom.size(); i++) {
            int index = Integer.parseInt(listRandom.get(i));
            dataList.add(listInfo.get(index));
        }
    }

    // 该方法是随机答案
    private void randomAnswer(GuessDataInfo info) {
        // Builds a random order of the indices 0 to 3 by rejecting repeats; info.getOption() must
        // therefore hold at least four entries.
        List<Integer> ans = new LinkedList<Integer>();
        while (true) {
            int random = new Random().nextInt(4);
            if (!ans.contains(random)) {
                ans.add(random);
            }
            if (ans.size() < 4) {
                continue;
            } else {
                break;
            }
        }
        // Button k gets the option at the k-th drawn index: order 2, 0, 3, 1 puts option 2 on
        // guess_a, option 0 on guess_b, option 3 on guess_c and option 1 on guess_d.
        guess_a.setText("" + info.getOption()[ans.get(0)]);
        guess_b.setText("" + info.getOption()[ans.get(1)]);
        guess_c.setText("" + info.getOption()[ans.get(2)]);
        guess_d.setText("" + info.getOption()[ans.get(3)]);

    }

    private void getAgain() {
        // A retry always starts from the first question; with chances left the same questions are
        // reshuffled and shown again, otherwise the buttons stay disabled and guessFail() closes
        // the screen.
        curr = 0;
        if (reduce != 0) {
            randomList();
            next(curr);
            UiUtils.toast(this, "还有" + reduce + "次机会");
            guess_again.setVisibility(View.GONE);
        } else {
            UiUtils.toast(this, "今天机会用完啦，明天再来");
            guess_a.setEnabled(false);
            guess_b.setEnabled(false);
            guess_c.setEnabled(false);
            guess_d.setEnabled(false);
            guess_again.setVisibility(View.GONE);
            guessFail();
            Logger.d("guessFail====今天机会用完啦，明天再来");

        }
    }

    private void guessFail() {
        // Stores -1 as guessNum both in preferences and in the static AppConstants copy before
        // finishing, so both places hold the same value.
        SharedPreferencesUtils.saveInt(this, "guessNum", -1);
        AppConstants.guessNum = -1;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in InitReciver().
        UiUtils.destroyReceiver(context, destoryRecicer);
    }

    /**
     * Applied by Fresco to each decoded question image; it rewrites the bitmap in place as opaque
     * greyscale.
     */
    Postprocessor redMeshPostprocessor = new BasePostprocessor() {
        @Override
        public String getName() {
            return "redMeshPostprocessor";
        }

        @Override
        public void process(Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            // Reads all pixels row by row into one array with stride w, so the pixel at row i,
            // column j sits at w * i + j.
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // Every output pixel gets full alpha, so any transparency in the source is dropped.
            int alpha = 0xFF << 24;

            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int grey = pixels[w * i + j];

                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);


                    // Weighted luminance: red 200, green 100, blue 50 gives 60 + 59 + 5.5 = 124.5,
                    // truncated to 124; because the weights sum to 1 the result stays within 0 to
                    // 255.
                    grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);

                    // The grey value is copied into the red, green and blue bytes.
                    grey = alpha | (grey << 16) | (grey << 8) | grey;
                    pixels[w * i + j] = grey;
                }
            }
            // Writes the array back into the same bitmap, which Fresco then displays.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

    };
}

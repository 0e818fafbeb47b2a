/*
 * Walks through events reached from the news tab. The first event is an H5 event with a comment, a
 * favourite, a leaderboard, rules and an outside page opened with the user's keys. The second is a
 * quiz event, and the third is a daily-topic event that opens the daily form already filled in.
 * openEvents goes from the news tab through the first news row's event icon to the event list;
 * openEvent taps the picture of the row whose ActiveDataInfo carries the id. The second test sends
 * a guest to login for comment, like and quiz. Once signed in, an empty comment and a second like
 * are refused on the device, and a second answer is refused by the server.
 */
package com.jalnorix.mengju.fragment.detail;

import static com.jalnorix.mengju.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.entity.ActiveDataInfo;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: events from the news tab - detail, comment, favourite, leaderboard, rules, quiz, joining with a daily. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    /** News tab → event icon → the event list. */
    static UserInfoActivity openEvents(HomeActivity home) {
        AppHost.tab(home, R.id.ll_info).performClick();
        AppHost.idle(800);
        // The fourth fragment of the home fragment manager is taken as the news page. Row 0, built
        // from its adapter, holds the event icon.
        ZrcListView news = (ZrcListView) home.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.listView);
        news.getAdapter().getView(0, null, news).findViewById(R.id.iv_event).performClick();
        UserInfoActivity list = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(800);
        return list;
    }

    /** Taps the picture of event ID in the list. */
    static DetailActivity openEvent(UserInfoActivity list, int id) {
        ZrcListView rows = (ZrcListView) list.findViewById(R.id.base_list);
        ListAdapter a = rows.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // The instanceof test keeps the cast from failing on items of another type. Every row
            // with a matching id gets its picture tapped.
            if (a.getItem(i) instanceof ActiveDataInfo && ((ActiveDataInfo) a.getItem(i)).id == id) {
                a.getView(i, null, rows).findViewById(R.id.active_img).performClick();
            }
        }
        DetailActivity detail = AppHost.follow(list, DetailActivity.class);
        AppHost.idle(1000);
        return detail;
    }

    @Test
    public void eventsFromTheNewsTab() {
        HomeActivity home = AppHost.launchToHome();
        // A fresh user makes this account's like and quiz answer its first ones.
        AppHost.registerNew(home); // its own like and quiz answer
        UserInfoActivity list = openEvents(home);
        assertEquals("活动", text(list, R.id.tv_title));

        // an H5 event: its state, its leaderboard, a comment and a favourite
        DetailActivity detail = openEvent(list, 1);
        assertEquals("点击参加", text(detail, R.id.tv_active_des));
        // The banner area shows the leaderboard, whose top entry is checked by name.
        assertEquals("画师小萌", text(detail.findViewById(R.id.layout_banners), R.id.top_name));
        ((EditText) detail.findViewById(R.id.et_commit)).setText("我也想参加");
        detail.findViewById(R.id.rl_send_btn).performClick();
        AppHost.idle(1000);
        assertEquals("评论成功！！", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.rl_like_btn).performClick();
        AppHost.idle(1000);
        assertEquals("已喜欢！", ShadowToast.getTextOfLatestToast());
        // rules and prize
        detail.findViewById(R.id.rl_right).performClick();
        UserInfoActivity rules = AppHost.follow(detail, UserInfoActivity.class);
        // The rules page loads its text into the WebView as data, which the shadow reports back.
        assertEquals("上传一张春天主题的画作",
                shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        // taking part opens the event's page with the user's keys
        detail.findViewById(R.id.active_bg).performClick();
        String page = shadowOf(detail).getNextStartedActivity().getStringExtra("redirect_url");
        // The taking-part button starts an activity whose redirect_url is the event's page on the
        // test server with an ak query parameter.
        assertTrue(page, page.startsWith(AppHost.server().baseUrl() + "h5/event/1?ak="));

        // opened again, the event shows what the server now holds
        DetailActivity again = openEvent(list, 1);
        ZrcListView comments = (ZrcListView) again.findViewById(R.id.base_list);
        // Reopening reads the event fresh from the server. The new comment is item 1 of the
        // comment adapter, and the like icon is the liked drawable.
        assertEquals("我也想参加", ((MyCommentFix) comments.getAdapter().getItem(1)).content);
        assertEquals(R.drawable.liked_red2x,
                shadowOf(((ImageView) again.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());

        // a quiz event: answer both questions
        DetailActivity quizEvent = openEvent(list, 2);
        assertEquals("开始答题", text(quizEvent, R.id.tv_active_des));
        quizEvent.findViewById(R.id.active_bg).performClick();
        UserInfoActivity quiz = AppHost.follow(quizEvent, UserInfoActivity.class);
        // Two answers are typed, one per question row, and the submit sits behind rl_right.
        answer(quiz, "画师小萌", "4");
        quiz.findViewById(R.id.rl_right).performClick();
        AppHost.idle(1000);
        assertEquals("提交答案成功！", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the quiz screen.
        assertTrue(quiz.isFinishing());

        // a daily-topic event: joining opens the daily form with the topic, then posts it
        DetailActivity topicEvent = openEvent(list, 3);
        topicEvent.findViewById(R.id.active_bg).performClick();
        UserInfoActivity post = AppHost.follow(topicEvent, UserInfoActivity.class);
        // The daily form opens with the event's topic already in the text box.
        assertEquals("#COS#", text(post, R.id.et_content));
        AppHost.idle(800); // the form's fade-in ends with the picture chooser
        // The first chooser option is picked before pickPhotos supplies the photo. The kind is set
        // with the COS tag before the commit.
        AppHost.chooseInDialog(0);
        AppHost.pickPhotos(post, "cos");
        post.findViewById(R.id.tag_daily_cos).performClick();
        post.findViewById(R.id.tv_commit).performClick();
        AppHost.idle(1500);
        assertEquals("日常发布成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
    }

    @Test
    public void guestsAreSentToLoginAndRepeatsAreRefused() {
        HomeActivity home = AppHost.launchToHome();
        UserInfoActivity list = openEvents(home);
        DetailActivity event = openEvent(list, 1);
        ((EditText) event.findViewById(R.id.et_commit)).setText("你好");
        event.findViewById(R.id.rl_send_btn).performClick();
        // getNextStartedActivity removes the activity it returns, so each check sees the activity
        // started by the click just before it.
        assertStarted(event, LoginActivity.class);
        event.findViewById(R.id.rl_like_btn).performClick();
        assertStarted(event, LoginActivity.class);
        DetailActivity quizEvent = openEvent(list, 2);
        quizEvent.findViewById(R.id.active_bg).performClick();
        assertStarted(quizEvent, LoginActivity.class);

        // signed in: an empty comment and a second like are refused here, a second answer by the server
        AppHost.registerNew(home);
        list = openEvents(home);
        event = openEvent(list, 1);
        event.findViewById(R.id.rl_send_btn).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        event.findViewById(R.id.rl_like_btn).performClick();
        AppHost.idle(800);
        // The second like is refused straight away, without waiting on the server.
        event.findViewById(R.id.rl_like_btn).performClick();
        assertEquals("已经点赞！", ShadowToast.getTextOfLatestToast());
        // The same answer is sent twice. Round 0 succeeds and closes the quiz; round 1 gets the
        // server's already-submitted toast, and the quiz stays open.
        for (int round = 0; round < 2; round++) {
            quizEvent = openEvent(list, 2);
            quizEvent.findViewById(R.id.active_bg).performClick();
            UserInfoActivity quiz = AppHost.follow(quizEvent, UserInfoActivity.class);
            answer(quiz, "画师小萌", "3");
            quiz.findViewById(R.id.rl_right).performClick();
            AppHost.idle(800);
            assertEquals(round == 0 ? "提交答案成功！" : "你已经提交过答案了", ShadowToast.getTextOfLatestToast());
            assertEquals(round == 0, quiz.isFinishing());
        }
    }

    static void assertStarted(android.app.Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types the answers into the quiz rows. */
    static void answer(UserInfoActivity quiz, String... answers) {
        ZrcListView rows = (ZrcListView) quiz.findViewById(R.id.listView);
        int row = 0;
        // Question rows are filled in adapter order, one answer each, and the loop stops once
        // every answer is used.
        for (int i = 0; i < rows.getAdapter().getCount() && row < answers.length; i++) {
            if (rows.getAdapter().getItem(i) instanceof com.jalnorix.mengju.entity.EventGuessInfo) {
                View v = rows.getAdapter().getView(i, null, rows);
                ((EditText) v.findViewById(R.id.et_answer)).setText(answers[row++]);
            }
        }
        // Fewer question rows than answers leaves row short, so the test fails here.
        assertEquals(answers.length, row);
    }
}

/*
 * Plays the daily guess-the-picture game reached from the news tab. ANSWERS maps each seeded
 * picture id to its correct option, and answer reads the id out of the displayed image's URI to
 * tap either the matching button or one that does not match. openGuess is generic because the same
 * icon opens GuessActivity while the day is open and ImageListActivity once it is won. One test
 * wins all five levels and checks the reward, the leaderboard and the next start. The other spends
 * the day's three wrong-answer chances and checks that the server still refuses a same-day retry.
 */
package com.jalnorix.mengju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.entity.GuessTopInfo;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 3: the guess game from the news tab, its reward and its leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class GuessActivityTest {

    /** The answer to each seeded picture (stubs/server/data/seed.json, "guess"). */
    static final Map<String, String> ANSWERS = new HashMap<>();

    static {
        // Flattened pairs: each even index holds a picture id and the next holds that picture's
        // answer.
        String[] pairs = {"p1", "春日少女", "p4", "少年与猫", "p6", "古风长裙", "p2", "剑客", "p9", "同人本", "p7", "限定写真"};
        for (int i = 0; i < pairs.length; i += 2) ANSWERS.put(pairs[i], pairs[i + 1]);
    }

    /** News tab → the guess icon; returns the screen it opened. */
    static <T extends android.app.Activity> T openGuess(HomeActivity home, Class<T> screen) {
        AppHost.tab(home, R.id.ll_info).performClick();
        AppHost.idle(800);
        // Index 3 assumes the news fragment is the fourth one the fragment manager holds after the
        // tab click.
        ZrcListView news = (ZrcListView) home.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.listView);
        // Row 0 is built afresh from the adapter rather than taken from the laid-out list; the
        // test relies on that row carrying the guess icon's click handler.
        news.getAdapter().getView(0, null, news).findViewById(R.id.iv_guess).performClick();
        T opened = AppHost.follow(home, screen);
        AppHost.idle(500);
        return opened;
    }

    /** Taps the right (or a wrong) option for the picture on screen. */
    static void answer(GuessActivity guess, boolean right) {
        // For an image such as .../img/p4_s324.jpg the pattern captures p4, which ANSWERS turns
        // into the option text to look for.
        Matcher m = Pattern.compile("/img/(p\\d+)_").matcher(AppHost.imageUri(guess.guess_img));
        assertTrue(m.find());
        String answer = ANSWERS.get(m.group(1));
        for (Button b : new Button[]{guess.guess_a, guess.guess_b, guess.guess_c, guess.guess_d}) {
            // With right true this picks the button whose text equals the answer; with right false
            // it picks the first one that does not; if none qualifies, nothing is clicked.
            if (answer.equals(b.getText().toString()) == right) {
                b.performClick();
                break;
            }
        }
        AppHost.idle(500);
    }

    @Test
    public void fiveRightAnswersWinTheRewardAndRankTheUser() {
        HomeActivity home = AppHost.launchToHome();
        String me = AppHost.registerNew(home);
        GuessActivity guess = openGuess(home, GuessActivity.class);
        for (int level = 1; level <= 5; level++) {
            assertEquals("猜图-第" + level + "关", guess.tv_title.getText().toString());
            answer(guess, true);
            assertEquals("恭喜你猜对", ShadowToast.getTextOfLatestToast());
            // After a right answer, guess_txt moves the game to the next level.
            guess.guess_txt.performClick();
        }
        // Passing the fifth level opens the reward set instead of a sixth level.
        ImageListActivity reward = AppHost.follow(guess, ImageListActivity.class);
        AppHost.idle(800);
        assertEquals("少年与猫", ((TextView) reward.findViewById(R.id.tv_title)).getText().toString());

        // the leaderboard from the user tab now counts the day
        AppHost.tab(home, R.id.ll_user).performClick();
        AppHost.idle(300);
        home.findViewById(R.id.ll_comic_guess).performClick();
        UserInfoActivity top = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(500);
        assertEquals(me, ((TextView) top.findViewById(R.id.top_username)).getText().toString());
        // The leaderboard header shows the current user and a count of one day passed.
        assertEquals("1天", ((TextView) top.findViewById(R.id.top_day)).getText().toString());
        ListAdapter rank = ((ZrcListView) top.findViewById(R.id.home_list)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < rank.getCount(); i++) {
            Object row = rank.getItem(i);
            // Only GuessTopDataInfo rows are compared, so other kinds of list item are skipped.
            listed |= row instanceof GuessTopInfo.GuessTopDataInfo && me.equals(((GuessTopInfo.GuessTopDataInfo) row).nickname);
        }
        assertTrue(listed);

        // passed today: on the next start the guess icon opens the reward straight away
        ImageListActivity again = openGuess(AppHost.launchToHome(), ImageListActivity.class);
        assertEquals("少年与猫", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void wrongAnswersSpendTheDaysChancesTheServerCounts() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home);
        GuessActivity guess = openGuess(home, GuessActivity.class);
        TextView chance = (TextView) guess.findViewById(R.id.tv_chance);
        answer(guess, true); // a right answer first: a wrong one later starts over from level 1
        guess.guess_txt.performClick();
        // left counts the chances remaining after each wrong answer: 2, then 1, then 0, three
        // wrong answers in all.
        for (int left = 2; left >= 0; left--) {
            answer(guess, false);
            // A wrong answer disables the options until the player chooses to try again.
            assertFalse(guess.guess_a.isEnabled());
            assertEquals(left == 0 ? "答错啦，没有机会，请明天继续(｡･∀･)ﾉ" : "答错啦，还有" + left + "次机会，请再来(｡･∀･)ﾉ",
                    chance.getText().toString());
            // With chances left, trying again restarts at level 1 and re-enables the buttons; at
            // zero it shows the out-of-chances toast and closes the game.
            guess.guess_again.performClick();
            if (left > 0) {
                assertEquals("还有" + left + "次机会", ShadowToast.getTextOfLatestToast());
                assertEquals("猜图-第1关", guess.tv_title.getText().toString());
                assertTrue(guess.guess_a.isEnabled());
            }
        }
        assertEquals("今天机会用完啦，明天再来", ShadowToast.getTextOfLatestToast());
        assertTrue(guess.isFinishing());

        // the same day the server still counts none left: the game closes at once
        GuessActivity again = openGuess(home, GuessActivity.class);
        // Reopening the same day must close at once, because the server, not the screen, keeps the
        // count.
        assertEquals("今天的机会用完了，明天再来吧", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}

/*
 * Tests the store screen: its product rows, buying through a locked theme, a paid order confirmed
 * by StoreBillService, and payment states saved by an earlier run. Helpers open the store, wait
 * until its list has more than three children and read rows by index. Polling is detected by
 * scanning scheduled alarms for one whose saved intent targets StoreBillService. Purchases are
 * observed through the SharedPreferences keys orderIdN and positionN for row N, the user.*
 * properties on MyApplication, and the toast left after services run.
 */
package com.jalnorix.mengju.fragment;

import static com.jalnorix.mengju.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.connector.response.ThemeResponse;
import com.jalnorix.mengju.service.StoreBillService;
import com.jalnorix.mengju.util.AESCoder;
import com.jalnorix.mengju.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store (UserInfoActivity type 9): products, ordering, payment through the billing stand-in, order review. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Set by the tests that reach home, so storeFromUserTab can reopen the store from the same
     * home screen.
     */
    private HomeActivity home;

    /** Splash → Home → login on the user tab → the store entry. */
    private UserInfoActivity openStore() {
        home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        return storeFromUserTab();
    }

    private UserInfoActivity storeFromUserTab() {
        home.findViewById(R.id.ll_store).performClick();
        return shownStore(home);
    }

    private static UserInfoActivity shownStore(Activity from) {
        UserInfoActivity store = AppHost.follow(from, UserInfoActivity.class);
        // More than three children means the three product rows the tests read are laid out.
        AppHost.idleUntil(() -> ((ListView) store.findViewById(R.id.base_list)).getChildCount() > 3);
        return store;
    }

    private static View row(Activity store, int i) {
        // getChildAt indexes laid-out children, not adapter positions, so it matches row i only
        // while the list is scrolled to the top.
        return ((ListView) store.findViewById(R.id.base_list)).getChildAt(i);
    }

    /** Lets the app poll (alarms start StoreBillService) until a new toast shows; returns it. */
    private static String pollUntilToast(long stepMillis) {
        int toasts = ShadowToast.shownToastCount();
        // At most 12 rounds, each running the services alarms started and then advancing the clock
        // by stepMillis, stopping as soon as a toast is added; a step of 500 covers 6 seconds.
        // With no new toast it returns whatever toast was latest before.
        for (int i = 0; i < 12 && ShadowToast.shownToastCount() == toasts; i++) {
            AppHost.runServices();
            AppHost.idle(stepMillis);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether an alarm still starts StoreBillService. */
    private static boolean polling() {
        Context app = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm counts when the saved intent of its PendingIntent names StoreBillService as
            // its component class.
            if (StoreBillService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return true;
        }
        return false;
    }

    private static String flag(String key) {
        // Purchase flags are application properties; a confirmed purchase sets the value
        // "success", as checked below.
        return MyApplication.getInstance().getProperty(key);
    }

    @Test
    public void storeListsTheServedProductsWithTheirIcons() {
        UserInfoActivity store = openStore();

        // Each entry: name, price text, drawable resource id used in the icon URI, and that id's
        // resource entry name.
        String[][] shown = {{"限定主题", "6.00￥", "2130837996", "store_theme_fu"},
                {"神之徽章", "3.00￥", "2130837998", "store_theme_shen"},
                {"骚之徽章", "3.00￥", "2130837997", "store_theme_sao"}};
        for (int i = 0; i < shown.length; i++) {
            View row = row(store, i);
            assertEquals(shown[i][0], text(row, R.id.tv_store_name));
            assertEquals(shown[i][1], text(row, R.id.tv_price));
            assertEquals("购买", text(row, R.id.btn_buy));
            assertEquals("res://drawable-hdpi/" + shown[i][2], AppHost.imageUri((SimpleDraweeView) row.findViewById(R.id.img_icon)));
            int id = Integer.parseInt(shown[i][2]);
            // Resolving the id to its entry name and to a BitmapDrawable checks that the served
            // number is a real drawable of this build.
            assertEquals(shown[i][3], store.getResources().getResourceEntryName(id));
            assertTrue(store.getResources().getDrawable(id) instanceof android.graphics.drawable.BitmapDrawable);
        }
        assertEquals("个人页显示神徽章", text(row(store, 1), R.id.tv_store_content));
    }

    /** Theme 21 → code 2003 → buy dialog → store → order → billing stand-in unpaid → theme 21 still 2003. */
    @Test
    public void lockedThemeLeadsToTheStoreWhereTheOrderStaysUnpaid() {
        home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        home.findViewById(R.id.ll_picture).performClick();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppHost.idleUntil(() -> ((GridView) home.findViewById(R.id.gv_list)).getCount() > 4);

        Dialog buy = openTheme21();
        // Confirming the buy dialog leads to the store, which is then followed from home.
        AppHost.tapDialogButton(home.getString(R.string.confirm));
        AppHost.idle(500);
        UserInfoActivity store = shownStore(home);

        // rl_right is row 0's buy area; tapping it shows a waiting dialog while the order is
        // placed.
        row(store, 0).findViewById(R.id.rl_right).performClick();
        AppHost.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Row 0's order id is saved under orderId0 and must be M followed by eight digits.
        AppHost.idleUntil(() -> !"".equals(SharedPreferencesUtils.getString(store, "orderId0", "")));
        assertTrue(SharedPreferencesUtils.getString(store, "orderId0", "").matches("M\\d{8}"));
        assertTrue(polling());

        // The server never marks this order paid, so polling ends with the unpaid toast. The alarm
        // stops and the dialog closes. The button reads 购买 again and position0 is emptied.
        assertEquals("支付未完成，将重新下单", pollUntilToast(500));
        assertFalse(polling());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("购买", text(row(store, 0), R.id.btn_buy));
        assertEquals("", SharedPreferencesUtils.getString(store, "position0", ""));
        assertNotEquals("success", flag("user.fu"));

        // Theme 21 still answers 2003, so opening it again shows a new buy dialog rather than the
        // earlier one.
        assertTrue(openTheme21() != buy);
    }

    /** Taps theme 21 on the themes page; its list answers 2003, so the buy dialog shows. */
    private Dialog openTheme21() {
        GridView grid = (GridView) home.findViewById(R.id.gv_list);
        // Every grid item that is a ThemeInfo with id 21 is clicked; other items are skipped.
        for (int p = 0; p < grid.getCount(); p++) {
            Object t = grid.getItemAtPosition(p);
            if (t instanceof ThemeResponse.ThemeInfo && ((ThemeResponse.ThemeInfo) t).id == 21) grid.performItemClick(null, p, p);
        }
        // Following the started screen lets it be created and load its list before the dialog is
        // awaited.
        AppHost.follow(home, UserInfoActivity.class);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        // withText must find the buy_theme string inside the dialog, so this is the buy dialog and
        // not some other one.
        assertTrue(AppHost.withText(buy.getWindow().getDecorView(), home.getString(R.string.buy_theme)) != null);
        return buy;
    }

    /**
     * Test code alone marks the order paid on the server (Java only); the app's review then confirms
     * it, in the fifth reply after four that carried no result (the server knew no such order).
     */
    @Test
    public void confirmedOrderShowsAsBoughtAndSetsThePurchaseFlag() throws Exception {
        UserInfoActivity store = openStore();
        Context app = RuntimeEnvironment.getApplication();
        // An order id the server does not know, encrypted with AESCoder into the code extra the
        // service is started with.
        String unknown = AESCoder.encrypt("orderId=M99999999".getBytes(), "YOUR_AES_KEY");
        // Each of the four starts carries the unknown order; running services and idling a second
        // lets them be handled before the real purchase begins.
        for (int i = 0; i < 4; i++) app.startService(new Intent(app, StoreBillService.class).putExtra("code", unknown));
        AppHost.runServices();
        AppHost.idle(1000);
        // Row 2 is the third product; its confirmed purchase sets user.sao.
        row(store, 2).findViewById(R.id.rl_right).performClick();
        AppHost.idleUntil(() -> !"".equals(SharedPreferencesUtils.getString(store, "orderId2", "")));
        // markOrderPaid must return true, so the server knew the order id saved for row 2.
        assertTrue(AppHost.server().markOrderPaid(SharedPreferencesUtils.getString(store, "orderId2", "")));

        // The review finds the order paid. The row shows 已购买, its buy button is hidden and its buy
        // area no longer clickable. The flag is set and polling stops.
        assertEquals("支付成功", pollUntilToast(500));
        assertEquals("已购买", text(row(store, 2), R.id.tv_price));
        assertEquals(View.GONE, row(store, 2).findViewById(R.id.btn_buy).getVisibility());
        assertFalse(row(store, 2).findViewById(R.id.rl_right).isClickable());
        assertEquals("success", flag("user.sao"));
        assertFalse(polling());

        // A freshly opened store keeps row 2 bought while row 1 can still be bought.
        UserInfoActivity again = storeFromUserTab();
        assertEquals("已购买", text(row(again, 2), R.id.tv_price));
        assertEquals("购买", text(row(again, 1), R.id.btn_buy));
    }

    /** Saved states of an earlier run: a started payment offers "重新购买", a signed-off one "重新确认"; neither unlocks. */
    @Test
    public void savedPaymentStatesResumeButNeverUnlock() {
        Context app = RuntimeEnvironment.getApplication();
        // Both states are saved before the store opens, so its rows are built from them: position0
        // holds only a transid, position1 an orderId and a transId.
        SharedPreferencesUtils.saveString(app, "position0", "transid=T0000000000000000");
        SharedPreferencesUtils.saveString(app, "position1", "orderId=M99999999&transId=T0000000000000000");
        UserInfoActivity store = openStore();
        assertEquals("重新购买", text(row(store, 0), R.id.btn_buy));
        assertEquals("6.00￥", text(row(store, 0), R.id.tv_price));
        assertEquals("重新确认", text(row(store, 1), R.id.btn_buy));
        // The signed-off row shows 确认失败 in place of its price, while the started one keeps 6.00￥.
        assertEquals("确认失败", text(row(store, 1), R.id.tv_price));

        row(store, 0).findViewById(R.id.rl_right).performClick();
        // Retrying the started payment ends unpaid within 100 ms steps and empties position0.
        assertEquals("支付未完成，将重新下单", pollUntilToast(100));
        assertEquals("购买", text(row(store, 0), R.id.btn_buy));
        assertEquals("", SharedPreferencesUtils.getString(store, "position0", ""));

        // the server knows no such order: StoreBillService gives up after its fifth review reply
        row(store, 1).findViewById(R.id.rl_right).performClick();
        AppHost.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Steps of 5000 ms give the review up to 60 seconds of app time across 12 rounds to
        // collect its replies before it gives up.
        assertEquals("确认订单失败！请重试", pollUntilToast(5000));
        assertEquals("重新确认", text(row(store, 1), R.id.btn_buy));
        assertFalse(polling());
        // The row stays on 重新确认 and no user.shen success flag is set.
        assertNotEquals("success", flag("user.shen"));
    }
}

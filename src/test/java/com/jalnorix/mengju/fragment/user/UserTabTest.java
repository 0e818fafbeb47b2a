/*
 * Exercises the user tab as the seed account, or as a freshly registered one for the address test.
 * The address is edited through the profile screen; `saveAddress` fills the form and returns the
 * toast that the commit produces. The settings test changes the download folder through the file
 * manager and passes its result back to the settings screen by hand. It then clears the cache and
 * opens 关于. Separate tests check the likes list and the protocol, download and guess entries.
 */
package com.jalnorix.mengju.fragment.user;

import static com.jalnorix.mengju.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.FileManagerActivity;
import com.jalnorix.mengju.activity.GuessActivity;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.MyDownloadActivity;
import com.jalnorix.mengju.activity.PersonalEditActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.service.DownloadService;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** User tab: shipping address, my likes, settings and the entries of the logged-in list. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    /**
     * Launches home and logs in as the seed account 13800000002.
     */
    private static HomeActivity loggedIn() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        return home;
    }

    /**
     * Reaches the address form through the profile edit screen's address row.
     */
    private static UserInfoActivity openAddress(HomeActivity home) {
        PersonalEditActivity edit = AppHost.openProfile(home);
        edit.findViewById(R.id.rl_address).performClick();
        return AppHost.follow(edit, UserInfoActivity.class);
    }

    /**
     * Fills the three fields, taps commit, and waits for a new toast. It returns that toast's
     * text, which is either the success message or a validation message.
     */
    private static String saveAddress(UserInfoActivity screen, String name, String address, String phone) {
        ((EditText) screen.findViewById(R.id.et_adrs_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_adrs_adrs)).setText(address);
        ((EditText) screen.findViewById(R.id.et_adrs_phone)).setText(phone);
        // The count is taken before the commit, so an older toast cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.tv_commit).performClick();
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shippingAddressSavedIsReadBack() {
        HomeActivity home = AppHost.launchToHome();
        // A new account has no stored address, so the name field starts empty.
        AppHost.registerNew(home);
        UserInfoActivity screen = openAddress(home);
        assertEquals("", text(screen, R.id.et_adrs_name));
        assertEquals("用户地址修改成功！", saveAddress(screen, "王小萌", "北京市海淀区花园路1号", "13912345678"));
        // A successful save closes the form. Reopening it must then show the saved values, read
        // back from storage.
        assertTrue(screen.isFinishing());

        UserInfoActivity again = openAddress(home);
        assertEquals("王小萌", text(again, R.id.et_adrs_name));
        assertEquals("北京市海淀区花园路1号", text(again, R.id.et_adrs_adrs));
        assertEquals("13912345678", text(again, R.id.et_adrs_phone));
    }

    @Test
    public void addressScreenRefusesShortAddress() {
        UserInfoActivity screen = openAddress(loggedIn());
        // "北京" has 2 characters, below the 6 to 18 the rule allows.
        assertEquals("地址长度为6-18位字符", saveAddress(screen, "王小萌", "北京", "13912345678"));
        // On a validation error the form stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void myLikesListTheLikedSets() {
        HomeActivity home = loggedIn();
        home.findViewById(R.id.setting_like).performClick();
        UserInfoActivity likes = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        ZrcListView list = (ZrcListView) likes.findViewById(R.id.base_list);
        ListAdapter rows = list.getAdapter();
        assertTrue(rows.getCount() >= 1);
        // Builds row 0 straight from the adapter, which works whether or not the row is on screen.
        View row = rows.getView(0, null, list);
        assertEquals("春日少女", text(row, R.id.home_title)); // the seed user liked set 1
    }

    @Test
    public void settingsDownloadPathCacheAndAbout() {
        HomeActivity home = loggedIn();
        home.findViewById(R.id.ll_setting).performClick();
        UserInfoActivity settings = AppHost.follow(home, UserInfoActivity.class);
        assertEquals("设置", text(settings, R.id.tv_title));
        // The shown path plus "/a/" must equal the download path for "a", so the label shows the
        // folder downloads go to.
        assertEquals(DownloadService.getDownloadPath("a", false), text(settings, R.id.tv_path) + "/a/"); // where downloads go

        // download path: walk into a folder of the card in the file manager and pick it
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // Creates the folder so the file manager has a directory to list.
        pictures.mkdirs();
        settings.findViewById(R.id.setting_path).performClick();
        ShadowActivity shadow = shadowOf(settings);
        // The request is peeked, not consumed, so that its result can be sent back to settings
        // after the file manager finishes.
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        FileManagerActivity files = AppHost.follow(settings, FileManagerActivity.class);
        // The file manager's first content child holds the directory list at child 1 and the pick
        // button at child 2. Item 0 is expected to be the new Pictures folder.
        ViewGroup page = (ViewGroup) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        ListView dirs = (ListView) page.getChildAt(1);
        dirs.performItemClick(null, 0, 0);
        page.getChildAt(2).performClick();
        assertTrue(files.isFinishing());
        // The file manager's result code and intent are delivered to settings for the original
        // request.
        shadow.receiveResult(request, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertEquals(pictures.getAbsolutePath(), text(settings, R.id.tv_path));
        // The new folder is now both shown in settings and used for downloads.
        assertEquals(pictures.getAbsolutePath() + "/a/", DownloadService.getDownloadPath("a", false)); // downloads go there now

        // clearing the cache shows progress, then "finished", then nothing
        settings.findViewById(R.id.setting_clear).performClick();
        // The progress bar shows at once; the wait lasts until the finish mark appears.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_cache_progressBar).getVisibility());
        AppHost.idleUntil(() -> settings.findViewById(R.id.setting_cache_finish).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.findViewById(R.id.setting_cache_progressBar).getVisibility());
        AppHost.idle(1000);
        // The finish mark is hidden again within a second.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_cache_finish).getVisibility());

        settings.findViewById(R.id.setting_about).performClick();
        UserInfoActivity about = AppHost.follow(settings, UserInfoActivity.class);
        assertEquals("关于", text(about, R.id.tv_title));
    }

    @Test
    public void protocolDownloadsAndGuessEntriesOpenTheirScreens() {
        HomeActivity home = AppHost.launchToHome();
        LoginActivity login = AppHost.openLogin(home);
        // The protocol link is tapped from the login screen, before any login.
        login.findViewById(R.id.tv_user_pro).performClick();
        UserInfoActivity protocol = AppHost.follow(login, UserInfoActivity.class);
        assertEquals("用户协议", text(protocol, R.id.tv_title));

        // The download and guess entries are tested after logging in; each tap must start its
        // activity.
        AppHost.login(home, "13800000002", "123456");
        home.findViewById(R.id.setting_download).performClick();
        AppHost.follow(home, MyDownloadActivity.class);
        home.findViewById(R.id.setting_guess_img).performClick();
        AppHost.follow(home, GuessActivity.class);
    }
}

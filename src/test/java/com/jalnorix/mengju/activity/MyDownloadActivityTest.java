/*
 * Checks picture-set downloads end to end. DownloadService writes files under getDownloadPath,
 * CollectionHelper keeps each set's state and progress, ThreadHelper keeps per-file offsets, and
 * MyDownloadActivity lists what those tables hold. The first test downloads a set, compares every
 * written file byte for byte with the served image, opens the set offline and deletes it. The
 * second seeds the tables and a half-written file as a paused download leaves them, resumes, and
 * checks that only the missing byte range is fetched. After each test, logout and the removal of
 * the album2 record keep state from leaking into later tests.
 */
package com.jalnorix.mengju.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.db.CollectionHelper;
import com.jalnorix.mengju.db.ThreadHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.entity.FileInfo;
import com.jalnorix.mengju.entity.ThreadInfo;
import com.jalnorix.mengju.fragment.pictures.AllFragment;
import com.jalnorix.mengju.fragment.pictures.Pictures;
import com.jalnorix.mengju.service.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

    @After
    public void logoutAndForget() {
        MyApplication.getInstance().Logout();
        // The resume test saves an album2 record straight into the database; deleting it stops a
        // later test from listing that set.
        new CollectionHelper(RuntimeEnvironment.getApplication()).deleteFileByFileName("album2");
    }

    /** A set is downloaded (on the phone's mobile network) through DownloadService into the download path, listed by 下载, opened offline and deleted. */
    @Test
    public void downloadListOpenAndDelete() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        AppHost.tab(home, R.id.ll_picture).performClick();
        ListView feed = (ListView) Pictures.page(home, AllFragment.class).getView().findViewById(R.id.base_list);
        // This is the same feed position the ImageListActivity tests use, so the expected title
        // and images match theirs.
        final ImageListActivity set = ImageListActivityTest.open(home, feed, 3); // 同人本 第二册: cover p5, pictures p5, p6
        set.findViewById(R.id.iv_down).performClick();
        // The tap only queues the service; runServices lets it actually run, and the delete icon
        // appearing marks the download complete.
        AppHost.runServices();
        AppHost.idleUntil(() -> set.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
        // album6 is the folder the test expects for this set's download.
        File dir = new File(DownloadService.getDownloadPath("album6", false));
        for (String f : new String[]{"cover_s340.jpg", "s340.jpg", "s341.jpg", "thumbnail/s340.jpg", "thumbnail/s341.jpg"}) {
            String served = f.contains("341") ? "p6.jpg" : "p5.jpg";
            // Files named with 341 must equal p6.jpg and all others, including the cover and both
            // thumbnails, p5.jpg; the test expects each size variant to hold the full source
            // bytes.
            assertArrayEquals(f, Files.readAllBytes(Paths.get("stubs/server/data/img", served)), Files.readAllBytes(new File(dir, f).toPath()));
        }

        AppHost.tab(home, R.id.ll_user).performClick();
        AppHost.idle(500);
        home.findViewById(R.id.setting_download).performClick();
        MyDownloadActivity downloads = AppHost.follow(home, MyDownloadActivity.class);
        GridView grid = (GridView) downloads.findViewById(R.id.gridview);
        assertEquals(1, grid.getCount());
        // A finished download hides its progress layout in the 下载 grid.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.layout_progress).getVisibility()); // finished
        assertEquals(ImageListActivityTest.dp(downloads, 120), grid.getChildAt(0).getHeight());
        // Tapping the downloaded cell opens the set from local files, with no server call needed
        // for its pictures.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImageListActivity offline = AppHost.follow(downloads, ImageListActivity.class);
        assertEquals("同人本 第二册", ((TextView) offline.findViewById(R.id.tv_title)).getText().toString());
        GridView pictures = (GridView) offline.findViewById(R.id.gv_photos);
        assertEquals(2, pictures.getAdapter().getCount() - pictures.getNumColumns()); // the two local thumbnails
        offline.findViewById(R.id.iv_delete).performClick();
        AppHost.idle(300);
        assertTrue(offline.isFinishing());
        // Deleting removes the whole folder and empties the grid that was built before the delete.
        assertFalse(dir.exists());
        assertEquals(0, grid.getCount());
    }

    /**
     * Resume: a set paused with 100 of 340 bytes of its last picture written (what onPause leaves in
     * the database) continues from 下载's 继续 with Range from byte 100; the bytes before stay as written.
     */
    @Test
    public void continueResumesFromTheFinishedOffset() throws Exception {
        // Without an active network the download task waits, so Wi-Fi is set before anything
        // starts.
        wifi();
        HomeActivity home = AppHost.launchToHome();
        String url = AppHost.server().baseUrl() + "img/p5_s340.jpg";
        CollectionHelper sets = new CollectionHelper(home);
        // The set has 5 pictures; its cover URL points at the loopback server.
        sets.save(new CollectionInfo(2, "album2", "少年与猫", 5, AppHost.server().baseUrl() + "img/p4_s324.jpg"));
        sets.updateStateByFileName("album2", 1);
        // State 1 with size 1 makes the grid show the set as stopped with an error, and the
        // asserted label reads 80.00%, i.e. four of the five pictures counted as done.
        sets.updateDownloadSizeByFileName("album2", 1);
        FileInfo left = new FileInfo(2, "album2");
        // The thread row names the last picture, s340.jpg, with a full length of 340 bytes, keyed
        // by its URL.
        ThreadInfo last = new ThreadInfo(url);
        last.setId(2);
        last.setName("s340.jpg");
        last.setLength(340);
        left.listInfo = Collections.singletonList(last);
        new ThreadHelper(home).save(left);
        // Marking 100 bytes finished is what tells the service to resume with a Range starting at
        // byte 100.
        new ThreadHelper(home).updateFinishedByFileName(url, 100);
        File part = new File(DownloadService.getDownloadPath("album2", false), "s340.jpg");
        part.getParentFile().mkdirs();
        // All 340 bytes are zero, so the first 100 surviving as zeros proves they were neither
        // re-fetched nor overwritten.
        Files.write(part.toPath(), new byte[340]); // preallocated; the first 100 bytes stand for those written

        AppHost.login(home, "13800000002", "123456");
        home.findViewById(R.id.setting_download).performClick();
        MyDownloadActivity downloads = AppHost.follow(home, MyDownloadActivity.class);
        GridView grid = (GridView) downloads.findViewById(R.id.gridview);
        View row = grid.getChildAt(0);
        // A paused set shows its error layout, which holds the 继续 button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_error).getVisibility());
        assertEquals("80.00%", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString()); // 1 of 5 left
        row.findViewById(R.id.tv_continue).performClick();
        AppHost.runServices();
        // Completion is read from the database's finished flag, not from the screen, before
        // checking the grid row.
        AppHost.idleUntil(() -> sets.findDownloadById(2).getFinished());
        AppHost.idle(300);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.layout_progress).getVisibility());

        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/img/p5.jpg"));
        byte[] got = Files.readAllBytes(part.toPath());
        assertArrayEquals(new byte[100], Arrays.copyOf(got, 100));
        // Bytes 100 to 340 must equal the served image at the same offsets, showing the resumed
        // data was written at its original position.
        assertArrayEquals(Arrays.copyOfRange(served, 100, 340), Arrays.copyOfRange(got, 100, 340));
    }

    /** The phone is on Wi-Fi (the task waits while there is no network). */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network, which is what the download task checks
        // before proceeding.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}

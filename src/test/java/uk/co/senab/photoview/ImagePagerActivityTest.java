/*
 * Robolectric test that opens ImagePagerActivity from a picture set's cover and checks paging,
 * double-tap zoom and saving. It scrolls the AllFragment feed to a set and follows each started
 * activity through AppHost. It then reads state back from the views: the ViewPager's page counter
 * and the shown PhotoView's image matrix. After saving, it reads Robolectric's shadow content
 * resolver, its broadcast list and the latest toast. The saved file is compared byte for byte with
 * the server's copy of p5.jpg.
 */
package uk.co.senab.photoview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.fragment.pictures.AllFragment;
import com.jalnorix.mengju.fragment.pictures.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    /** The cover of a set opens the pager: it pages, a double tap zooms, and 原图 saves the image to the gallery. */
    @Test
    public void pagerPagesZoomsAndSaves() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        ListView feed = (ListView) Pictures.page(home, AllFragment.class).getView().findViewById(R.id.base_list);
        // Puts row 3 at the top of the list, so getChildAt(0) below is that row.
        feed.setSelection(3);
        AppHost.idle(300);
        feed.getChildAt(0).performClick(); // 同人本 第二册: cover p5, pictures p5, p6
        ImageListActivity set = AppHost.follow(home, ImageListActivity.class);
        AppHost.idle(800);
        set.findViewById(R.id.iv_cover).performClick();
        ImagePagerActivity pager = AppHost.follow(set, ImagePagerActivity.class);
        TextView num = (TextView) pager.findViewById(R.id.tv_num_info);
        // The counter is 1-based over the pages, so item 2 later reads "3/3".
        assertEquals("1/3", num.getText().toString());
        ((ViewPager) pager.findViewById(R.id.vp_pager)).setCurrentItem(2, false);
        AppHost.idle(300);
        assertEquals("3/3", num.getText().toString());
        ((ViewPager) pager.findViewById(R.id.vp_pager)).setCurrentItem(0, false);
        // Returns to the first page and waits for its image, since the download is asynchronous.
        AppHost.idleUntil(() -> shown(pager).getDrawable() != null);

        PhotoView photo = shown(pager); // downloaded by setImageUri, progress reported to 100
        View page = (View) photo.getParent();
        // The level view is gone once loading has finished.
        assertEquals(View.GONE, page.findViewById(R.id.level).getVisibility());
        float before = scale(photo);
        // Two center taps whose event times are 100 ms apart form a double tap, which should more
        // than scale the image by 1.5.
        tap(photo, 0);
        tap(photo, 100);
        AppHost.idle(1000);
        assertTrue(scale(photo) > before * 1.5f);

        // Opens the save panel, whose button shows the estimated size; the test image gives 0M.
        pager.findViewById(R.id.rl_download_header).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.save_bg).getVisibility());
        assertEquals("原图(约0M)", ((TextView) pager.findViewById(R.id.btn_artwork)).getText().toString());
        pager.findViewById(R.id.btn_artwork).performClick();
        AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功"));
        // The first insert into the content resolver is the gallery row, and it must be a JPEG.
        assertEquals("image/jpeg", shadowOf(pager.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.MIME_TYPE)); // the gallery entry
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the media-scanner request, and its data URI is the path of the
        // saved file.
        Uri saved = sent.get(sent.size() - 1).getData();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        // The path is relative to the working directory the tests run in.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/p5.jpg")), Files.readAllBytes(new File(saved.getPath()).toPath()));
    }

    /**
     * The ViewPager keeps neighbouring pages as children too. The one on screen is the child whose
     * left edge equals the pager's scrollX; for example, with 480-px pages, item 0 has left 0
     * while scrollX is 0.
     */
    private static PhotoView shown(ImagePagerActivity pager) {
        ViewPager vp = (ViewPager) pager.findViewById(R.id.vp_pager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            View page = vp.getChildAt(i);
            if (page.getLeft() == vp.getScrollX()) return (PhotoView) page.findViewById(R.id.image);
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Reads the horizontal scale out of the nine values of the 3×3 image matrix.
     */
    private static float scale(PhotoView photo) {
        float[] v = new float[9];
        new Matrix(photo.getImageMatrix()).getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /**
     * after shifts both event times, so a later call reads as a later tap. DOWN and UP are 20 ms
     * apart at the view's center.
     */
    private static void tap(View v, long after) {
        long t = SystemClock.uptimeMillis() + after;
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }
}

/*
 * Tests the photo gallery opened from the image grid of the article in row 1 of the front page:
 * its starting page and counter, zoom by double tap, the caption hiding, sharing the shown image,
 * and that its pages unregister their broadcast receivers when it closes. article() opens that
 * article by tapping the front page list and returns the fragment of the article pager's current
 * page; the tests then tap the grid and follow the activity it starts. tearDown resets the reading
 * list that opening articles fills.
 */
package es.elnefen.gui.image;

import static es.elnefen.gui.calendario.CalendarioTest.find;
import static es.elnefen.gui.calendario.CalendarioTest.open;
import static es.elnefen.gui.calendario.CalendarioTest.started;
import static es.elnefen.gui.calendario.CalendarioTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.rss.RssDetailFragment;
import es.elnefen.gui.rss.RssGui;
import es.elnefen.share.ShareDialog;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;
import es.elnefen.view.customImageView.touch.LazyImageViewTouchable;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The gallery of the front page's gallery article (stubs/feeds/rss_portada.xml), opened from its image grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class ImageDetailActivityTest {

    @After
    public void tearDown() {
        Datos.initListaLectura();
    }

    /** The current page of the article opened from row `row` of the front page. */
    public static RssDetailFragment article(int row) throws Exception {
        // Opens the main activity at position 0, taps the given front-page row and returns the
        // article pager's current fragment from the activity that tap started.
        ElnefenGui gui = open(0);
        ((ListView) find(gui.getSupportFragmentManager(), RssGui.class).getView().findViewById(android.R.id.list))
                .performItemClick(null, row, 0);
        ViewPager pager = started(gui).findViewById(R.id.viewpageracticulo);
        return (RssDetailFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static View page(ImageDetailActivity gallery, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter()).getItem(i).getView();
    }

    private static String caption(View page) {
        // The caption is the HTML last loaded into the page's WebView.
        return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void galleryAtTappedImageZoomsHidesCaptionAndSharesShownImage() throws Exception {
        RssDetailFragment article = article(1);
        // Tapping grid item 1 opens the gallery at page 1, "Foto 2 de 2".
        article.getView().<android.widget.GridView>findViewById(R.id.gridview).performItemClick(null, 1, 0);
        ImageDetailActivity gallery = (ImageDetailActivity) started(article.getActivity());
        View decor = gallery.getWindow().getDecorView();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Foto 2 de 2", text(decor, R.id.numberphoto));
        assertEquals("Portada", text(decor, R.id.titleSeccion));
        View shown = page(gallery, 1);
        assertTrue(caption(shown).contains("<h3>Alonso, noveno en los Libres 2</h3>El asturiano rodó 27 vueltas"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.scroll).getVisibility());

        LazyImageViewTouchable image = shown.findViewById(R.id.imgView);
        // Waits up to 200 times 50 ms for the image to finish loading, until it has a drawable and
        // its bitmap is no longer changing, moving the main looper forward 50 ms each time.
        for (int i = 0; i < 200 && (image.getDrawable() == null || image.getBitmapChanged()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.GONE, shown.findViewById(R.id.progress_bar).getVisibility());
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Builds a double tap: i=0 DOWN at t, i=1 UP at t+50, i=2 DOWN at t+150, i=3 UP at
            // t+200, all at (100,100); i%2 is the action, 0 for DOWN and 1 for UP.
            long down = t + 150 * (i / 2);
            image.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * (i % 2), i % 2, 100, 100, 0));
        }
        // Idles one second so the zoom runs to its end before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(image.getScale() > 1f);
        // Zooming hides the caption.
        assertEquals(View.GONE, shown.findViewById(R.id.scroll).getVisibility());

        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(0);
        FeedsApp.settle();
        assertEquals("Foto 1 de 2", text(decor, R.id.numberphoto));
        // After moving to page 0 its caption is hidden too, so the hidden state carries over to
        // the other pages.
        assertEquals(View.GONE, page(gallery, 0).findViewById(R.id.scroll).getVisibility());

        // Sharing first asks for the storage write permission; the test grants it and passes the
        // result back with request code 1.
        decor.findViewById(R.id.sharebutton).performClick();
        String permiso = "android.permission.WRITE_EXTERNAL_STORAGE";
        assertEquals(permiso, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permiso);
        gallery.onRequestPermissionsResult(1, new String[] {permiso}, new int[] {PackageManager.PERMISSION_GRANTED});
        FeedsApp.settle();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Registers an activity that resolves ACTION_SEND with text/html so the share dialog has a
        // mail row; the test taps the row at position 1.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), gmail);
        ListView rows = dialog.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        // The started intent wraps the mail intent in EXTRA_INTENT, the way a chooser intent does.
        Intent mail = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("No te pierdas: Hamilton, con Ferrari en pista", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals(FeedsApp.host() + "/galerias/libres-australia.html",
                body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
        File shared = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attached file must exist and be non-empty, so the image shown was written out to
        // share.
        assertTrue(shared.length() > 0);
    }

    @Test
    public void closedGalleryLeavesNoPageListening() throws Exception {
        // Reads LocalBroadcastManager's private receiver map to count registered receivers before
        // and after the gallery.
        Map<?, ?> receivers = ReflectionHelpers.getField(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        int before = receivers.size();
        RssDetailFragment article = article(1);
        article.getView().<android.widget.GridView>findViewById(R.id.gridview).performItemClick(null, 0, 0);
        // Builds the gallery from the intent the grid tap started, so the test can drive its
        // lifecycle through pause, stop and destroy.
        ActivityController<ImageDetailActivity> gallery = Robolectric.buildActivity(ImageDetailActivity.class,
                shadowOf(article.getActivity()).getNextStartedActivity()).setup();
        FeedsApp.settle();
        // Showing the gallery adds two receiver entries.
        assertEquals(before + 2, receivers.size());
        gallery.pause().stop().destroy();
        // Destroying the gallery removes both entries again.
        assertEquals(before, receivers.size());
    }
}

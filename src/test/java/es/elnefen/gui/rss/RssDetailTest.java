/*
 * Drives the article reader through the real portada list. A row tap starts RssDetailActivity,
 * whose pager holds one page per item of the section. The tests check the header and body
 * WebViews, the picture grid, how the body's WebViewClient routes links, and the rows of the share
 * dialog. article(), current() and html() are shared helpers; article() goes through
 * RssGuiTest.open, so the feeds come from FeedsApp's local server. The Datos lists and
 * FeedsApp.OVERRIDES are static and live across tests, so tearDown resets both after each one.
 */
package es.elnefen.gui.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.video.VideoDetailActivity;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The article reader and its share dialog, opened by tapping a row of the portada list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class RssDetailTest {

    @After
    public void tearDown() {
        // Datos keeps the parsed section lists in static state that outlives the activity. Without
        // this reset, the next test would start from this test's lists.
        Datos.initListaLectura();
        // The overrides map is static, so a picture put in by the share test would otherwise be
        // served to every later test.
        FeedsApp.OVERRIDES.clear();
    }

    /** Taps list row {@code row} of the portada and opens the article screen it starts. */
    static RssDetailActivity article(int row) {
        // Starts the main screen at position 0 and settles it, so the portada feed has been
        // fetched and parsed before its list is read.
        ElnefenGui gui = RssGuiTest.open(0);
        ListView list = RssGuiTest.page(gui, "portada").findViewById(android.R.id.list);
        // getView builds a real row so performItemClick has a view to pass. The list's click
        // listener records the start of the detail screen on the main screen's shadow instead of
        // launching it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // Robolectric does not launch started activities, so the intent recorded by the main
        // screen is built into the detail activity by hand.
        RssDetailActivity detail = Robolectric.buildActivity(RssDetailActivity.class,
                shadowOf(gui).getNextStartedActivity()).setup().get();
        // Lets the detail screen's background loads finish and their posted work run before any
        // view is read.
        FeedsApp.settle();
        return detail;
    }

    static View current(RssDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.viewpageracticulo);
        // getItem must hand back a fragment that is already attached, because its getView is used
        // straight away.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static String html(View page, int child) {
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.linearArticle)).getChildAt(child);
        // The shadow keeps only the last loadDataWithBaseURL call, so this reads the HTML the
        // fragment built, not a rendered page. The child at that index must be a WebView.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pagerHeaderBodyGalleryAndLinks() {
        // The stored font size must be in place before the article opens; it is expected back as
        // the body WebView's text zoom of 130.
        RuntimeEnvironment.getApplication().getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putInt("LETRA_SIZE", 130).commit();
        RssDetailActivity detail = article(1);
        ViewPager pager = detail.findViewById(R.id.viewpageracticulo);
        // Four pages for the four portada items, and row 1 opens on page 1: the pager spans the
        // whole section and starts on the tapped item.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = current(detail);
        // Child 0 is the header WebView and child 1 is the body WebView.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.linearArticle)).getChildCount());
        // The header shows the title upper-cased, while the list shows it in mixed case.
        assertTrue(html(page, 0).contains("<div id=\"titular\">LAS MEJORES IMÁGENES DE LOS LIBRES EN MELBOURNE</div>"));
        assertTrue(html(page, 1).contains("<p>Galería con lo mejor del viernes en Albert Park.</p>"));
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.linearArticle)).getChildAt(1);
        assertEquals(130, web.getSettings().getTextZoom());
        assertEquals(2, ((GridView) page.findViewById(R.id.gridview)).getAdapter().getCount());

        // Page 2 is the native promo item, whose header also carries the upper-cased sponsor
        // title.
        pager.setCurrentItem(2);
        FeedsApp.settle();
        assertTrue(html(current(detail), 0).contains("VIVE EL GP DE AUSTRALIA CON NUESTRO PATROCINADOR"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link to the feed host's /directo/ path goes back to the main screen with posicion 2,
        // not to a browser.
        client.shouldOverrideUrlLoading(web, FeedsApp.host() + "/directo/");
        Intent live = shadowOf(detail).getNextStartedActivity();
        assertEquals(ElnefenGui.class.getName(), live.getComponent().getClassName());
        assertEquals(2, live.getIntExtra("posicion", -1));
        // A link on any other host leaves the app as ACTION_VIEW for the same URI.
        client.shouldOverrideUrlLoading(web, "http://www.news.example/otra.html");
        Intent other = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse("http://www.news.example/otra.html"), other.getData());
        // The embedded player's request arrives as a resource load, not a link. The video_id query
        // value becomes the id_video extra of the player.
        client.onLoadResource(web, "https://www.youtube.com/get_video_info?html5=1&video_id=abc123");
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("abc123", video.getStringExtra("id_video"));
    }

    @Test
    public void shareRowsStartTheirIntentsWithTitleAndLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the article's picture, which stubs/feeds leaves out
        FeedsApp.OVERRIDES.put("/img/noticias/101234_full_a.jpg", new String(Files.readAllBytes(
                Paths.get("stubs/feeds/img/noticias/101260_principal.jpg")), StandardCharsets.ISO_8859_1));
        // Every share row except Email is aimed at one of these package names, so each is
        // installed in the shadow package manager.
        for (String pkg : new String[] {"com.facebook.katana", "com.twitter.android", "com.pinterest", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        // Registering a handler for ACTION_SEND with type text/html gives the Email row's intent a
        // match.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), mail);
        // Granted up front so the Email row can attach the article picture; EXTRA_STREAM is
        // asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        RssDetailActivity detail = article(0);
        detail.findViewById(R.id.sharebutton).performClick();
        FeedsApp.settle();
        // The share rows are read from the latest dialog that Robolectric recorded.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        String title = "Verstappen firma la pole en Albert Park";
        String link = FeedsApp.host() + "/noticias/verstappen-pole-australia.html";
        String[] labels = {"Facebook", "Twitter", "Email", "Pinterest", "Whatsapp"};
        String[] packages = {"com.facebook.katana", "com.twitter.android", null, "com.pinterest", "com.whatsapp"};
        for (int i = 0; i < labels.length; i++) {
            // Adapter position 0 is not one of the checked rows, so label i sits at position i +
            // 1. Each row's tag is its label.
            View row = rows.getAdapter().getView(i + 1, null, rows);
            assertEquals(labels[i], row.getTag());
            rows.performItemClick(row, i + 1, 0);
            Intent sent = shadowOf(detail).getNextStartedActivity();
            // Email wraps its ACTION_SEND in the started intent's EXTRA_INTENT. The inner intent
            // carries a subject prefixed with "No te pierdas: " and the picture stream.
            if (packages[i] == null) {
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("No te pierdas: " + title, sent.getStringExtra(Intent.EXTRA_SUBJECT));
                assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            String text = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
            // The expected text depends on i. At 1 (Twitter) it is the title, a space and the
            // link. At 2 (Email) it must contain the title. Every other row must contain the link.
            assertTrue(text, text.contains(i == 1 ? title + " " + link : i == 2 ? title : link));
        }
    }
}

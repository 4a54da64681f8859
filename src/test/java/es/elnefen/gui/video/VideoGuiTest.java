/*
 * Checks the videos section on page 5 of the main screen. It covers rows built from the videos
 * JSON with ad rows between them, the offline fallback to the copy kept in the app's preferences,
 * and the player started by a row tap or by an article's embedded video. The list helpers come
 * from CalendarioTest and the article from ImageDetailActivityTest. The Constants ad switches and
 * sizes are static; they are read when each instance is built and restored by tearDown, together
 * with FeedsApp's overrides and the Datos lists.
 */
package es.elnefen.gui.video;

import static es.elnefen.gui.calendario.CalendarioTest.find;
import static es.elnefen.gui.calendario.CalendarioTest.inReadRowKeptOnceLoaded;
import static es.elnefen.gui.calendario.CalendarioTest.open;
import static es.elnefen.gui.calendario.CalendarioTest.row;
import static es.elnefen.gui.calendario.CalendarioTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.image.ImageDetailActivityTest;
import es.elnefen.gui.rss.RssDetailFragment;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The videos section (page 5 of stubs/feeds) and the video player, from a row and from an article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class VideoGuiTest {

    /**
     * Snapshot taken when JUnit creates the instance for each test, before the test changes
     * anything.
     */
    private final boolean ads = Constants.PUBLI_ENABLED;
    private final boolean personalizada = Constants.PUBLI_PERSONALIZADA;
    private final boolean array = Constants.PUBLI_ARRAY;
    /**
     * Cloned so that replacing elements of the live array during a test cannot reach the saved
     * copy.
     */
    private final String[] sizes = Constants.PUBLI_SIZES.clone();

    @After
    public void tearDown() {
        Constants.PUBLI_ENABLED = ads;
        Constants.PUBLI_PERSONALIZADA = personalizada;
        Constants.PUBLI_ARRAY = array; // ad rows use up sizes
        Constants.PUBLI_SIZES = sizes;
        FeedsApp.OVERRIDES.clear();
        Datos.initListaLectura();
    }

    private static ListView videos(ElnefenGui gui) {
        // Finds the VideoGui fragment among the main screen's fragments and returns its list.
        return find(gui.getSupportFragmentManager(), VideoGui.class).getView().findViewById(android.R.id.list);
    }

    /** The player started by `from` loads the embed page of that video. */
    private static void plays(Activity from, String id) {
        // Takes the next intent started by from, so each call uses up one recorded start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("id_video"));
        // Robolectric does not launch started activities, so the player is built from the intent
        // by hand.
        WebView web = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get().findViewById(R.id.webVideo);
        assertEquals("https://www.youtube.com/embed/" + id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void storedJsonRowsWithAdRowsAndPlayerOfTappedRow() throws Exception {
        Constants.PUBLI_ENABLED = true;
        Constants.PUBLI_PERSONALIZADA = true;
        StringBuilder json = new StringBuilder("{\"videos\":[");
        // Eight videos, v1 to v8, all with the same picture. The picture URL uses the fixed local
        // host, which FeedsApp rewrites to its own port when it serves the document.
        for (int i = 1; i <= 8; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":\"v").append(i).append("\",\"titulo\":\"Vídeo ").append(i)
                    .append("\",\"imagen_alta\":\"http://127.0.0.1:8000/img/videos/aus26_q_alta.jpg\"}");
        }
        // Served in place of the videos.json of stubs/feeds.
        FeedsApp.OVERRIDES.put("/videos.json", json.append("]}").toString());
        ElnefenGui gui = open(5);
        ListView list = videos(gui);
        // The fetched JSON is stored under "videos" plus the file name, the same key the offline
        // test writes.
        assertTrue(ElnefenGui.prefs.getString("videosvideos.json", "").contains("\"id\":\"v8\""));
        // banners at 3 and 9 of params' "3,9,15"; 9 is also the in-read row ("t300x250" is 2nd size)
        assertEquals(10, list.getCount());
        assertEquals("Vídeo 1", text(row(list, 0), R.id.video_title));
        assertNotNull(row(list, 3).findViewById(R.id.publiListLayout));
        // Row 4 holds video 4 because the banner at 3 pushed it down by one.
        assertEquals("Vídeo 4", text(row(list, 4), R.id.video_title));
        assertNotNull(row(list, 9).findViewById(R.id.adview));
        String picture = FeedsApp.host() + "/img/videos/aus26_q_alta.jpg";
        // The picture loads on the image loader's own threads. This polls its memory cache up to
        // 100 times, 50 ms apart, about five seconds, before asserting.
        for (int i = 0; i < 100 && MemoryCacheUtils.findCachedBitmapsForImageUri(picture,
                ImageLoader.getInstance().getMemoryCache()).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(picture, ImageLoader.getInstance().getMemoryCache()).isEmpty());

        // The click is made with no view, since the listener needs only the position. Row 4 is
        // video 4, so the player must get v4.
        list.performItemClick(null, 4, 0);
        plays(gui, "v4");
    }

    @Test
    public void offlineShowsStoredCopyOrSinContenido() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline with nothing stored: the empty view shows, the progress view is hidden and the
        // list has no adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = videos(open(5));
        View gui = (View) list.getParent();
        assertEquals(View.VISIBLE, gui.findViewById(R.id.sin_contenido).getVisibility());
        assertEquals(View.GONE, gui.findViewById(R.id.progress).getVisibility());
        assertNull(list.getAdapter());

        // A stored copy with only id and titulo is enough to build a row.
        ElnefenGui.prefs.edit().putString("videosvideos.json", "{\"videos\":[{\"id\":\"a1\",\"titulo\":\"Guardado\"}]}").commit();
        list = videos(open(5));
        assertEquals("Guardado", text(row(list, 0), R.id.video_title));
    }

    @Test
    public void articleVideoLinkOpensPlayer() throws Exception {
        // The article's body WebView is the last child of linearArticle.
        RssDetailFragment article = ImageDetailActivityTest.article(0);
        // what the embedded player of the article's body WebView requests when played
        ViewGroup linear = article.getView().findViewById(R.id.linearArticle);
        WebView web = (WebView) linear.getChildAt(linear.getChildCount() - 1);
        // Query parameters after video_id do not reach the player; only the video_id value becomes
        // the id.
        shadowOf(web).getWebViewClient().onLoadResource(web,
                "https://www.youtube.com/get_video_info?html5=1&video_id=dQw4w9WgXcQ&el=embedded");
        plays(article.getActivity(), "dQw4w9WgXcQ");
    }

    @Test
    public void videoInReadRowKeptOnceLoaded() {
        Constants.PUBLI_ENABLED = true;
        Constants.PUBLI_PERSONALIZADA = true;
        Constants.PUBLI_ARRAY = true; // not used up by earlier tests' ad rows
        // The second banner, at 3, is the in-read row of the videos list as well.
        Constants.PUBLI_BANNER_LIST = new String[] {"1", "3"};
        inReadRowKeptOnceLoaded(videos(open(5)), 3);
    }
}

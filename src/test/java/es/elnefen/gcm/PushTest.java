/*
 * Follows a push message end to end under Robolectric with FeedsApp. The push helper broadcasts a
 * GCM receive intent, checks that the receiver started GCMIntentService, runs that service's
 * onHandleIntent directly, and returns the notification posted for the message's id. Tests then
 * open the notification's content intent as a popup activity, tap its buttons by their text, and
 * build whatever activity they start, covering plain, article, live GP and web messages.
 * UtilsGCM.mEsNotificacion and RssDetailActivity.mPosicion are statics shared by all tests, so
 * reset clears them after each one.
 */
package es.elnefen.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.gcm.services.PullNotifications;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.gplive.GpLiveGui;
import es.elnefen.gui.rss.RssDetailActivity;
import es.elnefen.statics.Constants;
import es.elnefen.test.FeedsApp;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void reset() {
        UtilsGCM.mEsNotificacion = false;
        RssDetailActivity.mPosicion = 0;
    }

    /** The device's GCM delivers a message: the receiver starts the service, which is run on it. */
    private Notification push(String idContenido, String url) {
        // The extras choose the popup, as the tests below show: no idContenido and no url gives
        // CustomNotification, article.json the article popup, gplive the live popup, and a url the
        // web popup.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("es.briravel.thef1")
                .putExtra("message", "Hola").putExtra("idNotificacion", "7")
                .putExtra("idContenido", idContenido).putExtra("urlNotificacion", url);
        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast. Robolectric records the receiver's
        // startService instead of running it, so the service is built and called by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        // The notification is looked up by the hash of the idNotificacion extra: "7".hashCode() is
        // 55.
        return shadowOf(manager).getNotification("7".hashCode());
    }

    private Activity open(Notification notification) {
        // The content PendingIntent's saved intent names the popup class, which is loaded by name
        // so each message type opens its own activity.
        Intent popup = shadowOf(notification.contentIntent).getSavedIntent();
        Activity activity = Robolectric.buildActivity(activityClass(popup), popup).setup().get();
        FeedsApp.settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the popup's button with this text; returns the activity it started, if any. */
    private Intent tap(Activity popup, String text) {
        find(popup.getWindow().getDecorView(), text).performClick();
        FeedsApp.settle();
        // Every button tapped here must finish the popup, whatever else it does.
        assertTrue(popup.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    private static Button find(View view, String text) {
        // Depth-first search that returns the first Button whose text matches exactly, or null, in
        // which case performClick in tap throws.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = find(((ViewGroup) view).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedPushPostsNotification() {
        Notification notification = push(null, null);
        assertEquals("TheF1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hola", notification.extras.getString(Notification.EXTRA_TEXT));
        // Posting the notification sets the shared flag, which the close paths below clear.
        assertTrue(UtilsGCM.mEsNotificacion);
    }

    @Test
    public void plainMessagePopupShowsTheMessage() {
        Activity popup = open(push(null, null));
        assertTrue(popup instanceof CustomNotification);
        assertEquals("Hola", text(popup, R.id.tv_custom_notification));
        // Opening the plain popup leaves no notification in the manager.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void articlePopupShowsAndCloses() {
        Notification notification = push("article.json", null);
        Activity popup = open(notification);
        assertEquals("Verstappen gana en Australia", text(popup, R.id.tvTituloNotification));
        assertEquals("El neerlandés arranca el Mundial con victoria en Albert Park.",
                text(popup, R.id.tvSubTituloNotification));
        ImageView picture = popup.findViewById(R.id.imgCustomBigNotification);
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        RssDetailActivity.mPosicion = 2; // another article was shown before
        Intent article = tap(popup, "Ver");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, article).setup().get();
        FeedsApp.settle();
        assertEquals("NOTIFICACIÓN", text(screen, R.id.titleSeccion));
        WebView header = (WebView) ((LinearLayout) screen.findViewById(R.id.linearArticle)).getChildAt(0);
        // The first child of linearArticle is a WebView whose HTML holds the article title in
        // upper case.
        assertTrue(shadowOf(header).getLastLoadDataWithBaseURL().data.contains("VERSTAPPEN GANA EN AUSTRALIA"));

        UtilsGCM.mEsNotificacion = true;
        // The flag is set again by hand so that Cerrar on a fresh popup can be seen to clear it;
        // Cerrar starts no activity.
        assertEquals(null, tap(open(notification), "Cerrar"));
        assertFalse(UtilsGCM.mEsNotificacion);
    }

    @Test
    public void liveGpPopupOpensTheLiveSection() {
        Activity popup = open(push("gplive", null));
        assertEquals("TheF1", text(popup, R.id.tvTituloInternalNotification));
        assertEquals("Hola", text(popup, R.id.tvSubTituloInternalNotification));
        Intent main = tap(popup, "Ver");
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, main).setup().get();
        FeedsApp.settle();
        ViewPager pager = gui.findViewById(R.id.viewpager);
        // Ver on the live GP popup opens the main screen with its pager on POS_LIVE, whose page is
        // a GpLiveGui.
        assertEquals(Constants.POS_LIVE, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof GpLiveGui);
    }

    @Test
    public void webPopupLoadsThePageAndCloses() {
        String page = FeedsApp.host().substring("http://".length()) + "/legal/aviso-legal.html";
        Intent web = tap(open(push(null, page)), "Ver");
        CustomWebNotification screen = Robolectric.buildActivity(CustomWebNotification.class, web).setup().get();
        assertEquals("http://" + page, shadowOf((WebView) screen.findViewById(R.id.wbCustomWebNotification)).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.cerrarbutton).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(UtilsGCM.mEsNotificacion);

        // The flag is set again before the second screen, so the back key is shown to clear it on
        // its own, just as the close button did.
        UtilsGCM.mEsNotificacion = true;
        screen = Robolectric.buildActivity(CustomWebNotification.class, web).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(UtilsGCM.mEsNotificacion);
    }

    @Test
    public void dismissingTheNotificationResetsTheFlag() throws Exception {
        Notification notification = push(null, null);
        assertTrue(UtilsGCM.mEsNotificacion);
        // Sending the delete intent and idling the looper to deliver it clears the flag.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UtilsGCM.mEsNotificacion);
    }

    @Test
    public void articlePopupShowsAtOnceAndItsPictureWhenItArrives() {
        Intent popup = shadowOf(push("article.json", null).contentIntent).getSavedIntent();
        // Blocking the serial executor delays anything queued after this task. The popup's texts
        // must appear at once, and its picture only after countDown releases the queue and settle
        // runs it.
        CountDownLatch busy = new CountDownLatch(1); // the background tasks are busy for a while
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The wait is bounded, so a failure before countDown cannot hold the executor for
                // good.
                busy.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Activity activity = Robolectric.buildActivity(CustomBigNotification.class, popup).setup().get();
        ImageView picture = activity.findViewById(R.id.imgCustomBigNotification);
        assertEquals("Verstappen gana en Australia", text(activity, R.id.tvTituloNotification));
        assertNull(picture.getDrawable());
        busy.countDown();
        FeedsApp.settle();
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pullServiceStopsItsTimerWhenDestroyed() throws Exception {
        PullNotifications service = Robolectric.buildService(PullNotifications.class).create().destroy().get();
        Field field = PullNotifications.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(service);
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this proves that
        // destroying the service cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}

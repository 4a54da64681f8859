/*
 * Drives the splash activity, BienvenidaGui, under Robolectric with FeedsApp. launch starts it
 * with a posicion extra and settles its tasks; assertMainScreen checks that it started ElnefenGui
 * with the same posicion and finished. Tests switch the legal, plus and publicity flags in
 * Constants to reach one path each: launch counting with the GP fetch, the legal notice, the plus
 * offer, an offline start, and a late interstitial failure. These switches are static, so keep
 * saves them before each test, and reset restores them and clears the current GP afterwards.
 */
package es.elnefen.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import es.briravel.thef1.R;
import es.elnefen.legal.LegalManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class BienvenidaGuiTest {

    private boolean legal, plus, publi;

    @Before
    public void keep() {
        legal = Constants.LEGAL_ENABLED;
        plus = Constants.PLUS_ENABLED;
        publi = Constants.PUBLI_ENABLED;
    }

    @After
    public void reset() {
        Constants.LEGAL_ENABLED = legal;
        Constants.PLUS_ENABLED = plus;
        Constants.PUBLI_ENABLED = publi;
        // The shown and personalised flags are cleared rather than restored, since running the
        // splash sets them.
        Constants.LEGAL_MOSTRADO = Constants.PLUS_MOSTRADO = Constants.PUBLI_PERSONALIZADA = false;
        Datos.setGPActual(null);
        Datos.setGPTexto(null);
    }

    /** The launcher's start: BienvenidaGui with the "posicion" extra, run until its tasks are done. */
    private static BienvenidaGui launch(int posicion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BienvenidaGui.class).putExtra("posicion", posicion);
        BienvenidaGui splash = Robolectric.buildActivity(BienvenidaGui.class, intent).setup().get();
        FeedsApp.settle();
        return splash;
    }

    private static void assertMainScreen(BienvenidaGui splash, int posicion) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ElnefenGui.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check, even for posicion 0.
        assertEquals(posicion, next.getIntExtra("posicion", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashCountsTheLaunchFetchesTheGpAndOpensTheMainScreenAtPosicion() {
        Constants.LEGAL_ENABLED = Constants.PLUS_ENABLED = false;
        Constants.PUBLI_ENABLED = true;
        SharedPreferences gdpr = RuntimeEnvironment.getApplication().getSharedPreferences("GDPR_PREFERENCES", Context.MODE_PRIVATE);
        // A stored counter of 5 must become 6 after one launch, and the stored personalised choice
        // is copied into PUBLI_PERSONALIZADA.
        gdpr.edit().putInt("GDPR_COUNTER", 5).putBoolean("GDPR_PERSONALIZED", true).commit();
        // the consent stand-in fails and the interstitial stand-in has no fill: startup goes on
        BienvenidaGui splash = launch(3);
        assertEquals(6, gdpr.getInt("GDPR_COUNTER", 0));
        assertTrue(Constants.PUBLI_PERSONALIZADA);
        assertEquals("Gran Premio de Australia", Datos.getGPActual().getTitle());
        assertMainScreen(splash, 3);
        // the interstitial's kill timer was cancelled by the failure: nothing is started twice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.PUBLI_INTER_KILL + 1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void legalNoticeShowsOnceForTheSameUrlAndVersion() throws Exception {
        Constants.PLUS_ENABLED = false;
        BienvenidaGui splash = launch(0);
        // With only the legal notice enabled, the splash waits on the dialog and starts nothing
        // until it is dismissed; pressing back lets it go on.
        assertTrue(splash.legalDialog.isVisible());
        assertEquals(FeedsApp.host() + "/legal/aviso-legal.html",
                shadowOf((WebView) splash.findViewById(R.id.legalWeb)).getLastLoadedUrl());
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.onBackPressed();
        FeedsApp.settle();
        assertMainScreen(splash, 0);

        // next launch in a new process: nothing in memory says it was shown, the stored URL and version do
        Constants.LEGAL_MOSTRADO = false;
        Field retag = LegalManager.class.getDeclaredField("RETAG");
        retag.setAccessible(true);
        // The private static RETAG is set to false by reflection, together with LEGAL_MOSTRADO, so
        // no in-memory state from the first launch remains.
        retag.set(null, false);
        splash = launch(0);
        // The stored URL and version now match, so the dialog is never created and the splash goes
        // straight on.
        assertNull(splash.legalDialog);
        assertMainScreen(splash, 0);
    }

    @Test
    public void plusOfferShowsAndAcceptingGoesOn() {
        Constants.LEGAL_ENABLED = false;
        BienvenidaGui splash = launch(1);
        assertTrue(splash.plusDialog.isVisible());
        assertEquals(FeedsApp.host() + "/plus/thef1-plus-2026.html",
                shadowOf((WebView) splash.findViewById(R.id.plusWeb)).getLastLoadedUrl());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Accepting the plus offer lets the splash start the main screen at posicion 1.
        splash.findViewById(R.id.plusAceptar).performClick();
        FeedsApp.settle();
        assertMainScreen(splash, 1);
    }

    @Test
    public void offlineShowsAMessageAndTheMainScreenAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionManager.isOnline return false. The splash then
        // shows the no-connection toast, skips the legal notice and the GP fetch, and opens the
        // main screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        BienvenidaGui splash = launch(2);
        assertEquals("No hay conexión a Internet", ShadowToast.getTextOfLatestToast());
        assertNull(splash.legalDialog);
        assertNull(Datos.getGPActual());
        assertMainScreen(splash, 2);
    }

    @Test
    public void interstitialFailingAfterItsTimeoutDoesNotStartTheMainScreenAgain() throws Exception {
        Constants.LEGAL_ENABLED = Constants.PLUS_ENABLED = Constants.PUBLI_ENABLED = false;
        BienvenidaGui splash = launch(3);
        assertMainScreen(splash, 3);
        Constants.PUBLI_ENABLED = true;
        // Everything is off for the first launch, so it reaches the main screen at once. Publicity
        // is then enabled and loadDfpIntersitial is called directly, starting a second load on the
        // already finished splash.
        splash.loadDfpIntersitial(splash, "appstar");
        Field adField = BienvenidaGui.class.getDeclaredField("mPublisherInterstitialAd");
        Field listenerField = PublisherInterstitialAd.class.getDeclaredField("adListener");
        adField.setAccessible(true);
        listenerField.setAccessible(true);
        PublisherInterstitialAd ad = (PublisherInterstitialAd) adField.get(splash);
        AdListener listener = (AdListener) listenerField.get(ad);
        // The listener is kept and detached so the load cannot report by itself; the test calls it
        // by hand after the timer has fired.
        ad.setAdListener(null); // the load outlasts PUBLI_INTER_KILL: the timer goes on first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.PUBLI_INTER_KILL + 1));
        assertMainScreen(splash, 3);
        // A failure that arrives after the kill timer has already opened the main screen must
        // start nothing more.
        listener.onAdFailedToLoad(3);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

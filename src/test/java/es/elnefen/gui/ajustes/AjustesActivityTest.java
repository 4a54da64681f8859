/*
 * Exercises the settings screen as it is reached from the main screen's menu. It covers the
 * personalised-ads switch with its confirmation dialog and the consent status, static flag and
 * GDPR preferences that the switch writes. It also covers the text-size bar with its label,
 * preview zoom and stored values, plus the settings screen's own menu and menu icon, which lead
 * back to the main screen. Tests seed SharedPreferences before opening the screen so it starts
 * from a known state. reset then restores the static ad flag and the consent singleton, which
 * outlive each activity.
 */
package es.elnefen.gui.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.statics.Constants;
import es.elnefen.test.FeedsApp;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class AjustesActivityTest {

    @After
    public void reset() {
        Constants.PUBLI_PERSONALIZADA = false;
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    /** The main screen's menu, last row (settings). */
    private static AjustesActivity openFromMenu() {
        // Builds the AjustesActivity from the intent that the main screen's last menu row started,
        // so the settings screen gets the same extras as a real launch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", 0);
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        FeedsApp.settle();
        ListView menu = gui.getWindow().getDecorView().findViewById(R.id.sections);
        // Counting from the adapter keeps this on the settings row whatever the number of
        // sections.
        int last = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getChildAt(last), last, last);
        AjustesActivity ajustes = Robolectric.buildActivity(AjustesActivity.class,
                shadowOf(gui).getNextStartedActivity()).setup().get();
        FeedsApp.settle();
        return ajustes;
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Presses a button on the latest dialog and then settles; it fails if no dialog was shown.
     */
    private static void tapDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        FeedsApp.settle();
    }

    private static void touch(SeekBar bar, int step) {
        // Maps a step from 0 to 5 onto the bar's track between its paddings: x = left padding +
        // track width * step / 5. For example, a width of 200 with 10 padding on each side gives
        // 10 + 180 * 3 / 5 = 118 for step 3. A down and an up at the same point and time act as a
        // tap there.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / 5f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void personalisedAdsSwitchConfirmsEachChange() throws Exception {
        // A counter of 3 shows that only a confirmed switch-off resets it, to 0; a declined change
        // leaves it at 3.
        prefs("GDPR_PREFERENCES").edit().putInt("GDPR_COUNTER", 3).commit();
        AjustesActivity ajustes = openFromMenu();
        Switch publi = ajustes.findViewById(R.id.publiSwitch);
        // The consent status is read straight from the singleton's private field by reflection.
        Field consent = ConsentInformation.class.getDeclaredField("consentStatus");
        consent.setAccessible(true);
        // With no stored GDPR_PERSONALIZED choice, the switch opens off.
        assertFalse(publi.isChecked());

        // Turning the switch on and confirming sets PERSONALIZED in the consent singleton, the
        // static flag and the stored preference.
        publi.performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, consent.get(ConsentInformation.getInstance(ajustes)));
        assertTrue(Constants.PUBLI_PERSONALIZADA);
        assertTrue(prefs("GDPR_PREFERENCES").getBoolean("GDPR_PERSONALIZED", false));

        // Declining keeps the switch where it was (on) and leaves the counter unchanged.
        publi.performClick();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(publi.isChecked());
        assertEquals(3, prefs("GDPR_PREFERENCES").getInt("GDPR_COUNTER", -1));

        // Confirming the switch-off stores NON_PERSONALIZED, clears the flag and the preference,
        // and zeroes GDPR_COUNTER.
        publi.performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(publi.isChecked());
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.get(ConsentInformation.getInstance(ajustes)));
        assertFalse(Constants.PUBLI_PERSONALIZADA);
        assertFalse(prefs("GDPR_PREFERENCES").getBoolean("GDPR_PERSONALIZED", true));
        assertEquals(0, prefs("GDPR_PREFERENCES").getInt("GDPR_COUNTER", -1));
    }

    @Test
    public void textSizeStepsSetPreviewAndPreferences() {
        // Even with a stored step of 4, the preview opens at 100% zoom.
        prefs("LETRA_PREFERENCES").edit().putInt("LETRA_VAL", 4).commit();
        AjustesActivity ajustes = openFromMenu();
        SeekBar bar = ajustes.findViewById(R.id.seekBar);
        WebView preview = ajustes.findViewById(R.id.webMuestra);
        assertEquals(100, preview.getSettings().getTextZoom());
        // Step 4 comes first, equal to the stored value, and still writes everything; the others
        // go down to 0 and up to 5. Each step n gives label "n/5", LETRA_VAL n, and zoom and
        // LETRA_SIZE of 100 + 10n, so step 3 gives 130.
        for (int step : new int[]{4, 0, 1, 2, 3, 5}) {
            touch(bar, step);
            assertEquals(step + "/5", ((TextView) ajustes.findViewById(R.id.tamano)).getText().toString());
            assertEquals(100 + 10 * step, preview.getSettings().getTextZoom());
            assertEquals(step, prefs("LETRA_PREFERENCES").getInt("LETRA_VAL", -1));
            assertEquals(100 + 10 * step, prefs("LETRA_PREFERENCES").getInt("LETRA_SIZE", -1));
        }
    }

    @Test
    public void settingsMenuRowsReopenMainScreenAtThatPage() {
        AjustesActivity ajustes = openFromMenu();
        assertEquals("Ajustes", ((TextView) ajustes.findViewById(R.id.titleSeccion)).getText().toString());
        // Row 3 of the settings menu starts the main screen at pager item 3 (Calendario), the same
        // index as on the main screen.
        ListView menu = ajustes.getWindow().getDecorView().findViewById(R.id.sections);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, shadowOf(ajustes).getNextStartedActivity()).setup().get();
        FeedsApp.settle();
        assertEquals(3, gui.mViewPager.getCurrentItem());
        assertEquals("Calendario", ((TextView) gui.findViewById(R.id.titleSeccion)).getText().toString());

        // The menu icon starts the main screen at posicion 0.
        ajustes.findViewById(R.id.menuicon).performClick();
        assertEquals(0, shadowOf(ajustes).getNextStartedActivity().getIntExtra("posicion", -1));
    }

    @Test
    public void dismissingTheConsentDialogPutsTheSwitchBack() {
        // Stored as personalised, so the switch opens on.
        prefs("GDPR_PREFERENCES").edit().putBoolean("GDPR_PERSONALIZED", true).commit();
        Switch publi = openFromMenu().findViewById(R.id.publiSwitch);
        publi.performClick();
        // Cancelling the dialog, rather than pressing a button, must put the switch back and leave
        // the preference untouched.
        ShadowAlertDialog.getLatestDialog().cancel(); // back or a tap outside
        FeedsApp.settle();
        assertTrue(publi.isChecked());
        assertTrue(prefs("GDPR_PREFERENCES").getBoolean("GDPR_PERSONALIZED", false));

        // The same check from the off state: a cancel after tapping the switch leaves it off and
        // the preference false.
        publi.performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(publi.isChecked());
        publi.performClick();
        ShadowAlertDialog.getLatestDialog().cancel();
        FeedsApp.settle();
        assertFalse(publi.isChecked());
        assertFalse(prefs("GDPR_PREFERENCES").getBoolean("GDPR_PERSONALIZED", true));
    }
}

/*
 * Drives one real cold start under Robolectric. The App subclass seeds the stored params before
 * TheF1 starts; the test then launches the splash, taps through any legal or plus dialog it shows,
 * and builds the main activity from the intent the splash started. It waits until the main screen
 * stops starting activities. Each wait pairs a marker task on AsyncTask's serial executor with an
 * idle main looper, all bounded by one two-minute deadline. On finish or timeout, the visible text
 * of the current screen is printed and the screen is drawn to a PNG file.
 */
package es.briravel.thef1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import es.elnefen.gui.BienvenidaGui;
import es.elnefen.gui.ElnefenGui;

/**
 * Starts the app here: the real TheF1 and BienvenidaGui on Robolectric, through the splash to the
 * main screen. Run as `mvn test -Dtest=StartLauncher -Dthef1.params=FILE [-Dthef1.posicion=N]
 * [-Dthef1.shot=PNG]` (README); surefire's default includes don't match this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartLauncher.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    /** The app as a device that stored the given params JSON. */
    public static class App extends TheF1 {
        @Override
        public void onCreate() {
            try {
                String json = new String(Files.readAllBytes(Paths.get(System.getProperty("thef1.params"))),
                        StandardCharsets.UTF_8);
                // The JSON goes under the preferences name and key the app reads, and commit
                // finishes before super.onCreate, so the app's start already finds it.
                getSharedPreferences("ParamsPreferences", Context.MODE_PRIVATE).edit().putString("Params", json).commit();
            } catch (Exception e) {
                // A missing thef1.params property or an unreadable file stops the run here rather
                // than letting the app start without the given params.
                throw new IllegalStateException("thef1.params: " + e);
            }
            super.onCreate();
        }
    }

    /**
     * Set once per test instance and shared by every waitFor call, so the whole run gets two
     * minutes, not each step.
     */
    private final long deadline = System.currentTimeMillis() + 120_000;
    private View screen;

    private void round() throws Exception {
        // The serial executor runs tasks one at a time in submission order. Once this empty marker
        // completes, every AsyncTask queued before it has finished, and idling the main looper
        // then delivers their posted results.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(120, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(String step) throws Exception {
        if (System.currentTimeMillis() > deadline) {
            show();
            throw new AssertionError("timed out waiting for " + step);
        }
        round();
        Thread.sleep(100);
    }

    @Test
    public void start() throws Exception {
        round();
        Intent start = new Intent(TheF1.getApplication(), BienvenidaGui.class)
                .putExtra("posicion", Integer.getInteger("thef1.posicion", 0));
        BienvenidaGui splash = Robolectric.buildActivity(BienvenidaGui.class, start).setup().get();
        screen = splash.getWindow().getDecorView();
        Intent next;
        // Loops until the splash has started another activity. Each pass accepts whichever dialog
        // is visible, then lets queued work run.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            if (splash.legalDialog != null && splash.legalDialog.isVisible()) {
                tap(splash.findViewById(R.id.legalAceptar), "legal notice");
            } else if (splash.plusDialog != null && splash.plusDialog.isVisible()) {
                tap(splash.findViewById(R.id.plusAceptar), "plus offer");
            }
            waitFor("the splash to open the main screen");
        }
        ActivityController<ElnefenGui> main = Robolectric.buildActivity(ElnefenGui.class, next).setup();
        screen = main.get().getWindow().getDecorView();
        // The main screen counts as loaded after three rounds in a row start no activity; any
        // started activity resets the count to 0.
        int stable = 0;
        while (stable < 3) {
            waitFor("the main screen to load");
            stable = shadowOf(main.get()).getNextStartedActivity() == null ? stable + 1 : 0;
        }
        show();
    }

    private void tap(View button, String what) {
        System.out.println("== " + what);
        print(screen);
        button.performClick();
    }

    private void show() throws Exception {
        System.out.println("== screen");
        print(screen);
        // Math.max keeps the bitmap at least 1x1, because a view that was never laid out has size
        // 0 and createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("thef1.shot", "target/thef1-start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Hidden or gone views are skipped along with their whole subtree, and empty TextViews
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

package es.elnefen.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import es.briravel.thef1.TheF1;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The app as a device that stored the params of stubs/feeds: the feeds are served from 127.0.0.1
 * (the start command's documents, with its host replaced by this server's), and the params JSON is
 * stored before TheF1 starts. Tests use it with @Config(application = FeedsApp.class).
 */
public class FeedsApp extends TheF1 {

    /** Documents that replace (or, when null, remove: 404) a file of stubs/feeds, by path. */
    public static final Map<String, String> OVERRIDES = new HashMap<>();
    /**
     * Relative path, so tests must run with the module folder as the working directory.
     */
    private static final Path FEEDS = Paths.get("stubs/feeds");
    /**
     * One server is shared by every test in the JVM. It is started on first use and never stopped.
     */
    private static HttpServer server;

    @Override
    public void onCreate() {
        // The params must be stored before super.onCreate, because TheF1 reads them as it starts.
        getSharedPreferences("ParamsPreferences", Context.MODE_PRIVATE).edit()
                .putString("Params", document("/params.json")).commit();
        super.onCreate();
        // Startup tasks finish before a test builds any activity.
        settle();
    }

    /** Base URL of the feed server, e.g. http://127.0.0.1:PORT */
    public static synchronized String host() {
        // This is synchronized because the server's handler thread also reaches here through
        // document. Port 0 takes any free port.
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                String doc = document(path);
                byte[] b = doc == null ? new byte[0] : doc.getBytes(charset(path));
                // A length of -1 sends no body, which is used for the 404 and for an empty
                // document.
                ex.sendResponseHeaders(doc == null ? 404 : 200, b.length == 0 ? -1 : b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static String document(String path) {
        try {
            // A key mapped to null gives a 404. A file that is missing also ends in null through
            // the IOException.
            String doc = OVERRIDES.containsKey(path) ? OVERRIDES.get(path)
                    : new String(Files.readAllBytes(FEEDS.resolve(path.substring(1))), charset(path));
            return doc == null ? null : doc.replace("http://127.0.0.1:8000", host());
        } catch (IOException e) {
            return null;
        }
    }

    /** Pictures pass byte for byte; the documents are UTF-8. */
    private static Charset charset(String path) {
        // ISO-8859-1 maps each byte to one char and back, so a picture read as text is served
        // unchanged.
        return path.endsWith(".jpg") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
    }

    /** Lets the app's AsyncTasks (serial executor) finish and runs what they posted to the main looper. */
    public static void settle() {
        // Finished tasks may post work that starts more tasks, so there are three rounds. Each
        // round drains the serial queue and then the main looper.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            // The serial executor runs in order, so once the marker has run every task queued
            // before it has run.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            try {
                marker.get(60, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): no analytics server is
// reachable here. It keeps the logged events in memory and writes them to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /**
     * Absent from the real class; holds logged events.
     */
    public final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(name + " " + params);
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}

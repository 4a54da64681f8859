/*
 * Base for XML parsers: subclasses get raw document text from getStringToParser and turn it into
 * data in parse. When the device is online and the URL is well formed, the text is downloaded and
 * cached in the private preferences file "preferences_xml". Otherwise the last cached text is
 * returned, or an empty string if nothing is cached.
 */
package es.elnefen.xml.parsers.base;

import android.content.Context;
import android.content.SharedPreferences;

import es.elnefen.utils.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public abstract class AbstractParser {

    private final String PREFERENCES_XML = "preferences_xml";
    private final String XML = "xml";

    /**
     * Example: keySP "news" reads and writes the preference entry "newsxml".
     */
    protected String getStringToParser(Context context, String urlXml, String keySP) {
        if (verifyUrl(context, urlXml)) {
            return getStringFromUrl(context, urlXml, keySP);
        }
        return getStringFromPreferences(context, keySP);
    }

    /**
     * Every successful fetch overwrites the cache under keySP + "xml". Any failure, a timeout
     * or another error, falls back to the cached copy.
     */
    private String getStringFromUrl(Context context, String url, String keySP) {
        try {
            URL urlCon = new URL(url);
            URLConnection connection = urlCon.openConnection();
            // The limits are 5 s to connect and 10 s per read. Going over either throws
            // SocketTimeoutException, which is handled below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            InputStream inputStream = connection.getInputStream();
            String result;
            // The finally block closes the stream even when reading throws. saveData runs only
            // after a full read, so a failed read never replaces the cache.
            try {
                result = IOUtils.toString(inputStream);
            } finally {
                inputStream.close();
            }
            saveData(context, keySP, result);
            return result;

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return getStringFromPreferences(context, keySP);
        } catch (Exception e) {
            e.printStackTrace();
            return getStringFromPreferences(context, keySP);
        }
    }

    /**
     * An empty string is returned both when nothing is cached and when reading fails, so callers
     * cannot tell these cases apart.
     */
    private String getStringFromPreferences(Context context, String keySP) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_XML, context.MODE_PRIVATE);
            return sp.getString(keySP + XML, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true only when ConnectionManager reports online and the URL string parses. A
     * malformed URL gives false.
     */
    private boolean verifyUrl(Context context, String urlXml) {
        try {
            if (ConnectionManager.isOnline()) {
                URL urlCon = new URL(urlXml);
                URLConnection connection = urlCon.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                return true;
            }
            // Offline: fall back to the cached copy
            return false;
        } catch (SocketTimeoutException stEX) {
            stEX.printStackTrace();
            return false;
        } catch (MalformedURLException mURLe) {
            mURLe.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void saveData(Context context, String keySP, String result) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_XML, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(keySP + XML, result);
        // apply updates the in-memory value at once and writes to disk later, so the next read of
        // this key sees the new text.
        editor.apply();
    }

    /**
     * Subclasses implement this and can get their input from the protected getStringToParser.
     */
    public abstract void parse();
}

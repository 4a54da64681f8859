/*
 * Records whether the legal URL or the installed app's version code has changed since the last
 * check, keeping both values in private shared preferences. showLegal must start each check: it
 * clears the flag, opens the preferences and creates the editor. The two update methods then read
 * from and write into those shared static fields.
 */
package es.elnefen.legal;

import android.content.Context;
import android.content.SharedPreferences;

import es.elnefen.statics.Constants;

public class LegalManager
{
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static final String URL_TAG = "LegalUrl";
    private static final String VERSION_TAG = "LegalVersion";
    private static final String LEGAL_TAG = "LegalPreferences";
    private static boolean RETAG = false;

    /**
     * Both checks only stage edits, so the single apply() below saves whatever changed in one
     * write. The result is true when either check of this call has found a difference.
     */
    public static boolean showLegal(Context context)
    {
        RETAG = false;
        preferences = context.getSharedPreferences(LEGAL_TAG, Context.MODE_PRIVATE);
        editor = preferences.edit();
        updateUrl();
        updateVersion(context);
        editor.apply();
        return RETAG;
    }

    private static void updateUrl()
    {
        try
        {
            // The comparison ignores case, so a stored URL that differs only in letter case is not
            // treated as a change and is not rewritten.
            String old = preferences.getString(URL_TAG,"");
            String current = Constants.LEGAL_URL;
            if(old != null && !old.equalsIgnoreCase(current))
            {
                editor.putString(URL_TAG,current);
                RETAG=true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void updateVersion(Context context)
    {
        try
        {
            // The default of 0 means that on a first run, with nothing stored, any nonzero version
            // code counts as a change. If the package lookup throws, the stack trace is printed
            // and no change is flagged.
            int oldVersion = preferences.getInt(VERSION_TAG, 0);
            int newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if(oldVersion != newVersion)
            {
                editor.putInt(VERSION_TAG, newVersion);
                RETAG= true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Drives the launch through chained callbacks. The consent callback starts ParametrosTask; its
 * onPostExecute starts GPActualTask, or goes straight to initApp when offline; and GPActualTask's
 * result leads to prepareApp. prepareApp re-enters itself through acceptLegal and acceptPlus until
 * both dialogs are done, then requests the splash interstitial. That ad's close, its load failure
 * or the PUBLI_INTER_KILL timeout calls initApp. State passes between these steps through static
 * Constants flags (the consent choice, which dialogs have been shown, the display metrics) and
 * through the GDPR_PREFERENCES file, which holds a launch counter and the personalized-ads choice.
 */
package es.elnefen.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import es.elnefen.ads.AdManager;
import es.elnefen.legal.LegalDialog;
import es.elnefen.legal.LegalManager;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.params.ParamsManager;
import es.elnefen.plus.PlusDialog;
import es.elnefen.plus.PlusManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.utils.ConnectionManager;
import es.elnefen.utils.FechasManager;
import es.elnefen.utils.MathManager;
import es.elnefen.xml.parsers.GPremiosParser;
import es.briravel.thef1.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Splash screen. It counts launches, may show the consent form, loads params, fetches the current
 * GP, shows the legal or plus dialog, then the entry interstitial, and finally opens ElnefenGui.
 */
public class BienvenidaGui extends FragmentActivity {

    private Context mContext;
    /**
     * Read from the launching intent's "posicion" extra (0 when there are no extras) and passed on
     * unchanged to ElnefenGui.
     */
    private int mPosicion = 0;
    /**
     * The timeout run sets this to null to mark that the launch has already moved on, and the
     * listener checks for that.
     */
    private PublisherInterstitialAd mPublisherInterstitialAd;
    public LegalDialog legalDialog;
    public PlusDialog plusDialog;

    /**
     * A field so that the consent-form callback, which runs after onCreate has returned, can store
     * the user's choice.
     */
    private SharedPreferences.Editor editor;
    /**
     * A field because onConsentFormLoaded must show the form built in the same statement that
     * creates the listener.
     */
    private ConsentForm form;

    /**
     * Set as soon as the splash ad is requested; prepareApp checks it so that a later call never
     * requests a second one.
     */
    private boolean mInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bienvenida_gui);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPosicion = extras.getInt("posicion");
        }

        SharedPreferences sharedPref = mContext.getSharedPreferences("GDPR_PREFERENCES",Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // gdprCont is the count before this launch, so the first launch sees 0. The incremented
        // value is written asynchronously through apply().
        final int gdprCont = sharedPref.getInt("GDPR_COUNTER",0);
        final boolean gdprPersonalized = sharedPref.getBoolean("GDPR_PERSONALIZED",false);

        Log.v("***Consent***","GDPR_COUNTER: " + gdprCont);
        Log.v("***Consent***","GDPR_PERSONALIZED: " + gdprPersonalized);

        editor.putInt("GDPR_COUNTER",gdprCont + 1);
        editor.apply();
        // The stored choice takes effect right away, so requests made without showing the form
        // still respect it.
        Constants.PUBLI_PERSONALIZADA = gdprPersonalized;

        String publisherId = ParamsManager.getDfp().getKey();

        ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
        String[] publisherIds = {publisherId};
        // Every outcome (update failed, form not needed, form closed, form error) starts
        // ParametrosTask, so the launch continues whatever the consent SDK reports.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.v("***Consent***","consentStatus: " + consentStatus);

                // The form is offered only to users with no stored personalized choice, and only
                // on launches where MathManager.esMultiplo(gdprCont, PUBLI_GDPR_CONT) holds. Once
                // personalized is stored, this launch path never shows the form again.
                if (!gdprPersonalized) {
                    if (MathManager.esMultiplo(gdprCont,Constants.PUBLI_GDPR_CONT)) {
                        URL privacyUrl = null;
                        try {
                            // If PUBLI_GDPR_URL is malformed, the error is only printed and a null
                            // privacy URL goes to the builder.
                            privacyUrl = new URL(Constants.PUBLI_GDPR_URL);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        form = new ConsentForm.Builder(mContext, privacyUrl)
                                .withListener(new ConsentFormListener() {
                                    @Override
                                    public void onConsentFormLoaded() {
                                        Log.v("***Consent***","onConsentFormLoaded()");
                                        // The form can only be shown once loading finishes;
                                        // form.load() below starts that loading.
                                        form.show();
                                    }

                                    @Override
                                    public void onConsentFormOpened() {
                                        Log.v("***Consent***","onConsentFormOpened()");
                                    }

                                    @Override
                                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                        Log.v("***Consent***","onConsentFormClosed() - consentStatus:" + consentStatus + ", userPrefersAdFree:" + userPrefersAdFree);
                                        // Only PERSONALIZED stores true. Any other status,
                                        // including unknown, stores false and is tracked as
                                        // no_personalizada.
                                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                                            Constants.PUBLI_PERSONALIZADA = true;
                                            editor.putBoolean("GDPR_PERSONALIZED",true);
                                            editor.apply();
                                            TrackingManager.tagEvent("gdpr","personalizada",String.valueOf(gdprCont));
                                        } else {
                                            Constants.PUBLI_PERSONALIZADA = false;
                                            editor.putBoolean("GDPR_PERSONALIZED",false);
                                            editor.apply();
                                            TrackingManager.tagEvent("gdpr","no_personalizada",String.valueOf(gdprCont));
                                        }
                                        new ParametrosTask().execute();
                                    }

                                    @Override
                                    public void onConsentFormError(String errorDescription) {
                                        Log.v("***Consent***","onConsentFormError() - errorDescription: " + errorDescription);
                                        new ParametrosTask().execute();
                                    }
                                })
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .build();
                        form.load();
                    } else {
                        new ParametrosTask().execute();
                    }
                } else {
                    new ParametrosTask().execute();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.v("***Consent***","onFailedToUpdateConsentInfo() - errorDescription: " + errorDescription);
                new ParametrosTask().execute();
            }
        });
    }

    private void prepareApp() {
        // Takes one step per call, in priority order: the legal dialog, then the plus dialog, then
        // the interstitial. Accepting a dialog sets its shown flag and calls prepareApp again, so
        // a launch that needs both dialogs goes legal, plus, then ad. The dialogs are added over
        // android.R.id.content and onto the back stack.
        if (Constants.LEGAL_ENABLED && !Constants.LEGAL_MOSTRADO && LegalManager.showLegal(mContext)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            legalDialog = LegalDialog.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.add(android.R.id.content, legalDialog).addToBackStack(null).commit();
        } else if (Constants.PLUS_ENABLED && !Constants.PLUS_MOSTRADO && PlusManager.showPlus(mContext)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            plusDialog = PlusDialog.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.add(android.R.id.content, plusDialog).addToBackStack(null).commit();
        } else {
            if (!mInit) {
                // "appstar" becomes the last segment of the splash ad unit path.
                loadDfpIntersitial(BienvenidaGui.this, "appstar");
            }
        }
    }

    private void initApp() {
        // The last step of the launch. It starts AdManager's repeating size refill (each call adds
        // another chain), opens ElnefenGui with the original position, and finishes the splash. It
        // is reached from the offline path, the interstitial listener or the timeout.
        AdManager.resetSizes();
        Intent iGUI = new Intent(mContext, ElnefenGui.class);
        iGUI.putExtra("posicion", mPosicion);
        startActivity(iGUI);
        finish();
    }

    public void acceptLegal() {
        // Marking the dialog as shown lets the following prepareApp move on to the plus dialog or
        // the interstitial.
        legalDialog.dismiss();
        Constants.LEGAL_MOSTRADO = true;
        prepareApp();
    }

    public void acceptPlus() {
        // The same as acceptLegal for the plus dialog; the next prepareApp goes on to the
        // interstitial.
        plusDialog.dismiss();
        Constants.PLUS_MOSTRADO = true;
        prepareApp();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back cannot close the splash. While a dialog is visible,
        // pressing back counts as accepting it.
        if (legalDialog != null && legalDialog.isVisible()) {
            acceptLegal();
        }
        if (plusDialog != null && plusDialog.isVisible()) {
            acceptPlus();
        }
    }

    private class ParametrosTask extends AsyncTask<Void,Integer,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Params are loaded off the UI thread, and only when none are in memory yet.
            // PLUS_ENABLED is read only after setParametros has run.
            if (ParamsManager.getParams() == null) {
                ParamsManager.readParams();
                ParamsManager.setParametros();
                if (Constants.PLUS_ENABLED) {
                    PlusManager.configPlus(Constants.PLUS_URL);
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void params) {
            Datos.initListaLectura();
            final DisplayMetrics dm = new DisplayMetrics();
            // Runs on the UI thread; the display density and pixel size are stored as static
            // Constants values.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            int widthDisplay = dm.widthPixels;
            int heightDisplay = dm.heightPixels;
            Constants.densityDisplay=density; Constants.widthDisplay=widthDisplay; Constants.heightDisplay=heightDisplay;

            // When offline, after ConnectionManager.error() the GP fetch, both dialogs and the
            // splash interstitial are skipped, and ElnefenGui opens directly.
            if (ConnectionManager.isOnline()) {
                new GPActualTask().execute();
            } else {
                ConnectionManager.error();
                initApp();
            }
        }
    }

    private class GPActualTask extends AsyncTask<Void, Void, ArrayList<GPremio>> {
        /**
         * Starts as an empty list, so a parse failure returns an empty list rather than null.
         */
        ArrayList<GPremio> calendarioGPremios = new ArrayList<>();

        @Override
        protected ArrayList<GPremio> doInBackground(Void... v) {
            // TEST_MODE reads from TEST_URL with the "testactual" arguments instead of
            // URL_GP_ACTUAL with "gpactual".
            if (Constants.TEST_MODE) {
                try {
                    GPremiosParser p = new GPremiosParser(mContext, Constants.TEST_URL, "testactual", 3);
                    p.parse();
                    calendarioGPremios = p.getListaGPremios();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    GPremiosParser p = new GPremiosParser(mContext, Constants.URL_GP_ACTUAL, "gpactual", 2);
                    p.parse();
                    calendarioGPremios = p.getListaGPremios();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return calendarioGPremios;
        }

        @Override
        protected void onPostExecute(ArrayList<GPremio> calendarioGPremios) {
            try {
                // Banner data is updated only when at least one GP was parsed. Errors here are
                // printed, and the launch still goes on to prepareApp.
                if (calendarioGPremios.size() > 0) {
                    FechasManager.setDataBannerGP(calendarioGPremios);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            prepareApp();
        }
    }

    /**
     * Requests the splash interstitial, targeted at position INICIO; the consent choice picks a
     * personalized request or one with npa=1, as in AdManager. With ads disabled, it skips the ad
     * and calls initApp at once.
     */
    public void loadDfpIntersitial(Activity activity, String adName) {
        try {
            // Set first, so even a request that is disabled or throws counts as started for
            // prepareApp.
            mInit = true;
            if (Constants.PUBLI_ENABLED) {
                Log.v("***AdManager***","loadDfpIntersitial(" + activity + ", " + adName + ")");
                mPublisherInterstitialAd = new PublisherInterstitialAd(activity);

                PublisherAdRequest adRequestDFP;
                if (Constants.PUBLI_PERSONALIZADA) {
                    adRequestDFP = new PublisherAdRequest.Builder()
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, AdManager.KEY_VALUE_TYPE.EXTERNO)
                            .addCustomTargeting(AdManager.KEY_TAG_POS, AdManager.KEY_VALUE_POS.INICIO)
                            .build();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestDFP = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, AdManager.KEY_VALUE_TYPE.EXTERNO)
                            .addCustomTargeting(AdManager.KEY_TAG_POS, AdManager.KEY_VALUE_POS.INICIO)
                            .build();
                }

                mPublisherInterstitialAd
                        .setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + adName);

                mPublisherInterstitialAd.loadAd(adRequestDFP);

                // loadAd is asynchronous, so this seldom finds a loaded ad; onAdLoaded does the
                // showing.
                if (mPublisherInterstitialAd.isLoaded()) {
                    mPublisherInterstitialAd.show();
                }

                // Si el intersticial no está listo pasado PUBLI_INTER_KILL, se continúa sin él
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // After PUBLI_INTER_KILL ms, an ad that is not loaded or still loading is
                        // dropped and the app continues. If onAdLoaded or onAdFailedToLoad arrives
                        // later, it sees null and does nothing.
                        if (!mPublisherInterstitialAd.isLoaded() || mPublisherInterstitialAd.isLoading()) {
                            mPublisherInterstitialAd = null;
                            BienvenidaGui.this.initApp();
                        }
                    }
                };
                handler.postDelayed(runnable, Constants.PUBLI_INTER_KILL);

                mPublisherInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.v("***AdManager***", "loadDfpIntersitial() -- onAdLoaded() ");
                        if (mPublisherInterstitialAd != null) {
                            mPublisherInterstitialAd.show();
                        }
                        // Cancelling the timeout keeps a loaded ad from being dropped; the launch
                        // then continues only when the ad closes.
                        handler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onAdClosed() {
                        Log.v("***AdManager***", "loadDfpIntersitial() -- onAdClosed() ");
                        // Starting AdManager's global delay here makes in-app interstitials wait
                        // before the first one is requested.
                        AdManager.initTimerGlobal();
                        BienvenidaGui.this.initApp();
                        handler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("***AdManager***", "loadDfpIntersitial() -- onAdFailedToLoad(errorCode - " + errorCode + ") ");
                        // Skipped once the timeout has already called initApp, so ElnefenGui is
                        // not started twice.
                        if (mPublisherInterstitialAd != null) {
                            BienvenidaGui.this.initApp();
                        }
                        handler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.v("***AdManager***", "loadDfpIntersitial() -- onAdLeftApplication() ");
                        // Opening the ad or leaving the app only cancels the timeout; initApp then
                        // waits for onAdClosed.
                        handler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onAdOpened() {
                        Log.v("***AdManager***", "loadDfpIntersitial() -- onAdOpened() ");
                        handler.removeCallbacks(runnable);
                    }
                });
            } else {
                // With ads disabled, no timeout or listener is set up and the app opens
                // immediately.
                initApp();
            }
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - loadDfpIntersitial(" + activity + ", " + adName + ")");
            e.printStackTrace();
        }
    }
}

/*
 * Shows full-screen DFP interstitials and hands out banner sizes, rationing both through flags
 * held in Constants. Each interstitial request and each getAdSizeToCall call uses up the first
 * entry of Constants.PUBLI_SIZES through removeSize. Once the entries run out, PUBLI_ARRAY goes
 * false and loadDfp stops requesting. resetSizes keeps a repeating timer that reloads the sizes
 * and re-enables requests, while initTimerGlobal, started when an ad closes, holds requests back
 * until its delay and the image count allow them. Both timers use a no-argument Handler, so they
 * must be started on a thread with a Looper, such as the UI thread.
 */
package es.elnefen.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdManager {

    /**
     * Each request replaces this field, and the listener calls show() through it, so show() acts
     * on the most recent request.
     */
    private static PublisherInterstitialAd mPublisherInterstitialAd;

    /**Número de sizes que quedan por usar en Constants.PUBLI_SIZES*/
    private static int mRestantes = getPubliSizesLenght();
    /**Se incrementa cada vez que vence el temporizador de resetSizes
     * X=Constants.PUBLI_TIMER */
    private static int tramoMinuto = 0;

    /**
     * Interface con los valores de la key de posición para DFP
     *
     */
    public interface KEY_VALUE_POS {
        String INICIO = "inicio";
        String LISTADO = "listado";
        String DETALLE = "detalle";
        String GALERIA = "galeria";
        String NOTIFICACION = "notificacion";
        String NATIVE = "native";
    }

    public interface KEY_VALUE_TYPE {
        String EXTERNO = "ext";
        @SuppressWarnings("unused") String INTERNO = "int";
    }

    /**
     * Custom-targeting key names, also used by BienvenidaGui for its own splash request.
     */
    public static String KEY_TAG_TYPE = "adverttype", KEY_TAG_POS = "pos", KEY_TAG_LIST = "list";

    /**
     * Requests an interstitial only when PUBLI_ENABLED, PUBLI_CALL and PUBLI_ARRAY are all true,
     * and otherwise returns silently. A sectionId of "home", in any case, gives the slot suffix
     * "home"; any other id gives that section's ad key. Any exception is logged and swallowed.
     */
    public static void loadDfp(Activity activity, String sectionId, String posKey) {

        try {
            if (Constants.PUBLI_ENABLED) {
                if (Constants.PUBLI_CALL) {
                    if (Constants.PUBLI_ARRAY) {
                        Log.v("***AdManager***", "loadDfp(" + activity + ", " + sectionId + ", " + posKey + ")");
                        // One size entry is used up per request. After the last one, removeSize
                        // turns PUBLI_ARRAY off, and further calls are skipped until resetSizes
                        // refills the array.
                        removeSize(Constants.PUBLI_SIZES);
                        String subTituloSlot = "home";
                        if (!sectionId.equalsIgnoreCase("home")) {
                            subTituloSlot = ParamsManager.getSection(sectionId).getAdKey();
                        }
                        loadDfpIntersitial(activity, subTituloSlot, posKey);
                    }
                }
            }
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - loadDfp(" + activity + ", " + sectionId + ", " + posKey + ")");
            e.printStackTrace();
        }
    }

    /**
     * PUBLI_LOCK is true from here until the ad loads, fails or closes. Opening the ad or leaving
     * the app sets it true again.
     */
    private static void loadDfpIntersitial(Activity activity, String adName, String posKey) {
        try {
            Log.v("***AdManager***", "loadDfpIntersitial(" + activity + ", " + adName + ", " + posKey + ")");
            Constants.PUBLI_LOCK = true;
            mPublisherInterstitialAd = new PublisherInterstitialAd(activity);

            PublisherAdRequest adRequestDFP;
            // Without personalized consent, the AdMob network extras add npa=1 to ask for
            // non-personalized ads.
            if (Constants.PUBLI_PERSONALIZADA) {
                adRequestDFP = new PublisherAdRequest.Builder()
                        .addCustomTargeting(KEY_TAG_TYPE, KEY_VALUE_TYPE.EXTERNO)
                        .addCustomTargeting(KEY_TAG_POS, posKey)
                        .build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestDFP = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                        .addCustomTargeting(KEY_TAG_TYPE, KEY_VALUE_TYPE.EXTERNO)
                        .addCustomTargeting(KEY_TAG_POS, posKey)
                        .build();
            }

            mPublisherInterstitialAd
                    .setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + adName);

            mPublisherInterstitialAd.loadAd(adRequestDFP);

            // loadAd is asynchronous, so this check only catches an ad that is already loaded;
            // normally the ad is shown from onAdLoaded.
            if (mPublisherInterstitialAd.isLoaded()) {
                mPublisherInterstitialAd.show();
            }

            mPublisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v("***AdManager***", "loadDfpIntersitial() -- onAdLoaded() ");
                    mPublisherInterstitialAd.show();
                    Constants.PUBLI_LOCK = false;
                }

                @Override
                public void onAdLeftApplication() {
                    Log.v("***AdManager***", "loadDfpIntersitial() -- onAdLeftApplication() ");
                    Constants.PUBLI_LOCK = true;
                }

                @Override
                public void onAdOpened() {
                    Log.v("***AdManager***", "loadDfpIntersitial() -- onAdOpened() ");
                    Constants.PUBLI_LOCK = true;
                }

                @Override
                public void onAdClosed() {
                    Log.v("***AdManager***", "loadDfpIntersitial() -- onAdClosed() ");
                    // initTimerGlobal sets PUBLI_CALL false, so the next loadDfp is refused until
                    // its delay and the image count allow it.
                    initTimerGlobal();
                    Constants.PUBLI_LOCK = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.v("***AdManager***", "loadDfpIntersitial() -- onAdFailedToLoad(errorCode - " + errorCode + ") ");
                    Constants.PUBLI_LOCK = false;
                }

            });
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - loadDfpIntersitial(" +activity + ", " + adName + ", " + posKey +")");
            Constants.PUBLI_LOCK = false;
            e.printStackTrace();
        }
    }

    /**Este metodo restaura periódicamente el array de sizes de PUBLI_SIZES original*/
    public static void resetSizes() {
        Log.v("***AdManager***", "resetSizes()");
        try {
            // Each call posts one run on a new Handler, and that run calls resetSizes again. The
            // refill therefore repeats every PUBLI_TIMER ms, and every extra call from outside
            // starts another independent chain.
            final Handler handler = new Handler();
            final Runnable runnableArray = new Runnable() {
                @Override
                public void run() {
                    Log.v("***AdManager***", "runnableArray");
                    tramoMinuto += 1;
                    // removeSize never shrinks the array's length, so this detects used entries.
                    // For example, 4 entries after one request give mRestantes 3 < 4, which
                    // reports "3,<tramoMinuto>".
                    if (mRestantes < Constants.PUBLI_SIZES.length) {
                        TrackingManager.tagAnalyticsEvent("publi", "reset", mRestantes + "," + tramoMinuto);
                    }
                    // Reloads from the comma-separated DFP param; for example, "300x250,t320x50"
                    // gives two entries.
                    Constants.PUBLI_SIZES = ParamsManager.getDfp().getSizes().split(",");
                    // mRestantes takes the length of the reloaded array.
                    mRestantes = Constants.PUBLI_SIZES.length;
                    handler.removeCallbacks(this);
                    // Re-enabling PUBLI_CALL here also lifts a block set by initTimerGlobal before
                    // its own delay ends.
                    Constants.PUBLI_ARRAY = true;
                    Constants.PUBLI_CALL = true;
                    resetSizes();
                }
            };
            handler.postDelayed(runnableArray, Constants.PUBLI_TIMER);
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - resetSizes()");
            e.printStackTrace();
        }
    }

    /**
     * PUBLI_CALL and PUBLI_SEG_CUMPLIDOS go false at once. After PUBLI_TIMER_GLOBAL ms the delay
     * is marked as passed, and PUBLI_CALL reopens right away only if the image count is 0 or at
     * least 3.
     */
    public static void initTimerGlobal() {
        Log.v("***AdManager***", "initTimerGlobal()");
        try {
            Constants.PUBLI_CALL = false; Constants.PUBLI_SEG_CUMPLIDOS = false;
            final Handler handler = new Handler();
            final Runnable runnableGlobal = new Runnable() {
                @Override
                public void run() {
                    Log.v("***AdManager***", "runnableGlobal");
                    if (Constants.PUBLI_IMAGES_CONT >= 3 || Constants.PUBLI_IMAGES_CONT == 0) {
                        Constants.PUBLI_CALL = true;
                        Constants.PUBLI_IMAGES_CONT = 0;
                    }
                    Constants.PUBLI_SEG_CUMPLIDOS = true;
                    handler.removeCallbacks(this);
                }
            };
            handler.postDelayed(runnableGlobal, Constants.PUBLI_TIMER_GLOBAL);
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - initTimerGlobal()");
            e.printStackTrace();
        }
    }

    /**
     * Reopens PUBLI_CALL only after the delay has passed and the count has reached 3. For example,
     * if the timer fired with a count of 1, two more calls bring it to 3 and reopen PUBLI_CALL.
     * Calls made during the delay keep counting, and the timer run then treats a count of 3 or
     * more as enough.
     */
    public static void sumaContImages() {
        Constants.PUBLI_IMAGES_CONT += 1;
        if (Constants.PUBLI_IMAGES_CONT >= 3 && Constants.PUBLI_SEG_CUMPLIDOS) {
            Constants.PUBLI_CALL = true;
            Constants.PUBLI_IMAGES_CONT = 0;
        }
    }

    /**
     * @return Devuelve array de ids de los bloques destinados a LOAD BANNER
     */
    public static int[] getListBanner() {
        // If any entry is not numeric, or the list is null, the catch returns an empty array
        // rather than a partial one; for example, {"2","x"} gives {}.
        try {
            String[] stringArray = Constants.PUBLI_BANNER_LIST;
            int[] intArray = new int[stringArray.length];
            for(int i = 0; i < stringArray.length; i++) {
                intArray[i] = Integer.valueOf(stringArray[i]);
            }
            return intArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[0];
    }

    /**
     * @return Devuelve array de ids de los bloques destinados a LOAD BANNER
     */
    public static int[] getListBannerAux() {
        // Same all-or-nothing parsing as getListBanner, applied to PUBLI_BANNER_LIST_AUX.
        try {
            String[] stringArray = Constants.PUBLI_BANNER_LIST_AUX;
            int[] intArray = new int[stringArray.length];
            for(int i = 0; i < stringArray.length; i++) {
                intArray[i] = Integer.valueOf(stringArray[i]);
            }
            return intArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[0];
    }

    /**
     * Devuelve el size de Constants.PUBLI_SIZES
     * @return Constants.PUBLI_SIZES.length
     */
    private static int getPubliSizesLenght() {
        // Runs from mRestantes' initializer, so it sees PUBLI_SIZES as it is when AdManager is
        // first loaded. A null array gives 0.
        try {
            return Constants.PUBLI_SIZES.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Se crea un {@link AdSize} con el primer valor de PUBLI_SIZES
     * <p>{@link com.google.android.gms.ads.doubleclick.PublisherAdView}</p>
     * @return AdSize
     */
    public static AdSize getAdSizeToCall() {
        // "t300x250" splits into "t300" and "250", the leading "t" is dropped, and the result is
        // AdSize(300, 250). A null first slot, an empty array, or a failed parse gives 320x50
        // instead. An entry with no "x" fails before removeSize and so is not used up.
        try {
            if (Constants.PUBLI_SIZES[0] != null) {
                String width = Constants.PUBLI_SIZES[0].split("x")[0];
                String height = Constants.PUBLI_SIZES[0].split("x")[1];
                if (width.startsWith("t")) {
                    width = width.substring(1);
                }
                if (height.startsWith("t")) {
                    height = height.substring(1);
                }
                Log.v("***AdManagerSize***", width +"x" +height);
                removeSize(Constants.PUBLI_SIZES);
                return new AdSize(Integer.valueOf(width), Integer.valueOf(height));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AdSize(320, 50); //Default size
    }

    /**
     * Se elimina el primer valor del array de sizes y se guarda en PUBLI_SIZES.
     */
    private static void removeSize(String[] array) {
        // toArray writes back into the passed array, which is longer than the list, so the
        // elements shift left and a null follows the last one. For example, {a,b,c} becomes
        // {b,c,null}, then {c,null,null}, then all null, at which point PUBLI_ARRAY goes false. An
        // empty array throws in remove(0), so mRestantes is not decremented.
        try {
            List<String> sizesList = new ArrayList<>(Arrays.asList(array));
            sizesList.remove(0); mRestantes -= 1;
            Constants.PUBLI_SIZES = sizesList.toArray(array);
            if (Constants.PUBLI_SIZES[0] == null) {
                Constants.PUBLI_ARRAY = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Runs a settings screen with two controls: a switch for personalized ad consent and a seek bar
 * for article text size, previewed in a web view. Each switch change asks for confirmation in a
 * dialog. On confirmation it updates the consent library's status, the global
 * Constants.PUBLI_PERSONALIZADA flag and the "GDPR_PREFERENCES" store. When the dialog is refused
 * or dismissed, the code flips the switch back and uses the lock field to ignore that flip. The
 * seek bar step, 0 to 5, maps to a text zoom of 100 to 150 percent, which is saved with the step
 * in "LETRA_PREFERENCES" and applied to the preview, while a sliding menu leads to other sections.
 */
package es.elnefen.gui.ajustes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.thef1.R;

public class AjustesActivity extends Activity {
    /**
     * Text size store: "LETRA_VAL" holds the seek bar step and "LETRA_SIZE" the zoom percent
     * derived from it.
     */
    SharedPreferences letraPreferences;
    /**
     * editor writes the consent store and letraEditor the text size store; both are created once
     * in onCreate and reused by the listeners.
     */
    private SharedPreferences.Editor editor, letraEditor;

    private Context mContext;

    private MenuSliding mSliding;
    /**
     * Both come from the launching intent: the name becomes the title bar text and the id becomes
     * part of the tracking tag.
     */
    private String mIdSeccion, mNombreSeccion;
    private WebView mWebMuestra;
    private TextView mTextTamano;
    /**
     * True only while the code itself is reverting the switch, so the listener ignores that one
     * call and clears the flag.
     */
    boolean lock=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajustes_activity);

        mContext = this;
        try {

            // Without extras both stay null; the title then shows nothing and the tracking tag
            // becomes "null.homepage".
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mIdSeccion = extras.getString("id_seccion");
                mNombreSeccion = extras.getString("nombre_seccion");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // loadBar runs after the extras are read because it sets the title from mNombreSeccion.
        loadBar();

        // Consent is kept in its own private store, apart from the text size store.
        SharedPreferences preferences = mContext.getSharedPreferences("GDPR_PREFERENCES", MODE_PRIVATE);
        editor = preferences.edit();

        try {

            TextView gdprInfo = (TextView)findViewById(R.id.gdprInfo);
            // Html.fromHtml turns the anchor into a link span, and the movement method set next
            // makes it respond to taps.
            gdprInfo.setText(Html.fromHtml("Sus datos permiten mostrar publicidad que es más relevante para sus intereses, tanto a nosotros " +
                    "como a nuestros socios comerciales. Para saber cómo utiliza Ediciones Ejemplo sus datos, pinche en este <a href='http://www.ediciones.example/aviso-de-privacidad'>enlace.</a>"));
            gdprInfo.setMovementMethod(LinkMovementMethod.getInstance());
        } catch(Exception e){
            e.printStackTrace();
        }

        Switch publiSwitch = (Switch)findViewById(R.id.publiSwitch);

        // The switch starts from the stored choice and is off when nothing has been stored yet.
        if(preferences.getBoolean("GDPR_PERSONALIZED", false)){
            publiSwitch.setChecked(true);
        } else {
            publiSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so opening the screen does not
        // show a dialog.
        publiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

                // A change the user makes opens a dialog; a change the code makes while reverting
                // reaches the else branch instead.
                if (!lock) {


                    if (isChecked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Turning consent on offers only "Aceptar". If the dialog is dismissed,
                        // nothing is saved and the switch goes back off, as the stored value and
                        // the global flag keep their old state.
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Consent is written to the consent library first, then mirrored
                                // in the global flag and the stored preference.
                                ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);
                                Constants.PUBLI_PERSONALIZADA = true;

                                editor.putBoolean("GDPR_PERSONALIZED", true);
                                editor.apply();
                                TrackingManager.tagEvent("gdpr", "personalizada", "ajustes");
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // lock is set before setChecked because setChecked(false) calls
                                // this listener again at once, and that call must not open a
                                // second dialog.
                                lock=true;
                                buttonView.setChecked(false);
                            }
                        });
                        builder.setMessage("Vas a activar la publicidad personalizada");
                        AlertDialog mAlert = builder.create();
                        mAlert.show();
                        TextView messageText = (TextView)mAlert.findViewById(android.R.id.message);
                        Button buttonPositive = (Button)mAlert.findViewById(android.R.id.button1);
                        Button buttonNegative = (Button)mAlert.findViewById(android.R.id.button2);
                        Typeface mainFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-Bold.ttf");
                        messageText.setTypeface(mainFont);
                        buttonPositive.setTypeface(mainFont);
                        buttonNegative.setTypeface(mainFont);

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                Constants.PUBLI_PERSONALIZADA = false;

                                editor.putBoolean("GDPR_PERSONALIZED", false);
                                // Opting out also resets "GDPR_COUNTER" to 0 in the same store, in
                                // the same apply.
                                editor.putInt("GDPR_COUNTER", 0);
                                editor.apply();
                                TrackingManager.tagEvent("gdpr", "no_personalizada", "ajustes");
                            }
                        });
                        builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Turning the switch back on makes it match the consent state,
                                // which "No" leaves unchanged; lock again suppresses the dialog
                                // for this change.
                                lock=true;
                                buttonView.setChecked(true);
                            }
                        });
                        // Dismissing the dialog (back or an outside tap) keeps consent, as "No" does.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                lock=true;
                                buttonView.setChecked(true);
                            }
                        });
                        builder.setMessage("Sus datos permiten que tanto nosotros como nuestros socios comerciales puedan mostrarle información más relevante a sus intereses. ¿Estás seguro? ");
                        AlertDialog mAlert = builder.create();
                        mAlert.show();
                        TextView messageText = (TextView)mAlert.findViewById(android.R.id.message);
                        Button buttonPositive = (Button)mAlert.findViewById(android.R.id.button1);
                        Button buttonNegative = (Button)mAlert.findViewById(android.R.id.button2);
                        Typeface mainFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-Bold.ttf");
                        messageText.setTypeface(mainFont);
                        buttonPositive.setTypeface(mainFont);
                        buttonNegative.setTypeface(mainFont);
                    }
                }
                else //Revert again to prevent repeat the exchange (changing again the Switch).
                    lock=false;
            }
        });

        letraPreferences = mContext.getSharedPreferences("LETRA_PREFERENCES", MODE_PRIVATE);
        letraEditor = letraPreferences.edit();
        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
        mTextTamano = (TextView) findViewById(R.id.tamano);
        // The label shows step over maximum; for example, step 2 with a maximum of 5 shows "2/5".
        mTextTamano.setText(letraPreferences.getInt("LETRA_VAL", 0)+"/"+seekBar.getMax());
        // With no stored value the bar starts at step 0, the smallest size.
        seekBar.setProgress(letraPreferences.getInt("LETRA_VAL", 0));

        mWebMuestra = (WebView)findViewById(R.id.webMuestra);
        // The preview starts at the stored zoom, 100 when none is stored, which matches step 0.
        loadWebMuestra(letraPreferences.getInt("LETRA_SIZE", 100));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // pval remembers the last progress value, so the stop callback can use it. Before any
            // move it is the saved step.
            int pval = seekBar.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // The label follows the thumb while dragging, but nothing is saved until the touch
               // ends.
               pval = progress;
                mTextTamano.setText(pval+"/"+seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTextTamano.setText(pval+"/"+seekBar.getMax());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTextTamano.setText(pval+"/"+seekBar.getMax());
                // Each step adds 10 percent to a base of 100, so step 3 gives 130; any step
                // outside 0 to 5 falls back to 100.
                int zoom = 0;
                switch (pval) {
                    case 0:
                        zoom = 100;
                        break;
                    case 1:
                        zoom = 110;
                        break;
                    case 2:
                        zoom = 120;
                        break;
                    case 3:
                        zoom = 130;
                        break;
                    case 4:
                        zoom = 140;
                        break;
                    case 5:
                        zoom = 150;
                        break;
                    default:
                        zoom = 100;
                        break;
                }

                loadWebMuestra(zoom);

                // Step and zoom are saved together, so the stored pair always matches the switch
                // table above.
                letraEditor.putInt("LETRA_VAL", pval);
                letraEditor.putInt("LETRA_SIZE", zoom);
                // apply writes in the background, and the change is visible in memory at once.
                letraEditor.apply();
            }
        });
    }

    /**
     * Sets the zoom as the web view's text zoom percentage, then reloads a fixed sample paragraph
     * in the article styles, with fonts taken from the app assets. It is called once from onCreate
     * and again after each seek bar release.
     */
    private void loadWebMuestra(int zoom){

        mWebMuestra.getSettings().setJavaScriptEnabled(true);

       mWebMuestra.getSettings().setTextZoom(zoom);
        String htmlWebMuestra = "<!DOCTYPE html><head>"
                + "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style type=\"text/css\"> "
                + "body {margin-left: 10px; margin-right: 10px;}"
                + " img {width: auto !important; height: auto !important; max-width: 100%; margin: auto;}"
                + " iframe {width: 100%; margin: auto;}"
                + " figure {width: 100%; margin: auto;}"
                + " a {color: #000000; font-weight: bold;}"
                + " @font-face {font-family: 'Oswald-Bold'; src: url('file:///android_asset/fonts/Oswald-Bold.ttf');}" +
                " @font-face {font-family: 'SourceSansPro-Bold'; src: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');}" +
                " @font-face {font-family: 'SourceSansPro-Regular'; src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');}" +
                " #imagen {float: left; padding: 10px;}" +
                " #titular {font-family: 'SourceSansPro-Bold'; font-size: 22px; color: #000000;}" +
                " #entradilla {font-family: 'SourceSansPro-Bold'; font-size: 18px;color: #777777;}" +
                " #texto {font-family: 'SourceSansPro-Regular'; font-size: 18px; color: #000000;}" +
                " table {font-family: 'SourceSansPro-Regular'; border-spacing: 0 1rem; border-collapse: separate; font-size: 150%;}" +
                " "
                +"</style></head><body>"

                +"<div id=\"texto\">Desplaza la barra para modificar el tamaño de letra de los articulos y adaptarla a tu gusto."
        +"</div><"
                +"/body></html>";



        mWebMuestra.loadDataWithBaseURL(null, htmlWebMuestra, "text/html", "UTF-8", "null");
    }

    /**
     * The settings screen's version of the menu setup: it opens other sections through
     * lanzarIntent rather than switching pager pages, and it sets the title from the intent.
     */
    @SuppressWarnings("deprecation")
    private void loadBar() {
        try {
            mSliding = new MenuSliding(this);
            mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Tapping the settings entry while already on this screen only closes the
                    // menu. Any other entry opens that section through lanzarIntent.
                    if (ParamsManager.getSections().size() - 1 != position) {
                        mSliding.lanzarIntent(position);
                    }
                    // The menu is toggled once on every tap, so it closes.
                    mSliding.openSlidingMenu(view);
                }
            });

            ImageView ibOpenMenu = (ImageView)findViewById(R.id.menubutton);
            ibOpenMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSliding.openSlidingMenu(v);
                }
            });
            ImageView ibHome = (ImageView)findViewById(R.id.menuicon);
            ibHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home icon passes index 0, the first entry of the full section list, to
                    // lanzarIntent.
                    mSliding.lanzarIntent(0);

                }
            });

            TextView mActionBarHomeTitle = (TextView) findViewById(R.id.titleSeccion);
            // setText shows an empty title when mNombreSeccion is null.
            mActionBarHomeTitle.setText(mNombreSeccion);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     *   ANALYTICS ITEMS
     */

    @Override
    protected void onStart() {
        // The tag is the launch id plus ".homepage", so it is "ajustes.homepage" when ElnefenGui
        // opens this screen.
        super.onStart();
        try{
            // mIdSeccion comes from the launching intent; ElnefenGui sends "ajustes".
            TrackingManager.tagView(this.getParent(), mIdSeccion+".homepage");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}

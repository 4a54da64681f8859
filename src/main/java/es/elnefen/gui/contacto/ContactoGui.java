/*
 * Shows a contact screen with fixed texts from Constants, a logo loaded through ImageLoader, the
 * app version and a list of other apps for the section named by the "id_seccion" argument.
 * onCreateView wires the views and starts ContactoTask only when that section is the current one.
 * The task reuses the list cached in Datos.getListaLectura() under the section id, or else parses
 * it from the section URL. It then caches a copy, drops the entry whose name matches this app and
 * hands the rest to the adapter. Tapping a row opens that row's store link, and tapping the logo
 * opens a fixed web page.
 */
package es.elnefen.gui.contacto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.elnefen.adapters.list.AppeteciblesAdapter;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.contacto.Appetecible;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.xml.parsers.AppeteciblesParser;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class ContactoGui extends Fragment implements AdapterView.OnItemClickListener {

    private RelativeLayout 	mProgress;
    private RelativeLayout 	mSinContenido;
    private ListView 		mListView;
    private TextView 		empresa;
    private String 			mSectionId;
    /**
     * Set only in ContactoTask.onPostExecute after a non-empty list arrives; until then the list
     * has no rows, so onItemClick cannot be reached without it.
     */
    private AppeteciblesAdapter mAdapter;

    /**
     * True when the cache already holds a non-empty list for mSectionId; doInBackground then reads
     * the cache instead of parsing.
     */
    private boolean mLectura = false;

    /**
     * Activity captured when the view is built, used later to construct the adapter on the UI
     * thread.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.contacto_gui,container,false);
        this.mContext = getActivity();

        Bundle args = this.getArguments();
        if (args != null) {
            mSectionId = args.getString("id_seccion");
        }

        mProgress = (RelativeLayout) view.findViewById(R.id.progress);
        mSinContenido = (RelativeLayout) view.findViewById(R.id.sin_contenido);
        empresa = (TextView) view.findViewById(R.id.empresa);
        TextView web = (TextView) view.findViewById(R.id.web);
        TextView pie = (TextView) view.findViewById(R.id.pie);
        TextView cookieText = (TextView) view.findViewById(R.id.cookieText);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(R.drawable.selector_listview);
        mListView.setFriction(0.8f);

        // Each optional text is rendered as HTML with LinkMovementMethod so its links respond to
        // taps; a null constant hides the view entirely.
        if(Constants.COOKIE_CONTACTO != null) {
            cookieText.setText(Html.fromHtml(Constants.COOKIE_CONTACTO));
            cookieText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            cookieText.setVisibility(View.GONE);
        }

        if(Constants.WEB_CONTACTO != null) {
            web.setText(Html.fromHtml(Constants.WEB_CONTACTO));
            web.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            web.setVisibility(View.GONE);
        }

        pie.setText(Constants.INFO_CONTACTO);

        ImageView imagenCorporativa = (ImageView) view.findViewById(R.id.imagenCorporativa);
        // The logo URL comes from the contact parameters, and ImageLoader fills the view
        // asynchronously.
        ImageLoader.getInstance().displayImage(ParamsManager.getContact().getLogo(), imagenCorporativa);
        imagenCorporativa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example"));
                startActivity(intent);
            }
        });

        // The list is fetched only when mSectionId matches ElnefenGui.SECTION_ACTUAL; otherwise the
        // list stays empty and the progress view keeps its layout state. A null mSectionId yields
        // false here, not an exception.
        if(ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
            new ContactoTask().execute();
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter directly; the row's getTienda() string is parsed as the
        // URI that ACTION_VIEW opens.
        Appetecible appetecible = (Appetecible) mAdapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appetecible.getTienda()));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The version name is read on every resume; any lookup failure is only printed and
            // leaves the field with its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            empresa.setText("Versión " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in the usual AsyncTask order: onPreExecute decides between cache and network,
     * doInBackground loads, and onPostExecute fills the list or shows the no-content view.
     */
    private class ContactoTask extends AsyncTask<Void, Void, ArrayList<Appetecible>> {

        ArrayList<Appetecible> listaApps = new ArrayList<Appetecible>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            try {
                // If the cache has no list for this section, the call on it throws and the catch
                // leaves mLectura false, so the list is parsed instead.
                if (Datos.getListaLectura().get(mSectionId).size() > 0) {
                    mLectura = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Appetecible> doInBackground(Void... params) {
            try {
                if(!mLectura) {
                    AppeteciblesParser parser = new AppeteciblesParser(getContext(),
                            ParamsManager.getSection(mSectionId).getUrl(), mSectionId);
                    parser.parse();
                    listaApps = parser.getListaAppetecibles();
                } else {
                    listaApps = Datos.getListaLectura().get(mSectionId);
                }
            } catch (Exception ex) {
                // Any lookup or parse failure returns null, which onPostExecute treats like an
                // empty list.
                return null;
            }
            return listaApps;
        }

        @Override
        protected void onPostExecute(ArrayList<Appetecible> result) {
            try {
                if (result != null && result.size() > 0) {
                    // The copy is cached before the current app is removed below, so the cache
                    // keeps the full list and a later run reading it removes that entry again.
                    Datos.getListaLectura().put(mSectionId, (ArrayList<Appetecible>) result.clone());
                    mProgress.setVisibility(View.INVISIBLE);
                    // Quitamos la App actual para no mostrarla, y mostramos el resto
                    for(Appetecible ap : result) {
                        if(ap.getAppName().equalsIgnoreCase(ParamsManager.getContact().getAppName())){
                            result.remove(ap);
                            // Leaving the loop right after remove stops the for-each from
                            // continuing over a modified list; only the first matching name is
                            // dropped.
                            break;
                        }
                    }
                    mAdapter = new AppeteciblesAdapter(mContext, result);
                    mListView.setAdapter(mAdapter);
                } else {
                    mProgress.setVisibility(View.INVISIBLE);
                    mSinContenido.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mProgress.setVisibility(View.INVISIBLE);
                mSinContenido.setVisibility(View.VISIBLE);
            }
        }
    }
}

package es.elnefen.legal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import es.elnefen.gui.BienvenidaGui;
import es.elnefen.statics.Constants;
import es.briravel.thef1.R;

/**
 * Legal notice. BienvenidaGui adds it to android.R.id.content, over the splash; the only way on is
 * to accept it (Back does the same in BienvenidaGui).
 */
public class LegalDialog extends DialogFragment {

    /**
     * The empty public constructor lets the framework recreate the fragment after a restart.
     */
    public LegalDialog() {
    }

    public static LegalDialog newInstance() {
        return new LegalDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.legal_dialog, container, false);

        // The page is the URL LegalManager compares
        WebView legalWeb = (WebView) view.findViewById(R.id.legalWeb);
        // Keeps page navigation inside this WebView.
        legalWeb.setWebViewClient(new WebViewClient());
        // With no URL in the params the page stays blank, but the accept button still works.
        if (Constants.LEGAL_URL != null) {
            legalWeb.loadUrl(Constants.LEGAL_URL);
        }

        Button legalAceptar = (Button) view.findViewById(R.id.legalAceptar);
        // Only BienvenidaGui can host this dialog; in any other activity the cast throws on tap.
        legalAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BienvenidaGui) getActivity()).acceptLegal();
            }
        });

        return view;
    }
}

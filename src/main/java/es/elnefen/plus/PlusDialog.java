package es.elnefen.plus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import es.elnefen.gui.BienvenidaGui;
import es.briravel.thef1.R;

/**
 * Plus offer. BienvenidaGui adds it to android.R.id.content, over the splash; the only way on is
 * to accept it (Back does the same in BienvenidaGui).
 */
public class PlusDialog extends DialogFragment {

    /**
     * The empty public constructor lets the framework recreate the fragment after a restart.
     */
    public PlusDialog() {
    }

    public static PlusDialog newInstance() {
        return new PlusDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plus_dialog, container, false);

        // The offer page comes in the plus config
        WebView plusWeb = (WebView) view.findViewById(R.id.plusWeb);
        plusWeb.setWebViewClient(new WebViewClient());
        // The config and its url may both be missing. The page then stays blank, but accepting
        // still moves on.
        if (PlusManager.config != null && PlusManager.config.getUrl() != null) {
            plusWeb.loadUrl(PlusManager.config.getUrl());
        }

        Button plusAceptar = (Button) view.findViewById(R.id.plusAceptar);
        // Only BienvenidaGui can host this dialog; in any other activity the cast throws on tap.
        plusAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BienvenidaGui) getActivity()).acceptPlus();
            }
        });

        return view;
    }
}

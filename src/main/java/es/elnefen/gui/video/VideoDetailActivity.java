/*
 * Shows one YouTube video by loading its embed page in a WebView, with JavaScript enabled because
 * the embed player runs in script.
 */
package es.elnefen.gui.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.briravel.thef1.R;

/**
 * Plays the YouTube video whose id comes in the "id_video" extra, in its embed page.
 */
public class VideoDetailActivity extends Activity {

	private WebView mWebVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail_activity);

		String idVideo = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			idVideo = extras.getString("id_video");

		mWebVideo = (WebView) findViewById(R.id.webVideo);
		// A plain WebViewClient keeps navigations inside this WebView instead of handing them to a
		// browser app.
		mWebVideo.setWebViewClient(new WebViewClient());
		mWebVideo.setWebChromeClient(new WebChromeClient());
		mWebVideo.getSettings().setJavaScriptEnabled(true);
		// Without the extra nothing is loaded and the view stays blank, with no error shown.
		if (idVideo != null)
			mWebVideo.loadUrl("https://www.youtube.com/embed/" + idVideo);
	}
}

package es.elnefen.view.customTextView.statics;

public class ConstantsTextHtml
{
	// HTML
	public static final String IMG_STYLE = "<style type=\"text/css\"> body {margin-left: 10px; margin-right: 10px; margin-bottom: 10px; margin-top: -15px;} a {color: #FFFFFF; font-weight: bold;} h1,h2,h3,h4,h5,h6 {font-family: 'SourceSansPro-Bold'; font-size: 22px; color: #FFFFFF;} @font-face {font-family: 'Oswald-Bold'; src: url('file:///android_asset/fonts/Oswald-Bold.ttf');} @font-face {font-family: 'SourceSansPro-Bold'; src: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');} @font-face {font-family: 'SourceSansPro-Regular'; src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');} #texto {font-family: 'SourceSansPro-Regular'; font-size: 18px; color: #FFFFFF;} </style>";
	/**
	 * Caps images at the page width with automatic height so wide pictures shrink instead of
	 * overflowing. Iframes and figures fill the width. The titular, entradilla, texto and imagen
	 * ids style the headline, lead, body and a left-floated image.
	 */
	public static final String WEB_STYLE = "<style type=\"text/css\"> body {margin-left: 10px; margin-right: 10px;} img {width: auto !important; height: auto !important; max-width: 100%; margin: auto;} iframe {width: 100%; margin: auto;} figure {width: 100%; margin: auto;} a {color: #000000; font-weight: bold;} @font-face {font-family: 'Oswald-Bold'; src: url('file:///android_asset/fonts/Oswald-Bold.ttf');} @font-face {font-family: 'SourceSansPro-Bold'; src: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');} @font-face {font-family: 'SourceSansPro-Regular'; src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');} #imagen {float: left; padding: 10px;} #titular {font-family: 'SourceSansPro-Bold'; font-size: 22px; color: #000000;} #entradilla {font-family: 'SourceSansPro-Bold'; font-size: 18px;color: #777777;} #texto {font-family: 'SourceSansPro-Regular'; font-size: 18px; color: #000000;} table {font-family: 'SourceSansPro-Regular'; border-spacing: 0 1rem; border-collapse: separate; font-size: 150%;} </style>";
}

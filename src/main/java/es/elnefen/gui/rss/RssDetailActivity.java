/*
 * Shows the news items of one section in a swipeable pager. onCreate reads the position and
 * section from the intent, takes that section's list from Datos.getListaLectura() and sets up the
 * sliding menu and header. It then starts RssDetailTask, which builds one RssDetailFragment per
 * item, attaches the pager adapter and hides the progress view. The static mPosicion tracks the
 * current page; it drives view tracking and picks which item gets shared. Sharing first checks the
 * storage write permission, then DownloadImageShare saves the item's photo to a file and opens
 * ShareDialog with it.
 */
package es.elnefen.gui.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.rss.Noticia;
import es.elnefen.params.ParamsManager;
import es.elnefen.share.ShareDialog;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.thef1.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RssDetailActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private RelativeLayout mProgress;
	private ArrayList<Noticia> mListaNoticias = new ArrayList<Noticia>();

	private String mIdSeccion;
	private String mNombreSeccion;
	/**
	 * Static, so every instance shares it; onPageSelected writes it, and onClick, onStart and
	 * onRequestPermissionsResult read it.
	 */
	public static int mPosicion;

	private Context mContext;
	private List<RssDetailFragment> mFragments;
	private PagerAdapter mPagerAdapter;

	private MenuSliding mSliding;

	/**
	 * Written by DownloadImageShare: the JPEG saved for sharing, or null when the download, decode
	 * or write failed.
	 */
	private File mFile = null;
	private RssDetailFragment mFragmentActual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_detail_activity);
		mContext = this;

		try {

			Bundle extras = getIntent().getExtras();
			if (extras != null) {

				mPosicion = extras.getInt("posicion");
				mNombreSeccion = extras.getString("nombre_seccion");
				mIdSeccion = extras.getString("id_seccion");

				mListaNoticias = (ArrayList<Noticia>) Datos.getListaLectura().get(mIdSeccion);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mProgress = (RelativeLayout) findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);

		// Runs after the extras are read so the header shows mNombreSeccion.
		loadBar();

		new RssDetailTask().execute();
	}

	private void loadBar() {
		try {

			mSliding = new MenuSliding(this);

			mSliding.getLvSections().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							// The last section entry opens settings with CLEAR_TOP; every other
							// position goes to lanzarIntent. openSlidingMenu is then called with
							// the clicked view.
							if (ParamsManager.getSections().size() - 1 == position) {

								Intent mIntent = new Intent(mContext,
										AjustesActivity.class);
								mIntent.putExtra("id_seccion", "ajustes");
								mIntent.putExtra("nombre_seccion", "Ajustes");
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(mIntent);

								mSliding.openSlidingMenu(view);

							} else {
								mSliding.lanzarIntent(position);
							}

							mSliding.openSlidingMenu(view);
						}
					});

			ImageView mMenu = (ImageView) findViewById(R.id.menubutton);
			mMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});

			ImageView mShare = (ImageView) findViewById(R.id.sharebutton);
			mShare.setOnClickListener(this);

			TextView tvTitulo = (TextView) findViewById(R.id.titleSeccion);
			tvTitulo.setText(mNombreSeccion);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread of RssDetailTask and only creates fragments, in list order;
	 * the index stored as "posicion" matches the pager position. An exception ends the loop, and
	 * the fragments built so far are still returned.
	 */
	private List<RssDetailFragment> initViewPager() {
		mFragments = new Vector<RssDetailFragment>();

		try {

			int i = 0;
			Bundle args;
			RssDetailFragment rssDetailFragment;
			for (Noticia noticia : mListaNoticias) {
				args = new Bundle();
				args.putSerializable("noticia", noticia);
				args.putString("id_seccion", mIdSeccion);
				args.putString("nombre_seccion", mNombreSeccion);
				args.putInt("posicion", i);

				rssDetailFragment = (RssDetailFragment) Fragment.instantiate(
						this, RssDetailFragment.class.getName(), args);
				mFragments.add(rssDetailFragment);

				i++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mFragments;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Records the page and tags a view labelled section then title, e.g. section "f1" with
		// title "GP" gives "f1.GP"; items whose id is "native" get an extra suffix.
		mPosicion = position;

		try {
			String track = mIdSeccion + "."
					+ mListaNoticias.get(mPosicion).getTitulo();

			if (mListaNoticias.get(mPosicion).getId()
					.equalsIgnoreCase("native")) {
				track += ".nativehearst";
			}

			TrackingManager.tagView(this.getParent(), track);

			mPagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asynctask que crea los fragments de las noticias y carga el ViewPager
	 * 
	 */
	private class RssDetailTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			return initViewPager();
		}

		@Override
		protected void onPostExecute(Object result) {
			try {

				List<RssDetailFragment> mFrags = (List<RssDetailFragment>) result;
				// Runs on the UI thread. The pager opens at mPosicion before this activity is set
				// as listener, so that first selection is tagged by onStart instead of
				// onPageSelected.
				mPagerAdapter = new PagerAdapter(
						getSupportFragmentManager(), mFrags);
				// aquí cargamos el viewPager.
				ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpageracticulo);
				// Keeps one page on each side of the current one alive.
				mViewPager.setOffscreenPageLimit(1);

				mViewPager.setAdapter(mPagerAdapter);
				mViewPager.setCurrentItem(mPosicion);
				mViewPager.setOnPageChangeListener(RssDetailActivity.this);

				mProgress.setVisibility(View.GONE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	private class DownloadImageShare extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				OutputStream output = null;

				Bitmap image = null;
				// Saves to "imagen.jpeg" at the root of external storage, replacing the previous
				// share. The file is opened before the download, so it exists even if the download
				// fails.
				String sdcard = Environment.getExternalStorageDirectory()
						.toString();
				mFile = new File(sdcard, "imagen.jpeg");
				output = new FileOutputStream(mFile);

				InputStream is = null;
				BufferedInputStream bis = null;
				ByteArrayOutputStream baos = null;
				BufferedOutputStream bos = null;

				try {

					is = new URL(params[0]).openStream();
					// The whole response is copied into memory through 4096-byte buffers and then
					// decoded in one call.
					bis = new BufferedInputStream(is, 4096);
					baos = new ByteArrayOutputStream();
					bos = new BufferedOutputStream(baos, 4096);

					copy(bis, bos);

					bos.flush();
					byte[] data = baos.toByteArray();

					BitmapFactory.Options options = new BitmapFactory.Options();
					image = BitmapFactory.decodeByteArray(data, 0, data.length,
							options);

				} catch (Exception e1) {
					e1.printStackTrace();

				} finally {
					if (bis != null)
						bis.close();
				}

				// Without an image the share dialog gets no file.
				if (image != null)
					image.compress(Bitmap.CompressFormat.JPEG, 100, output);
				else
					mFile = null;

				// Write output stream
				output.flush();
				output.close();
			} catch (final Exception e) {
				e.printStackTrace();
				mFile = null;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Uses the fragment chosen in onClick or onRequestPermissionsResult; the dialog gets
			// the item's URL, title, summary, photo URL and the saved file, which may be null.
			Noticia noticia = mFragmentActual.getNoticia();

			new ShareDialog(mContext,
					(Activity) mContext, mIdSeccion, noticia.getUrl(),
					noticia.getTitulo(), noticia.getEntradilla(), mFile,
					noticia.getFotoFull(), false, false).show();

		}

	}

	@Override
	public void onClick(View v) {

		// pedirPermiso returns true when it had to start a permission request; the download then
		// waits for onRequestPermissionsResult.
		if (v.getId() == R.id.sharebutton) {
			try {
				mFragmentActual = mFragments.get(mPosicion);
				
				if (!RssDetailActivity.pedirPermiso(this)) {
					new DownloadImageShare().execute(mFragmentActual.getNoticia()
							.getFotoFull());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads until read returns -1, writing only the n bytes actually read each time; neither
	 * stream is closed here.
	 */
	private static void copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Called with the answer to the request made in pedirPermiso; picks the current page's
		// fragment and starts the share download.
		mFragmentActual = mFragments.get(mPosicion);
		new DownloadImageShare().execute(mFragmentActual.getNoticia()
				.getFotoFull());
	}

	/**
	 * Returns true only when the permission was missing and a request with code 1 was started;
	 * false means it is already granted and the caller can go on at once.
	 */
	public static boolean pedirPermiso(Activity actividad) {
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		Log.i("Permission", permission);

		int permissionCheck = ContextCompat.checkSelfPermission(actividad,
				permission);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(actividad,
					new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		// Tags the page shown at start with the same label format as onPageSelected, since the
		// pager's initial selection is not reported to this activity.
		super.onStart();
		try {
			String track = mIdSeccion + "."
					+ mListaNoticias.get(mPosicion).getTitulo();

			if (mListaNoticias.get(mPosicion).getId()
					.equalsIgnoreCase("native")) {
				track += ".nativehearst";
			}

			TrackingManager.tagView(this.getParent(), track);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

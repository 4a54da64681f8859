/*
 * Shows a dialog listing Neumatico items fetched as JSON from the configured URL. onCreate sets
 * the layout and starts a background task. The task downloads and parses the list off the main
 * thread, and onPostExecute then finds the list view, builds the adapter over the items and wraps
 * it in a scale-in animation adapter. The item field is written on the worker thread and read on
 * the main thread; it starts empty, so a failed load shows an empty list.
 */
package es.elnefen.neumaticos;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import es.elnefen.json.JsonManager;
import es.elnefen.neumaticos.model.Neumatico;
import es.elnefen.neumaticos.model.NeumaticoResponse;
import es.elnefen.statics.Constants;
import es.elnefen.utils.ConnectionManager;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class NeumaticosDialog extends Dialog {

	private ArrayList<Neumatico> mNeumaticosItems;
	private ListView mNeumaticosList;
	private NeumaticosAdapter mNeumaticosAdapter;
	private AnimationAdapter mAnimAdapter;
	
	public NeumaticosDialog(Context context) {
		super(context, R.style.CustomBlackTransparentDialog);
		// Starting empty gives the adapter a non-null list even when no response arrives.
		mNeumaticosItems = new ArrayList<Neumatico>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.neumaticos_dialog);
		generateList();
	}
	
	/**
	 * Each wrapper method swaps in its animation adapter over the same base adapter only when the
	 * current wrapper is of another type; repeated calls keep the existing one.
	 */
	private void setAlphaAdapter() {
		if(!(mAnimAdapter instanceof AlphaInAnimationAdapter)) {
			mAnimAdapter = new AlphaInAnimationAdapter(mNeumaticosAdapter);
			mAnimAdapter.setAbsListView(mNeumaticosList);
			mNeumaticosList.setAdapter(mAnimAdapter);
		}
	}
	
	private void setLeftAdapter() {
		if(!(mAnimAdapter instanceof SwingLeftInAnimationAdapter)) {
			mAnimAdapter = new SwingLeftInAnimationAdapter(mNeumaticosAdapter);
			mAnimAdapter.setAbsListView(mNeumaticosList);
			mNeumaticosList.setAdapter(mAnimAdapter);
		}
	}
	
	private void setRightAdapter() {
		if(!(mAnimAdapter instanceof SwingRightInAnimationAdapter)) {
			mAnimAdapter = new SwingRightInAnimationAdapter(mNeumaticosAdapter);
			mAnimAdapter.setAbsListView(mNeumaticosList);
			mNeumaticosList.setAdapter(mAnimAdapter);
		}
	}
	
	private void setBottomAdapter() {
		if(!(mAnimAdapter instanceof SwingBottomInAnimationAdapter)) {
			mAnimAdapter = new SwingBottomInAnimationAdapter(mNeumaticosAdapter);
			mAnimAdapter.setAbsListView(mNeumaticosList);
			mNeumaticosList.setAdapter(mAnimAdapter);
		}
	}
	
	/**
	 * This one rebuilds on every call, nesting a swing-right wrapper inside a swing-bottom one.
	 */
	private void setBottomRightAdapter() {
		mAnimAdapter = new SwingBottomInAnimationAdapter(new SwingRightInAnimationAdapter(mNeumaticosAdapter));
		mAnimAdapter.setAbsListView(mNeumaticosList);
		mNeumaticosList.setAdapter(mAnimAdapter);
	}
	
	private void setScaleAdapter() {
		if(!(mAnimAdapter instanceof ScaleInAnimationAdapter)) {
			mAnimAdapter = new ScaleInAnimationAdapter(mNeumaticosAdapter);
			mAnimAdapter.setAbsListView(mNeumaticosList);
			mNeumaticosList.setAdapter(mAnimAdapter);
		}
	}
	
	private void generateList() {
		NeumaticosTask task = new NeumaticosTask();
		task.execute();
	}
	
	/**
	 * Runs the download on a worker thread; its String parameters are never read.
	 */
	private class NeumaticosTask extends AsyncTask<String, Void, ArrayList<Neumatico>>{
		
		@Override
		protected ArrayList<Neumatico> doInBackground(String... params) {
			
            String jsonNeumaticos = null;
            NeumaticoResponse response = null;
            
			// Offline, no request is made and the JSON string stays null.
			if(ConnectionManager.isOnline()) {
				try {
					jsonNeumaticos = JsonManager.readJsonFromUrlAsString(Constants.NEUMATICOS_URL);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// A null string comes back as a null response, and this happens when offline or when
			// the download failed; a body that is not JSON leaves the response null too.
			try {
				response = new Gson().fromJson(jsonNeumaticos, NeumaticoResponse.class);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			}
			// Without a response (offline, failed download or not JSON) the current list is kept
			if (response != null) {
				mNeumaticosItems = response.getNeumaticos();
			}
			
			// The result is the shared field itself, which is why onPostExecute can use the field
			// instead of its argument.
			return mNeumaticosItems;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Neumatico> result) {
			super.onPostExecute(result);
			// Views are looked up only after the load, so the list view and adapter fields are
			// null until this runs; every wrapper method depends on them.
			mNeumaticosList = (ListView) findViewById(android.R.id.list);
			mNeumaticosList.setDividerHeight(0);
			mNeumaticosList.setSelector(R.drawable.selector_listview);
			mNeumaticosAdapter = new NeumaticosAdapter(NeumaticosDialog.this.getContext(), mNeumaticosItems);
			// On the first run mAnimAdapter is still null, so the instanceof test fails and the
			// scale wrapper is installed.
			setScaleAdapter();
			setCancelable(true); 
			setCanceledOnTouchOutside(true);

	        WindowManager.LayoutParams params = getWindow().getAttributes();
	        // Sizes the window to its content once the list is in place.
	        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	        params.gravity = Gravity.CENTER;
		}
	}
}

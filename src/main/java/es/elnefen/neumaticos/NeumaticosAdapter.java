/*
 * Feeds a list view from an in-memory list of Neumatico rows. It inflates or reuses a row layout,
 * sets the row text and loads the icon through the shared Universal Image Loader instance. One set
 * of display options, built once in the constructor, caches images in memory and on disk. The list
 * is held by reference, so changes to it appear once the view redraws.
 */
package es.elnefen.neumaticos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.neumaticos.model.Neumatico;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class NeumaticosAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Neumatico> mItems;
	private DisplayImageOptions mOptions;
	
	NeumaticosAdapter(Context mContext, ArrayList<Neumatico> mItems) {
		this.mContext = mContext;
		this.mItems = mItems;
		// One small list drawable serves while loading, for an empty URI and on failure.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.resource_list_small)
		.showImageForEmptyUri(R.drawable.resource_list_small)
		.showImageOnFail(R.drawable.resource_list_small)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public View getView(int pos, View v, ViewGroup vg) {
		// A recycled row is reused as is; inflating with a null parent skips any parent layout
		// params.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.neumatico_item, null);
		}
		
		final TextView text = (TextView) v.findViewById(R.id.neumatico_text);
		final ImageView icon = (ImageView) v.findViewById(R.id.neumatico_icon);
		
		Neumatico row = mItems.get(pos);
		
		text.setText(row.getText());
		// The row text becomes the view tag, replacing whatever tag a recycled view carried.
		v.setTag(row.getText());
		
		// If loading cannot start, the error is printed and the row still shows its text.
		try{ 
			 ImageLoader.getInstance().displayImage(row.getIcon(), icon, mOptions);
		} catch(Exception e){
			e.printStackTrace();
		}

		return v;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

}

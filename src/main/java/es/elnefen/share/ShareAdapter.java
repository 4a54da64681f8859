/*
 * Feeds a list of Share items to an Android list view. Each row shows the item's text and an icon
 * shown through the shared ImageLoader instance. The constructor builds one set of display options
 * that every row reuses: a placeholder for loading, empty and failed states, plus memory and disk
 * caching. getCount and getItem read the backing list directly, so it must not be null.
 */
package es.elnefen.share;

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

import es.elnefen.share.model.Share;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Share> mItems;
	private DisplayImageOptions mOptions;

	ShareAdapter(Context mContext, ArrayList<Share> mItems) {
		this.mContext = mContext;
		this.mItems = mItems;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.resource_list_small).showImageForEmptyUri(R.drawable.resource_list_small).showImageOnFail(R.drawable.resource_list_small).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public Object getItem(int pos) {
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell items apart; use getItem or the position to
		// identify one.
		return 0;
	}

	@Override
	public View getView(int pos, View convView, ViewGroup parent) {
		if (convView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convView = inflater.inflate(R.layout.share_item, null);
		}
		TextView itemText = (TextView) convView.findViewById(R.id.share_text);
		ImageView itemImg = (ImageView) convView.findViewById(R.id.share_icon);
		Share currShare = mItems.get(pos);
		itemText.setText(currShare.getText());
		// Tagging the row with its text lets code holding only the view read the chosen label back
		// through getTag.
		convView.setTag(currShare.getText());
		try {
			ImageLoader.getInstance().displayImage("drawable://" + currShare.getIcon(), itemImg, mOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

}

/*
 * Fills a grid with at most eight image cells. The constructor trims the list and builds one set
 * of display options, and getView then uses both for every cell it inflates or recycles, handing
 * each cell's ImageView and its image URI to the shared ImageLoader.
 */
package es.elnefen.adapters.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.model.image.Image;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<Image> mItems;

    private DisplayImageOptions mOptions;

    public GridImageAdapter(Context c, ArrayList<Image> items) {
        mContext = c;
        // A longer list is cut to a view of its first eight entries (for example, 12 items show
        // 8). The view is backed by the caller's list, not a copy.
        if (items.size() > 8) {
            mItems = items.subList(0, 8);
        } else {
            mItems = items;
        }

        // A single drawable stands in while loading, for an empty URI and on failure. Results are
        // cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list_small) // resource or drawable
                .showImageForEmptyUri(R.drawable.resource_list_small) // resource or drawable
                .showImageOnFail(R.drawable.resource_list_small) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    // inflate (or reuse) the grid item view and load its image
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Restricted to 8 images, if more.. null
        if (position < 8) {

            // Inflates only when the grid has no recycled cell to reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_image_item, null);
            }

            ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);

            Image image = mItems.get(position);

            try {
                // Any exception is printed and swallowed, so the cell is still returned.
                ImageLoader.getInstance().displayImage(image.getFotoFull(), imgView, mOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        } else {
            // Not reached for positions below getCount, since the list never holds more than eight
            // items.
            return null;
        }
    }
}

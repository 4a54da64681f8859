/*
 * Feeds a ListView with one row per Appetecible, putting its title and text into two TextViews and
 * handing its image URL to the shared Universal Image Loader. The display options are built once
 * in the constructor. getView refills a recycled row whenever it is given one, and it rebinds
 * every field, so no old entry's data stays visible.
 */
package es.elnefen.adapters.list;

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

import es.elnefen.model.contacto.Appetecible;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class AppeteciblesAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Appetecible> mItems;
    private DisplayImageOptions mOptions;


    public AppeteciblesAdapter(Context context, ArrayList<Appetecible> items) {
        mContext = context;
        mItems = items;

        // Every row shares these options: the same small placeholder shows while loading, for an
        // empty URI and on failure, and loaded bitmaps are cached both in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list_small)
                .showImageForEmptyUri(R.drawable.resource_list_small)
                .showImageOnFail(R.drawable.resource_list_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has none to recycle; otherwise the passed view
        // is refilled below.
        if (convertView==null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.appetecible_item, null);
        }

        TextView appetecibleName = (TextView) convertView.findViewById(R.id.appetecible_name);
        TextView appetecibleDescription = (TextView) convertView.findViewById(R.id.appetecible_description);
        ImageView appetecibleIcon = (ImageView) convertView.findViewById(R.id.appetecible_icon);

        final Appetecible item = mItems.get(position);
        appetecibleName.setText(item.getTitulo());
        appetecibleDescription.setText(item.getTexto());

        // Any exception from the loader is printed and swallowed, so the row still shows its title
        // and text.
        try {
            ImageLoader.getInstance().displayImage(item.getImagen(), appetecibleIcon, mOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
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
        // Every row reports id 0, whatever its position.
        return 0;
    }

}

package es.elnefen.adapters.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the host's own list of page fragments. The list is kept, not copied, so
 * the host reads the same instances the pager shows.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;

    /**
     * The list must not be null; getCount reads its size at once.
     */
    public PagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        // The pager asks only for positions 0 to getCount()-1, so the host must call
        // notifyDataSetChanged after the list shrinks.
        return this.fragments.get(i);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * Pages load only while they are the current one, so after notifyDataSetChanged every page
     * is rebuilt and the new current page gets to load.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

package jsh.com.jshblog.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;

/**
 * banner 的适配器
 */
public class BannerAdapter extends FragmentStatePagerAdapter {

    private List<Banner> data;

    public BannerAdapter(FragmentManager fm, List<Banner> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        // A new page fragment is built for each position. FragmentStatePagerAdapter keeps only the
        // saved state of pages that leave the screen.
        BannerItemFragment f = new BannerItemFragment();
        f.setBanner(data.get(position % data.size()));
        return f;
    }

    @Override
    public int getCount() {
        // endless, so the screens' start at page 1000 and their one-page-on timer keep turning
        return data.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    /**
     * 添加一个pager项目
     *
     * @param itemList
     */
    public void addItems(List<Banner> itemList) {
        // New banners go in at index 0, ahead of the existing ones.
        data.addAll(0, itemList);
        notifyDataSetChanged();
    }

    public void setItems(List<Banner> itemList) {
        // clear() runs before the swap, so a different previous list is emptied for anyone else
        // holding it; the list already held is kept.
        if (data != itemList) {
            data.clear();
        }
        data = itemList;
        notifyDataSetChanged();
    }
}

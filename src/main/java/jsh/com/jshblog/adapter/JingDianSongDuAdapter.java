/*
 * Maps each Jingdiansongdu onto the shared content row: name as title, introduce, images as the
 * picture under the media host, the click image and createtime. Drawing, view types and image
 * loading all come from ContentAdapter.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;

import java.util.List;

import jsh.com.jshblog.model.Jingdiansongdu;

/**
 * List adapter for Jingdiansongdu rows (see ContentAdapter); an ad row has isguangao >= 1.
 */
public class JingDianSongDuAdapter extends ContentAdapter<Jingdiansongdu> {

    public JingDianSongDuAdapter(Context context, List<Jingdiansongdu> data) {
        super(context, data, "http://media.example/");
    }

    @Override
    protected String title(Jingdiansongdu item) {
        return item.getName();
    }

    @Override
    protected String introduce(Jingdiansongdu item) {
        return item.getIntroduce();
    }

    @Override
    protected String image(Jingdiansongdu item) {
        return item.getImages();
    }

    @Override
    protected String chickImage(Jingdiansongdu item) {
        return item.getChickImage();
    }

    @Override
    protected String createtime(Jingdiansongdu item) {
        return item.getCreatetime();
    }

    @Override
    protected boolean isAd(Jingdiansongdu item) {
        // Example: isguangao 2 draws the ad layout here, where MingpianAdapter's test for exactly
        // 1 would not.
        return item.getIsguangao() >= 1;
    }
}

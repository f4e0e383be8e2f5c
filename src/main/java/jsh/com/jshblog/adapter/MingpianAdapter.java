/*
 * Maps each Mingpian onto the shared content row the same way the Jingdiansongdu adapter does,
 * reading name, introduce, images, chickImage and createtime, with pictures under the media host.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;

import java.util.List;

import jsh.com.jshblog.model.Mingpian;

/**
 * List adapter for Mingpian rows (see ContentAdapter); an ad row has isguangao == 1.
 */
public class MingpianAdapter extends ContentAdapter<Mingpian> {

    public MingpianAdapter(Context context, List<Mingpian> data) {
        super(context, data, "http://media.example/");
    }

    @Override
    protected String title(Mingpian item) {
        return item.getName();
    }

    @Override
    protected String introduce(Mingpian item) {
        return item.getIntroduce();
    }

    @Override
    protected String image(Mingpian item) {
        return item.getImages();
    }

    @Override
    protected String chickImage(Mingpian item) {
        return item.getChickImage();
    }

    @Override
    protected String createtime(Mingpian item) {
        return item.getCreatetime();
    }

    @Override
    protected boolean isAd(Mingpian item) {
        // Only exactly 1 marks an ad, so isguangao 2 is drawn as a normal row unless it sits at
        // position 0.
        return item.getIsguangao() == 1;
    }
}

/*
 * Feeds Wenmingchuangjian rows to ContentAdapter through its accessor hooks, passing the images
 * host as the superclass's base string. Name becomes the title, and the other strings pass through
 * untouched, so a null field reaches ContentAdapter as null.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;

import java.util.List;

import jsh.com.jshblog.model.Wenmingchuangjian;

/**
 * List adapter for Wenmingchuangjian rows (see ContentAdapter); an ad row has isguangao >= 1.
 */
public class WenMingChuangJianAdapter extends ContentAdapter<Wenmingchuangjian> {

    public WenMingChuangJianAdapter(Context context, List<Wenmingchuangjian> data) {
        super(context, data, "http://images.example/");
    }

    @Override
    protected String title(Wenmingchuangjian item) {
        return item.getName();
    }

    @Override
    protected String introduce(Wenmingchuangjian item) {
        return item.getIntroduce();
    }

    @Override
    protected String image(Wenmingchuangjian item) {
        return item.getImages();
    }

    @Override
    protected String chickImage(Wenmingchuangjian item) {
        return item.getChickImage();
    }

    @Override
    protected String createtime(Wenmingchuangjian item) {
        return item.getCreatetime();
    }

    @Override
    protected boolean isAd(Wenmingchuangjian item) {
        // isguangao 2 is an ad just like 1; only 0 or a negative value gives a plain row.
        return item.getIsguangao() >= 1;
    }
}

/*
 * Supplies ContentAdapter with one accessor per display field of a Shuangxuanpingtai: name serves
 * as the title, and introduce, images, chickImage and createtime are passed through unchanged. The
 * constructor hands the superclass the media host as its base string, the same one
 * ZhiYuanFuWuAdapter uses.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;

import java.util.List;

import jsh.com.jshblog.model.Shuangxuanpingtai;

/**
 * List adapter for Shuangxuanpingtai rows (see ContentAdapter); an ad row has isguangao >= 1.
 */
public class ShuangXuanPingTaiAdapter extends ContentAdapter<Shuangxuanpingtai> {

    public ShuangXuanPingTaiAdapter(Context context, List<Shuangxuanpingtai> data) {
        super(context, data, "http://media.example/");
    }

    @Override
    protected String title(Shuangxuanpingtai item) {
        return item.getName();
    }

    @Override
    protected String introduce(Shuangxuanpingtai item) {
        return item.getIntroduce();
    }

    @Override
    protected String image(Shuangxuanpingtai item) {
        return item.getImages();
    }

    @Override
    protected String chickImage(Shuangxuanpingtai item) {
        return item.getChickImage();
    }

    @Override
    protected String createtime(Shuangxuanpingtai item) {
        return item.getCreatetime();
    }

    @Override
    protected boolean isAd(Shuangxuanpingtai item) {
        // Any value of 1 or more counts as an ad. The 0 that a missing key leaves gives a plain
        // row.
        return item.getIsguangao() >= 1;
    }
}

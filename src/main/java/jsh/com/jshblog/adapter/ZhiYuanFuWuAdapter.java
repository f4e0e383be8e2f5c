/*
 * Supplies ContentAdapter with the title, text, image, click image, time and ad flag of each
 * Zhiyuanfuwu row, one getter per hook, along with a fixed base URL string.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;

import java.util.List;

import jsh.com.jshblog.model.Zhiyuanfuwu;

/**
 * List adapter for Zhiyuanfuwu rows (see ContentAdapter); an ad row has isguangao >= 1.
 */
public class ZhiYuanFuWuAdapter extends ContentAdapter<Zhiyuanfuwu> {

    public ZhiYuanFuWuAdapter(Context context, List<Zhiyuanfuwu> data) {
        super(context, data, "http://media.example/");
    }

    @Override
    protected String title(Zhiyuanfuwu item) {
        return item.getName();
    }

    @Override
    protected String introduce(Zhiyuanfuwu item) {
        return item.getIntroduce();
    }

    @Override
    protected String image(Zhiyuanfuwu item) {
        return item.getImages();
    }

    @Override
    protected String chickImage(Zhiyuanfuwu item) {
        return item.getChickImage();
    }

    @Override
    protected String createtime(Zhiyuanfuwu item) {
        return item.getCreatetime();
    }

    @Override
    protected boolean isAd(Zhiyuanfuwu item) {
        // The test is >= 1 rather than == 1, so any positive isguangao, such as 2, marks an ad
        // row, while 0 or a negative value does not.
        return item.getIsguangao() >= 1;
    }
}

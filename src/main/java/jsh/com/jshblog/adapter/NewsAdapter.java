/*
 * Maps each News onto the shared content row: title, introduce, image, click image and createtime.
 * Because the image host is the CDN, a row's own picture and its click image share one prefix.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;

import java.util.List;

import jsh.com.jshblog.model.News;

/**
 * List adapter for News rows (see ContentAdapter); an ad row has isguangao >= 1.
 */
public class NewsAdapter extends ContentAdapter<News> {

    public NewsAdapter(Context context, List<News> data) {
        super(context, data, "http://cdn.example/");
    }

    @Override
    protected String title(News item) {
        return item.getTitle();
    }

    @Override
    protected String introduce(News item) {
        return item.getIntroduce();
    }

    @Override
    protected String image(News item) {
        return item.getImage();
    }

    @Override
    protected String chickImage(News item) {
        return item.getChickImage();
    }

    @Override
    protected String createtime(News item) {
        return item.getCreatetime();
    }

    @Override
    protected boolean isAd(News item) {
        // Example: isguangao 1 or 3 both give the ad layout, while 0 gives the content layout
        // except at position 0.
        return item.getIsguangao() >= 1;
    }
}

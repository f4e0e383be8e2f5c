package jsh.com.jshblog.activity.v2.adapter;

import android.content.Context;

import java.util.List;

import jsh.com.jshblog.adapter.GanDongJingZhouListAdapter;
import jsh.com.jshblog.model.ModelJijing;

/**
 * List adapter for the 荆州名人 list (ModelJijing rows), drawn like the 感动荆州 list of one year.
 */
public class JingzhoumingrenAdapter extends GanDongJingZhouListAdapter {

    public JingzhoumingrenAdapter(Context context, List<ModelJijing> data) {
        super(context, data, "http://cdn.example/");
    }
}

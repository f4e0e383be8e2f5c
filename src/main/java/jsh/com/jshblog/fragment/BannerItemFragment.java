/*
 * Renders one banner page as a single ImageView. setResId or setBanner store the picture source
 * and click target in the argument Bundle, and onCreateView reads them back, preferring a remote
 * image over the local resource. A tap opens GuangGaoActivity only when a target url was given.
 */
package jsh.com.jshblog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Banner;

/**
 * One page of a banner pager: a local picture (setResId) or a server banner (setBanner) that opens
 * its url when tapped. The data sits in the arguments, so it survives re-creation.
 */
public class BannerItemFragment extends Fragment {
    private static final String TAG = "BannerItemFragment";
    private static final String ARG_RES_ID = "resId";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_URL = "url";

    public BannerItemFragment() {
    }

    public void setResId(int resId) {
        args().putInt(ARG_RES_ID, resId);
    }

    public void setBanner(Banner banner) {
        Bundle args = args();
        args.putString(ARG_IMAGE, banner.getImage());
        args.putString(ARG_URL, banner.getUrl());
    }

    /**
     * Creates and attaches an empty Bundle on first use, so the setters and onCreateView share one
     * arguments object. Call the setters before the fragment is added, because the first call
     * attaches the Bundle through setArguments.
     */
    private Bundle args() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_banner_item, container, false);
        Bundle args = args();
        // 0 means no resource was set, since getInt returns 0 when the key is missing.
        int resId = args.getInt(ARG_RES_ID, 0);
        String image = args.getString(ARG_IMAGE);
        // Declared final so the click listener below can capture it.
        final String url = args.getString(ARG_URL);
        // A remote image needs ImageLoader to be initialized. If it is not, or the image is empty,
        // the local resId is used instead. With neither set, this code gives the view no picture.
        if (image != null && !image.isEmpty() && ImageLoader.getInstance().isInited()) {
            // Full http addresses pass through unchanged. A path is appended to
            // Constants.QINIU_URL with one leading slash dropped, so "/ad/1.jpg" and "ad/1.jpg"
            // give the same address.
            String imageUrl = image.startsWith("http") ? image
                    : Constants.QINIU_URL + (image.startsWith("/") ? image.substring(1) : image);
            Log.d(TAG, "banner image: " + imageUrl);
            // A failed load shows ic_error. Memory and disk caching stop paging back and forth
            // from fetching the picture again.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
        } else if (resId != 0) {
            imageView.setImageResource(resId);
        }
        if (url != null && !url.isEmpty()) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GuangGaoActivity.class);
                    intent.putExtra("clickUrl", url);
                    startActivity(intent);
                }
            });
        }
        return imageView;
    }
}

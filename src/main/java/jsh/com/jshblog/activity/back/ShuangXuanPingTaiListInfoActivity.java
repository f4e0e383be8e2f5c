/*
 * Shows the detail screen for one Shuangxuanpingtai record that arrives in the launching Intent
 * under the key "shuangxuanpingtai". onCreate reads the record and derives type_id. initView then
 * fills the title, name, introduction, like count and cover image, and starts
 * ShuangXuanPingTaiListInfoAsyncTask with the WebView, the like label, the record id and liteOrm.
 * onStart sizes the content area and the three floating buttons from JSHHelper's screen
 * dimensions, and onClick handles back, the popup, liking, audio and video. A banner pager, its
 * auto-scroll and its indicator animation share the isDragging and mLastPos fields.
 */
package jsh.com.jshblog.activity.back;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.MusicActivity;
import jsh.com.jshblog.activity.VideoActivity;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.asyncTask.ShuangXuanPingTaiAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.ShuangXuanPingTaiListInfoAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Shuangxuanpingtai;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class ShuangXuanPingTaiListInfoActivity extends JSHBaseActivity implements View.OnClickListener {

	private static final String TAG = "ShuangXuanPingTaiListInfoActivity";
	protected ImageLoader imageLoader;
	private LinearLayout layout_content;
	private RelativeLayout layout_category_topbar;
	private LinearLayout layout_fragment_index_1;
	private ImageView mImageView;
	private ViewPager mPager;
	private ImageView mImgCover;
	/**
	 * Position passed to the previous onPageSelected call; comparing it with the new position
	 * tells which way the indicator slides.
	 */
	private int mLastPos;
	private ImageView img_home;
	private ImageView img_back;
	private TextView text_title;
	private TextView textView_name, textView_introduce, item_like;
	private ImageView imageView_images, imageView_float_mp3, imageView_float_mp4, imageView_float_like;

	private Shuangxuanpingtai shuangxuanpingtai;
	private WebView mWebView;

	/**
	 * Drawable ids that MyPagerAdapter cycles through with a modulo, so its page count equals this
	 * array's length.
	 */
	private int[] mBanner = new int[] { R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3, R.mipmap.img_home_banner4 };
	DisplayImageOptions options;
	/**
	 * Written by MyPagerListener and read by the autoScroll runnable, so automatic advancing
	 * pauses while the user drags.
	 */
	private boolean isDragging;
	/**
	 * Starts as "1" but is replaced in onCreate; only "1", "2" and "3" choose a title in initView,
	 * and any other value leaves the layout's title text.
	 */
	private String type_id = "1";
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuangxuanpingtai_list_info);

		imageLoader = ImageLoader.getInstance();
		// Images are rounded with a radius of 1, decoded as RGB_565, cached on disk but not in
		// memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型，设置成RGB_565比默认的ARGB_8888使用内存要少
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(1)) // 设置成圆角图片
				.build(); // 构建完成

		// If the extra is missing this is null, and the getType_id call on the next lines throws
		// NullPointerException.
		shuangxuanpingtai = (Shuangxuanpingtai) getIntent().getSerializableExtra("shuangxuanpingtai");
		Log.d(TAG, JSON.toJSONString(shuangxuanpingtai));
		// Appending "" turns the type id into a string (e.g. 2 becomes "2") for the equals checks
		// in initView.
		type_id = shuangxuanpingtai.getType_id() + "";
		initView();
	}

	private void initView() {
		layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
		layout_fragment_index_1 = (LinearLayout) findViewById(R.id.layout_fragment_index_1);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_home = (ImageView) findViewById(R.id.img_home);
		img_home.setOnClickListener(this);
		img_back.setOnClickListener(this);
		text_title = (TextView) findViewById(R.id.text_title);
		imageView_float_mp3 = (ImageView) findViewById(R.id.imageView_float_mp3);
		imageView_float_mp4 = (ImageView) findViewById(R.id.imageView_float_mp4);
		imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);
		if ("1".equals(type_id)) {
			text_title.setText("百姓宣讲");
		} else if ("2".equals(type_id)) {
			text_title.setText("理论宣讲");
		} else if ("3".equals(type_id)) {
			text_title.setText("好人开讲");
		}

		item_like = (TextView) findViewById(R.id.item_like);
		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_introduce = (TextView) findViewById(R.id.textView_introduce);
		imageView_images = (ImageView) findViewById(R.id.imageView_images);
		textView_name.setText(shuangxuanpingtai.getName());
		// Appending "" makes setText take the String overload, so the count is shown as text.
		item_like.setText(shuangxuanpingtai.getLike() + "");
		textView_introduce.setText(shuangxuanpingtai.getIntroduce());

		// The URL is a fixed base plus the record's relative image path; animateFirstListener
		// fades the image in the first time each URL loads.
		imageLoader.displayImage("http://media.example/" + shuangxuanpingtai.getImages(), imageView_images, options, animateFirstListener);
		imageView_float_mp3.setOnClickListener(this);
		imageView_float_mp4.setOnClickListener(this);
		imageView_float_like.setOnClickListener(this);
		// web
		mWebView = (WebView) findViewById(R.id.shuangxuan_detail_webview);
		// The task is handed the WebView and the like label, so it can fill both after the layout
		// is set up here.
		new ShuangXuanPingTaiListInfoAsyncTask(context, mWebView, item_like, shuangxuanpingtai.getId(), liteOrm).execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bars are subtracted from the screen height; e.g. on a 1080x1920 screen with a 150 px top
		// bar, the bottom bar is (int)(1080*0.18)=194 and the content gets 1920-150-194=1576.
		int topBarHeight = layout_category_topbar.getLayoutParams().height;
		int bottomBarHeight = (int) (JSHHelper.width * 0.18);
		int contentHeight = JSHHelper.height - topBarHeight - bottomBarHeight;
		ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
		imageView_bgParams.width = JSHHelper.width;
		imageView_bgParams.height = contentHeight;
		layout_content.setLayoutParams(imageView_bgParams);

		// One params object is shared by all three buttons, so they stay the same size: on a 1080
		// px wide screen (int)(1080*0.33)=356 by (int)(1080*0.12)=129.
		ViewGroup.LayoutParams imageView_Params = imageView_float_mp3.getLayoutParams();
		imageView_Params.width = (int) (JSHHelper.width * 0.33);
		imageView_Params.height = (int) (JSHHelper.width * 0.12);
		imageView_float_mp3.setLayoutParams(imageView_Params);
		imageView_float_mp4.setLayoutParams(imageView_Params);
		imageView_float_like.setLayoutParams(imageView_Params);

	}

	/**
	 * Shows at most four banners cached locally (pid 3, lever 4, newest createtime first), then
	 * runs BannerAsyncTask on the same adapter with the same filter.
	 */
	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.pager_banner);
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		mImageView = (ImageView) findViewById(R.id.img_indicator01);

		FragmentManager fm = getSupportFragmentManager();
		List<Banner> mListItems = new ArrayList<>();
		String pid = "3";
		String lever = "4";
		QueryBuilder<Banner> qb = new QueryBuilder<>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
		mListItems = liteOrm.query(qb);
		BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
		mPager.setAdapter(mAdapter);
		new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
		// The listener is added after this jump, so the initial page change does not run the
		// indicator animation.
		mPager.setCurrentItem(1000);
		mPager.addOnPageChangeListener(new MyPagerListener());
	}

	/**
	 * 自动轮播
	 */
	private void autoScroll() {
		// Every 3000 ms moves forward one page, wrapping from 3 back to 0, so it cycles positions
		// 0 to 3.
		mPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDragging) {
					int currentItem = mPager.getCurrentItem();
					if (currentItem == 3) {
						currentItem = 0;
					} else {
						currentItem++;
					}
					mPager.setCurrentItem(currentItem);
				}
				// Reposted even while dragging, so the loop keeps going and resumes advancing once
				// isDragging is cleared.
				mPager.postDelayed(this, 3000);
			}
		}, 3000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_home:
			String title = shuangxuanpingtai.getName();
			String desc = shuangxuanpingtai.getIntroduce();
			// The popup is built from the record's name and introduction and shown at the bottom
			// of the view with id main.
			CustomPopupWindowView pop = new CustomPopupWindowView(this, getBaseContext(), title, desc);
			pop.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.imageView_float_like:
			// 点赞
			new ShuangXuanPingTaiAddLikeAsyncTask(item_like, liteOrm, context, shuangxuanpingtai.getId()).execute();
			break;
		case R.id.imageView_float_mp3:
			// A null or empty path shows a message instead of opening the player; the video branch
			// below works the same way.
			if (shuangxuanpingtai.getMp3_url() != null && !"".equals(shuangxuanpingtai.getMp3_url())) {
				String musicurl = "http://media.example//" + shuangxuanpingtai.getMp3_url();
				Intent musicintent = new Intent(this, MusicActivity.class);
				// The player receives the full URL under the key "path".
				musicintent.putExtra("path", musicurl);
				startActivity(musicintent);
			} else {
				showMessage("该文章没有音频资源");
			}
			break;
		case R.id.imageView_float_mp4:
			if (shuangxuanpingtai.getMp4_url() != null && !"".equals(shuangxuanpingtai.getMp4_url())) {
				String url = "http://media.example//" + shuangxuanpingtai.getMp4_url();
				Intent intent = new Intent(this, VideoActivity.class);
				intent.putExtra("path", url);
				startActivity(intent);
			} else {
				showMessage("该文章没有视频资源");
			}
			break;
		}
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance in the process; each
		 * URI fades in only once, and entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the fade and does not record the URI.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * getItem takes a modulo over mBanner, so even a position past the end maps onto one of its
	 * images.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			BannerItemFragment fragment = new BannerItemFragment();
			fragment.setResId(mBanner[position % mBanner.length]);
			return fragment;
		}
		@Override
		public int getCount() {
			return mBanner.length;
		}
	}

	class MyPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Slides the cover along a four-slot indicator; e.g. width 20 and margin 10 moving
			// from 4 to 5 give endPos 30*(5%4)=30 and startPos 30*0=0, while moving back from 6 to
			// 5 starts at 30*2=60.
			int width = mImgCover.getWidth();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
			int margin = params.rightMargin;
			int endPos = (width + margin) * (position % 4);
			int startPos = 0;
			if (mLastPos < position) {
				startPos = (width + margin) * (position % 4 - 1);
			} else {
				startPos = (width + margin) * (position % 4 + 1);
			}
			ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
			mLastPos = position;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			// SETTLING clears isDragging like IDLE does, so auto-scroll resumes as soon as the
			// finger lifts.
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING: // 拖拽状态
				isDragging = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE: // 静止状态
				isDragging = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING: // 停滞状态
				isDragging = false;
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Shows one volunteer-service item passed in the launching Intent: a title picked by its type id,
 * its name, like count, introduction and image, plus a WebView that an async task fills. onCreate
 * must read the item and build the image options before initView, since initView uses both.
 * onStart then sizes the content area and the three bottom buttons from the screen dimensions in
 * JSHHelper. A single onClick handles every button: back, home popup, like, and audio or video
 * playback. The file also holds banner pager code: a ViewPager fed by Banner rows from liteOrm, a
 * sliding indicator cover, and a timed auto-advance.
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
import jsh.com.jshblog.asyncTask.ZhiYuanFuWuAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.ZhiYuanFuWuListInfoAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Zhiyuanfuwu;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class ZhiYuanFuWuListInfoActivity extends JSHBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ZhiYuanFuWuListInfoActivity";
	private ImageView imageView_images;
	private TextView textView_name;
	private TextView item_like;
	private TextView textView_introduce;
	private WebView mWebView;
	protected ImageLoader imageLoader;
	/**
	 * Built in onCreate: disk cache on, memory cache off, RGB_565 bitmaps, corner radius 1.
	 */
	DisplayImageOptions options;
	private RelativeLayout layout_category_topbar;
	private LinearLayout layout_content;
	private LinearLayout layout_fragment_index_1;
	/**
	 * Read from the Intent extra in onCreate and used by initView and onClick; if the extra is
	 * absent, onCreate throws at getType_id.
	 */
	private Zhiyuanfuwu zhiyuanfuwu;
	// 定义框架图片
	private ImageView imageView_float_mp3;
	private ImageView imageView_float_mp4;
	private ImageView imageView_float_like;

	private ImageView img_home;
	private ImageView img_back;

	private ViewPager mPager;
	private ImageView mImgCover;
	private ImageView mImageView;

	/**
	 * Drawable ids that MyPagerAdapter cycles through by position modulo their count.
	 */
	private int[] mBanner = new int[] { R.mipmap.shuangxuanpingtai_bg1,
			R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
			R.mipmap.img_home_banner4 };

	/**
	 * Last page selected, which onPageSelected compares with the new page to tell the slide
	 * direction.
	 */
	private int mLastPos;
	/**
	 * MyPagerListener sets this, and the autoScroll runnable reads it to skip an advance while the
	 * user drags.
	 */
	private boolean isDragging;
	private TextView text_title;
	/**
	 * Replaced in onCreate by the item's type id. Only "1", "2" and "3" set a title; any other
	 * value leaves the layout's own text.
	 */
	private String type_id = "1";
	/**
	 * All instances share its static list of shown URIs, so an image fades in only the first time
	 * in the process.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyuanfuwu_list_info);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1)).build();

		zhiyuanfuwu = (Zhiyuanfuwu) getIntent().getSerializableExtra(
				"zhiyuanfuwu");
		Log.i(TAG, JSON.toJSONString(zhiyuanfuwu));
		// Must run before initView, because the title choice depends on type_id.
		type_id = zhiyuanfuwu.getType_id() + "";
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
			text_title.setText("志愿组织");
		} else if ("2".equals(type_id)) {
			text_title.setText("志愿行动");
		} else if ("3".equals(type_id)) {
			text_title.setText("志愿招募");
		}

		item_like = (TextView) findViewById(R.id.item_like);

		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_introduce = (TextView) findViewById(R.id.textView_introduce);
		imageView_images = (ImageView) findViewById(R.id.imageView_images);
		textView_name.setText(zhiyuanfuwu.getName());
		item_like.setText(zhiyuanfuwu.getLike() + "");
		textView_introduce.setText(zhiyuanfuwu.getIntroduce());

		imageLoader.displayImage("http://media.example/"
				+ zhiyuanfuwu.getImages(), imageView_images, options,
				animateFirstListener);

		imageView_float_mp3.setOnClickListener(this);
		imageView_float_mp4.setOnClickListener(this);
		imageView_float_like.setOnClickListener(this);

		// 初始化webview
		mWebView = (WebView) findViewById(R.id.zhiyuan_detail_webview);
		// 添加异步任务
		new ZhiYuanFuWuListInfoAsyncTask(context, mWebView, item_like,
				zhiyuanfuwu.getId(), liteOrm).execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Content fills the screen below the top bar, minus the bottom button row
		int titleHeight = layout_category_topbar.getLayoutParams().height;
		// Example: width 1080 gives a button row of 194 (1080 × 0.18 = 194.4, truncated). With
		// height 1920 and a 120 top bar, content height is 1920 - 120 - 194 = 1606.
		int tabHeight = (int) (JSHHelper.width * 0.18);
		int contentHeight = JSHHelper.height - titleHeight - tabHeight;
		ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
		imageView_bgParams.width = JSHHelper.width;
		imageView_bgParams.height = contentHeight;
		layout_content.setLayoutParams(imageView_bgParams);

		// One LayoutParams object goes to all three buttons, so they end up the same size. For
		// width 1080 that is 367 × 129.
		ViewGroup.LayoutParams imageView_Params = imageView_float_mp3.getLayoutParams();
		imageView_Params.width = (int) (JSHHelper.width * 0.34);
		imageView_Params.height = (int)(JSHHelper.width * 0.12);
		imageView_float_mp3.setLayoutParams(imageView_Params);
		imageView_float_mp4.setLayoutParams(imageView_Params);
		imageView_float_like.setLayoutParams(imageView_Params);
	}

	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.pager_banner);
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		mImageView = (ImageView) findViewById(R.id.img_indicator01);

		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();
		String pid = "5";
		String lever = "4";
		// Newest first by createtime, filtered to pid 5 and lever 4, at most 4 rows. The adapter
		// first shows these stored rows, and BannerAsyncTask then gets the same adapter to
		// refresh.
		QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
				.appendOrderDescBy("createtime").where(" pid=" + pid)
				.whereAnd(" lever=" + lever).limit("4");
		List<Banner> mListItems = liteOrm.query(qb);
		BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
		mPager.setAdapter(mAdapter);
		new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
		// 1000 % 4 is 0, so the indicator math in onPageSelected starts at slot 0.
		mPager.setCurrentItem(1000);
		mPager.addOnPageChangeListener(new MyPagerListener());
	}

	private void autoScroll() {
		// The runnable reposts itself every 3000 ms, even when a drag skips an advance. After item
		// 3 it wraps to item 0.
		mPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDragging) {
					int curItem = mPager.getCurrentItem();
					if (curItem == 3) {
						curItem = 0;
					} else {
						curItem++;
					}
					mPager.setCurrentItem(curItem);
				}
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
			// The popup gets the item's name and introduction and is anchored at the bottom centre
			// of R.id.main.
			String title = zhiyuanfuwu.getName();
			String desc = zhiyuanfuwu.getIntroduce();
			CustomPopupWindowView pop = new CustomPopupWindowView(this,
					getBaseContext(), title, desc);
			pop.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.imageView_float_like:
			new ZhiYuanFuWuAddLikeAsyncTask(item_like, liteOrm, context,
					zhiyuanfuwu.getId()).execute();
			break;
		case R.id.imageView_float_mp3:
			// A null or empty path shows a message instead of starting the player. The stored path
			// is appended to the fixed media host.
			if(null!=zhiyuanfuwu.getMp3_url() && !"".equals(zhiyuanfuwu.getMp3_url()))
			{
				String musicurl = "http://media.example//"
						+ zhiyuanfuwu.getMp3_url();
				Log.i(TAG, "---------------------->musicurl:" + musicurl);
				Intent musicintent = new Intent(this, MusicActivity.class);
				musicintent.putExtra("path", musicurl);
				startActivity(musicintent);
			}else
			{
				showMessage("该文章没有音频资源");
			}
			
			break;
		case R.id.imageView_float_mp4:
			// Same check as the audio branch, but it opens VideoActivity with the "path" extra.
			if(null!=zhiyuanfuwu.getMp4_url() && !"".equals(zhiyuanfuwu.getMp4_url()))
			{
				String url = "http://media.example//"
						+ zhiyuanfuwu.getMp4_url();
				Log.i(TAG, "---------------------->videurl:" + url);
				Intent intent = new Intent(this, VideoActivity.class);
				intent.putExtra("path", url);
				startActivity(intent);
			}else
			{
				showMessage("该文章没有视频资源");
			}
			
			break;
		default:
			break;
		}
	}

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Synchronized because image-loading callbacks can touch it from several places. Entries
		 * are never removed, so it grows with each distinct URI shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load (null bitmap) is not recorded, so a later successful load of that URI
			// still fades in.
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

	class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				isDragging = false;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				isDragging = true;
				break;
			// Settling counts as not dragging, so auto-advance resumes once the finger lifts.
			case ViewPager.SCROLL_STATE_SETTLING:
				isDragging = false;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			int imgWidth = mImgCover.getWidth();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageView
					.getLayoutParams();
			int margin = lp.rightMargin;
			// Each indicator slot is one image width plus its right margin. Example: width 20 and
			// margin 10 at page 1002 gives slot 2, so endPos = 60.
			int endPos = (imgWidth + margin) * (position % 4);
			int startPos = 0;
			// Forward moves start one slot to the left, backward moves one slot to the right.
			// Going from 1001 to 1002, the cover slides from 30 to 60. At slot 0 going forward,
			// the start is -30.
			if (mLastPos < position) {
				startPos = (imgWidth + margin) * (position % 4 - 1);
			} else {
				startPos = (imgWidth + margin) * (position % 4 + 1);
			}
			ObjectAnimator
					.ofFloat(mImgCover, "translationX", startPos, endPos)
					.setDuration(300).start();
			// Stored after the animation starts, so the next selection compares against this page.
			mLastPos = position;
		}

	}

	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BannerItemFragment fragment = new BannerItemFragment();
			// The modulo keeps the index inside mBanner for any position.
			fragment.setResId(mBanner[position % mBanner.length]);
			return fragment;
		}

		@Override
		public int getCount() {
			// The count is the array length, so only four pages exist.
			return mBanner.length;
		}

	}

}

/*
 * Shows the detail screen for one Wenmingchuangjian item, which arrives as a serializable intent
 * extra and fills the title bar, name, like count, introduction and a remotely loaded picture. A
 * background task then receives the WebView, the like-count view and the item id to load the body
 * content. onStart resizes the middle content area from the screen size stored in JSHHelper.
 * Clicks close the screen, open a bottom popup menu, or start a task that adds a like. The class
 * also holds banner pager code: a pager filled from a local database query, an indicator that
 * slides with the selected page, and a self-repeating three-second auto-advance.
 */
package jsh.com.jshblog.activity.back;

import android.animation.ObjectAnimator;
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
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.asyncTask.WenMingChuangJianAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.WenMingChuangJianListInfoAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Wenmingchuangjian;
import jsh.com.jshblog.widget.CustomPopupWindowView;

/**
 * 
 *	文明创建的详情界面
 */
public class WenMingChuangJianListInfoActivity extends JSHBaseActivity implements View.OnClickListener  {	
	private static final String TAG = "WenMingChuangJianListInfoActivity";
	/**布局控件*/
	private RelativeLayout layout_category_topbar;//布局1
	private LinearLayout  layout_fragment_index_1;//布局2
	private LinearLayout  layout_content;//布局3
	private ImageView img_back;//左上角返回键
	private ImageView img_home;//右上角菜单按钮
	private TextView text_title;//标题所在
	
	private ImageView imageView_float_like;//赞
	private TextView item_like;//赞的数字
	private TextView textView_name;//名字
	private TextView textView_introduce;//简介
	private ImageView imageView_images;//图片
	private WebView mWebView;//内容
	
	/**轮播图使用*/
	private ViewPager mPager;
	/**
	 * Drawable ids cycled by MyPagerAdapter through a modulo, and the wrap point for autoScroll.
	 */
	private int[] mBanner = { R.mipmap.shuangxuanpingtai_bg1,R.mipmap.img_home_banner2,
			R.mipmap.img_home_banner3, R.mipmap.img_home_banner4 };
	private ImageView mImgCover;
	private ImageView mImageView;
	/**
	 * Position of the previously selected page; onPageSelected compares against it to choose which
	 * side the indicator slides in from.
	 */
	private int mLastPos;
	/**
	 * Set by the pager listener; autoScroll skips advancing while it is true.
	 */
	private boolean isDragging;
	
	private Wenmingchuangjian wenmingchuangjian;
	/**
	 * Replaced in onCreate by the string form of the item's type id, for example 3 becomes "3".
	 */
	private String type_id = "1";

    protected ImageLoader imageLoader ;
    DisplayImageOptions options;

    

	/**
	 * Shared by every image this screen loads, so each URI fades in only on its first display.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenmingchuangjian_list_info);
		imageLoader = ImageLoader.getInstance();
		
        // Placeholders cover loading, empty URI and failure. RGB_565 uses two bytes per pixel.
        // Images are cached on disk only and drawn with a 1 pixel corner radius.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub) 
		.showImageForEmptyUri(R.drawable.ic_empty) 
		.showImageOnFail(R.drawable.ic_error) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.cacheInMemory(false) 
		.cacheOnDisk(true) 
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(1))
		.build();
        
        // This must be set before initView runs. onCreate dereferences it at once, so a missing
        // extra ends in a NullPointerException.
        wenmingchuangjian = (Wenmingchuangjian)getIntent().getSerializableExtra("wenmingchuangjian");
       
        Log.d(TAG, JSON.toJSONString(wenmingchuangjian));
        
        type_id = wenmingchuangjian.getType_id()+"";
        
        initView();
	}
	
	private void initView(){
		layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
		layout_fragment_index_1 = (LinearLayout)findViewById(R.id.layout_fragment_index_1);
		layout_content = (LinearLayout)findViewById(R.id.layout_content);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_home = (ImageView) findViewById(R.id.img_home);
		img_home.setOnClickListener(this);
		img_back.setOnClickListener(this);
		text_title = (TextView) findViewById(R.id.text_title);
		imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);
		item_like = (TextView) findViewById(R.id.item_like);
		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_introduce = (TextView) findViewById(R.id.textView_introduce);
		imageView_images = (ImageView) findViewById(R.id.imageView_images);
		
		
		text_title.setText(wenmingchuangjian.getName());
		// The length is tested after trimming. A 20-character name shows only its first 15
		// characters in the top bar, while textView_name still gets the full name.
		if(wenmingchuangjian.getName().trim().length()>15){//顶部标题只截取前15个字
			text_title.setText(wenmingchuangjian.getName().substring(0,15));
		}else{
			text_title.setText(wenmingchuangjian.getName());
		}
		
		textView_name.setText(wenmingchuangjian.getName());
		item_like.setText(""+wenmingchuangjian.getLike());
		textView_introduce.setText(wenmingchuangjian.getIntroduce());
		// The item's image path is appended to a fixed base URL, and the shared options and
		// first-display listener are passed in.
		imageLoader.displayImage("http://images.example/"+wenmingchuangjian.getImages(), imageView_images,options,animateFirstListener);
		
		imageView_float_like.setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.wenming_detail_webview);
		// context and liteOrm are not declared here; they come from JSHBaseActivity. The task
		// receives the views it works on, plus the item id.
		new WenMingChuangJianListInfoAsyncTask(context,mWebView,item_like,wenmingchuangjian.getId(),liteOrm).execute();
		
		
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs after onCreate has inflated the layout. The top bar height is read from its
		// layout params, so it is only a real pixel size when the layout fixes it.
		int topHeight = layout_category_topbar.getLayoutParams().height;
		int fragmentIndex1Height = (int) (JSHHelper.width*0.18);//固定区域的高度
		
		// Example: a 1080x1920 screen with a 144 px top bar gives a fixed area of 194 (1080*0.18 =
		// 194.4, truncated) and a content height of 1920-144-194 = 1582.
		int contentHeight = JSHHelper.height - topHeight-fragmentIndex1Height;//减去顶部和固定区域的高度，就是中间内容的高度
		
		ViewGroup.LayoutParams contentParams = layout_content.getLayoutParams();
		contentParams.width = JSHHelper.width;
		contentParams.height = contentHeight;
		layout_content.setLayoutParams(contentParams);
	}
	
	
	
	/** 初始化Pager轮播 */
	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.pager_banner);
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		mImageView = (ImageView) findViewById(R.id.img_indicator01);

		FragmentManager fm = getSupportFragmentManager();
		List<Banner> mListItems = new ArrayList<Banner>();
		String pid = "2";
		String lever = "5";
		// Selects the four newest banners with pid 2 and lever 5. These fill the adapter at once,
		// and BannerAsyncTask then gets the same adapter and filter.
		QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
        .appendOrderDescBy("createtime")//数据库降序排序方式
        .where(" pid="+pid).whereAnd(" lever="+lever)
        .limit("4");
		mListItems = liteOrm.query(qb);
		BannerAdapter mAdapter = new BannerAdapter(fm,mListItems);
		mPager.setAdapter(mAdapter);
		new BannerAsyncTask(mAdapter,liteOrm,pid,lever).execute();
		mPager.setCurrentItem(1000);
		mPager.addOnPageChangeListener(new MyPagerListener());
	}
	
	
	/** PagerAdapter数据适配器 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BannerItemFragment fragment = new BannerItemFragment();
			// The modulo keeps any position inside the four-entry array.
			fragment.setResId(mBanner[position % mBanner.length]);
			return fragment;
		}

		@Override
		public int getCount() {
			return mBanner.length;
		}

	}

	/** Pager监听事件 */
	class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			int imgCoverWidth = mImgCover.getWidth();// 得到Cover宽度
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
					.getLayoutParams();// 获取LayoutParams
			int margin = layoutParams.rightMargin;// 获取rightMargin
			// 计算实际距离
			int endPos = (imgCoverWidth + margin) * (position % 4);
			int startPos = 0;
			// Moving forward from 5 to 6 starts one slot to the left (30). Moving back starts one
			// slot to the right (90), so the cover always slides toward its target.
			if (mLastPos < position) {
				startPos = (imgCoverWidth + margin) * (position % 4 - 1);
			} else {
				startPos = (imgCoverWidth + margin) * (position % 4 + 1);
			}
			ObjectAnimator animator = ObjectAnimator.ofFloat(mImgCover,
					"translationX", startPos, endPos);// 指定动画属性为translationX
			animator.setDuration(300).start();// 执行位移动画

			mLastPos = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Both IDLE and SETTLING clear the flag, so auto-advance pauses only while a finger is
			// on the pager.
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				isDragging = false;// 滚动后释放激活状态
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				isDragging = true;// 滚动时锁定状态
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isDragging = false;// 滚动后释放激活状态
				break;
			default:
				break;
			}
		}

	}
    
    // 自动轮播
    private void autoScroll() {
		// The first run comes after 3 seconds. The runnable then reposts itself even while
		// dragging, so the loop never stops on its own.
		mPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isDragging) {
					int item = mPager.getCurrentItem();
					// With four banners the item goes 0, 1, 2, 3, then back to 0.
					if (item == mBanner.length - 1) {
						item = 0;
					}else {
						++item;
					}
					mPager.setCurrentItem(item);// 自动播放到下一页，这是Runnable自己重复运行自己
				}
				
				mPager.postDelayed(this, 3*1000);// 每隔3秒钟，自动切换到下一页
			}
		}, 3*1000);
	}
	/**
	 * 重写onClick方法，监听按下事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
			
		// The popup gets the item's name as its navigation title and its introduction as its slide
		// title. It is anchored at the bottom centre of R.id.main.
		case R.id.img_home:// 底部滑动页面
			String navTitle = wenmingchuangjian.getName();
			String slideTitle = wenmingchuangjian.getIntroduce();
			CustomPopupWindowView menuWindow = new CustomPopupWindowView(this, getBaseContext(), navTitle, slideTitle);
			// 设置layout在PopupWindow中显示的位置
			menuWindow.showAtLocation(findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.imageView_float_like:
			// Each tap starts a new task for this item id and hands it the like-count view.
			new WenMingChuangJianAddLikeAsyncTask(item_like,liteOrm,context,wenmingchuangjian.getId()).execute();
			break;
		}
	}
	
    public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the set of displayed URIs is kept across every screen that uses this listener
		 * and grows with each new URI. The synchronized wrapper covers concurrent callbacks.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load with no bitmap is ignored, so a later successful load of the same URI still
			// fades in.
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
}

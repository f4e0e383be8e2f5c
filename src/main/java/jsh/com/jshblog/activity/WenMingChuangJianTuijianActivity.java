/*
 * Shows a nomination form with a banner carousel above it and posts the filled form to a server
 * endpoint. onCreate builds the views, then the pager, then starts the auto-scroll loop, and
 * onStart resizes the seven header labels to a fraction of JSHHelper.width. The pager is filled
 * from cached Banner rows and handed to BannerAsyncTask. The auto-scroll Runnable and
 * MyPagerListener share isDragging, so the timer does not advance while the user drags, and
 * MyPagerListener slides a cover image along the indicator row. Submitting checks five text fields
 * in order and sends them with the spinner choice through KJHttp.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class WenMingChuangJianTuijianActivity extends JSHBaseActivity
        implements View.OnClickListener {
    private final String TAG = "WenMingChuangJianTuijianActivity";

    private ImageView img_back, img_home;

    TextView txt_1, txt_2, txt_3, txt_4, txt_5, txt_6, txt_7;
    /**
     * 轮播图
     */
    private ImageView mImageView;

    private ImageView mImgCover;

    private ViewPager mPager;

    /**
     * Set only by MyPagerListener: true while the user drags, false when idle or settling. The
     * auto-scroll task reads it to decide whether to skip a step.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove exactly this posted Runnable.
     */
    private Runnable autoScrollTask;


    /**
     * Last selected pager position. It starts at 0, so the first selection at 1000 counts as a
     * rightward move in onPageSelected.
     */
    private int mLastPos;

    /**
     * banner资源
     */
    private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};

    private EditText editText_name, editText_phone, editText_caifang, editText_caifang_phone, editText_shiji;

    private Button button_submit;

    private RadioButton radioButton;

    private Spinner spacer_shenbao;

    /**
     * Category sent as the shenbao parameter. It keeps this default until the spinner reports a
     * selection, then holds the entry of R.array.wenming at the selected position.
     */
    public String shenbao = "文明家庭";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenmingchuangjian_tuijian);
        // Keeps the soft keyboard hidden when the screen opens, even though the form is full of
        // EditTexts.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // initPager must run before autoScroll, which posts its task to mPager and needs that
        // field already set.
        initPager();
        autoScroll();
    }

    Calendar c = Calendar.getInstance();

    private void initView() {
        txt_1 = (TextView) findViewById(R.id.txt_1);
        txt_2 = (TextView) findViewById(R.id.txt_2);
        txt_3 = (TextView) findViewById(R.id.txt_3);
        txt_4 = (TextView) findViewById(R.id.txt_4);
        txt_5 = (TextView) findViewById(R.id.txt_5);
        txt_6 = (TextView) findViewById(R.id.txt_6);
        txt_7 = (TextView) findViewById(R.id.txt_7);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);



        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        editText_name = (EditText) findViewById(R.id.editText_name);
        editText_phone = (EditText) findViewById(R.id.editText_phone);
        editText_caifang = (EditText) findViewById(R.id.editText_caifang);
        editText_caifang_phone = (EditText) findViewById(R.id.editText_caifang_phone);
        editText_shiji = (EditText) findViewById(R.id.editText_shiji);
        spacer_shenbao = (Spinner) findViewById(R.id.spacer_shenbao);

        button_submit = (Button) findViewById(R.id.button_submit);
        button_submit.setOnClickListener(this);

        spacer_shenbao
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes straight into the string array, so the spinner must
                        // list the same entries in the same order as R.array.wenming. The array is
                        // read from resources again on each selection.
                        shenbao = getResources().getStringArray(R.array.wenming)[position];
                        Log.d(TAG, "spacer_shenbao--->" + shenbao);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * 动态获取屏幕宽度 ，为控件设置宽度值
     */
    @Override
    protected void onStart() {
        super.onStart();
        // One LayoutParams object, taken from txt_1, is given to all seven labels, so they all
        // share this width. Example: a width of 1080 gives (int)(1080 * 0.143) = 154 px per label,
        // about one seventh.
        ViewGroup.LayoutParams Params = txt_1.getLayoutParams();
        Params.width = (int) (JSHHelper.width * 0.143);
        txt_1.setLayoutParams(Params);
        txt_2.setLayoutParams(Params);
        txt_3.setLayoutParams(Params);
        txt_4.setLayoutParams(Params);
        txt_5.setLayoutParams(Params);
        txt_6.setLayoutParams(Params);
        txt_7.setLayoutParams(Params);
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        this.mImageView = ((ImageView) findViewById(R.id.img_indicator01));


        FragmentManager fm = getSupportFragmentManager();

        List<Banner> mListItems = new ArrayList<>();
        String pid = "1";
        String lever = "3";
        // Shows the newest four cached banners with pid 1 and lever 3 at once, ordered by
        // createtime descending.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // BannerAsyncTask gets the same adapter, pid and lever. After it starts, the pager jumps
        // to item 1000 and gets MyPagerListener, which then drives the indicator cover.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // 设置初始的item
        mPager.setCurrentItem(1000);
        // 设置监听
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    // 自动轮播
    private void autoScroll() {
        // Posts a Runnable that reposts itself every 3000 ms. It is stored in autoScrollTask so
        // onDestroy can cancel it.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // While the user drags, this tick skips the advance but still reschedules, so
                // scrolling resumes on the first tick after release.
                if (!isDragging) {
                    int curItem = mPager.getCurrentItem();
                    // Advances one page per tick, for example 1000 to 1001. Only an index of
                    // exactly 3 wraps back to 0.
                    if (curItem == 3) {
                        // 如果是最后一个，重置边界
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
    protected void onDestroy() {
        // Removed before super.onDestroy so the self-reposting task stops touching the pager once
        // the Activity is gone.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // finish runs after goHome, so this screen is closed rather than left under the
                // home screen.
                goHome();
                finish();
                break;
            case R.id.button_submit:
                // Fields are checked in screen order. The first empty one shows a prompt, takes
                // focus and returns, so no request is built until all five have text.
                // Whitespace-only input passes, since TextUtils.isEmpty only tests for null or
                // zero length.
                String name = editText_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showMessage("请输入姓名");
                    editText_name.requestFocus();
                    return;
                }

                String phone = editText_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showMessage("请输入联系电话");
                    editText_phone.requestFocus();
                    return;
                }

                String caifang = editText_caifang.getText().toString();
                if (TextUtils.isEmpty(caifang)) {
                    showMessage("请输入采访联系人");
                    editText_caifang.requestFocus();
                    return;
                }

                String caifang_phone = editText_caifang_phone.getText().toString();
                if (TextUtils.isEmpty(caifang_phone)) {
                    showMessage("请输入采访联系人电话");
                    editText_caifang_phone.requestFocus();
                    return;
                }

                String shiji = editText_shiji.getText().toString();
                if (TextUtils.isEmpty(shiji)) {
                    showMessage("请输入事迹");
                    editText_shiji.requestFocus();
                    return;
                }


                String url = "/api/sign/tenstarSign";
                // Starts from the common parameters HttpKit builds for the context, then adds the
                // device id, the five field values and the current spinner choice.
                HttpParams paramsMap = HttpKit.getParams(context);
                paramsMap.put("deviceId", JSHHelper.deviceId);
                paramsMap.put("name", name);
                paramsMap.put("caifang", caifang);
                paramsMap.put("caifang_phone", caifang_phone);
                paramsMap.put("phone", phone);
                paramsMap.put("shenbao", shenbao);
                paramsMap.put("shiji", shiji);
                paramsMap.put("name", name);

                KJHttp kjh = new KJHttp();
                // Asynchronous POST to the base host plus the path. The callbacks only show a
                // success or failure message and leave the form as it was filled.
                kjh.post("http://api.portal.example" + url, paramsMap, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        showMessage("添加成功");

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        showMessage("添加失败");

                    }
                });
                break;
        }
    }

    /**
     * Keeps the indicator cover in step with the selected page and reports drag state to the
     * auto-scroll task.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Each indicator slot is the cover width plus the indicator's right margin, and
            // position % 4 picks the slot, so a large pager index still maps to one of four slots.
            int coverWidth = mImgCover.getWidth();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();
            int rightMargin = layoutParams.rightMargin;

            // 下一个坐标 - 当前坐标 = X轴需要平移的像素值
            int endPos = (coverWidth + rightMargin) * (position % 4);
            // Example with a 20 px cover and a 10 px margin (a 30 px step): moving from 1001 to
            // 1002 gives endPos 30 * 2 = 60 and startPos 30 * 1 = 30. Moving back from 1003 to
            // 1002 gives startPos 30 * 3 = 90. At 1004 the slot is 0, so a rightward start is 30 *
            // -1 = -30.
            int startPos;
            if (mLastPos < position) {
                // 向右滑动了
                startPos = (coverWidth + rightMargin) * (position % 4 - 1);
            } else {
                // 向左滑动了
                startPos = (coverWidth + rightMargin) * (position % 4 + 1);
            }
            // Animates translationX over 300 ms from the neighbouring slot to the new one.
            // mLastPos is updated afterwards so the next call can compare directions.
            ObjectAnimator
                    .ofFloat(mImgCover, "translationX", startPos, endPos)
                    .setDuration(300).start();
            mLastPos = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING blocks auto-scroll. SETTLING clears the flag too, so the settle after
            // a fling does not hold the timer back.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE: // 空闲
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING: // 拖动中
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING: // 自动滑向目标页
                    isDragging = false;
                    break;
            }
        }
    }

    /**
     * Builds a new BannerItemFragment per page showing mBanner[position % mBanner.length]. The
     * count equals the array length, 4.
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
}

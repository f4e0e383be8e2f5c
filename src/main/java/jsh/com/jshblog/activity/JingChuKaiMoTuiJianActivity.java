/*
 * Shows a nomination form under an auto-scrolling banner and posts the filled form to a remote
 * endpoint. onCreate wires the form views, loads up to four locally stored banners into the pager,
 * then starts a self-reposting timer that advances the page every three seconds; onDestroy removes
 * that timer. The sex radio group, the category spinner and the birthday date picker keep their
 * choices in fields that the submit handler reads later. On submit, the text fields are checked in
 * order: the first empty one stops the request, otherwise all values go into one POST whose
 * outcome is shown as a message.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.text.SimpleDateFormat;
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

public class JingChuKaiMoTuiJianActivity extends JSHBaseActivity implements View.OnClickListener {

	private final String TAG = JingChuKaiMoTuiJianActivity.class.getSimpleName();

	private ImageView img_back;

	private ImageView img_home;

	private EditText editText_name;

	private EditText editText_birthday;

	private EditText editText_mianmao;

	private EditText editText_mingzhu;

	private EditText editText_phone;

	private EditText editText_job;

	private EditText editText_caifang;

	private EditText editText_caifang_phone;

	private EditText editText_shiji;

	private RadioGroup radio_sex;

	private RadioButton radioButton;

	private Spinner spacer_shenbao;

	private Button button_submit;

	private ViewPager mPager;
	private ImageView mImgCover;
	private ImageView mImageView;
	private int mLastPos;
	private boolean isDragging;
	private Runnable autoScrollTask;

	private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1,
			R.mipmap.img_home_banner2,
			R.mipmap.img_home_banner3,
			R.mipmap.img_home_banner4
	};

	/**
	 * Defaults sent on submit when the user never touches the spinner or radio group; the
	 * listeners below overwrite them with the chosen text.
	 */
	public String shenbao = "诚信榜";
	public String sex = "男";

	/**
	 * Shared by every opening of the date picker: it seeds each dialog and receives the picked
	 * date, so reopening the picker starts from the last chosen day.
	 */
	Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jingchukaimo_tuijian);
		// Keeps the keyboard closed when the screen opens, even though the form holds edit texts.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		initPager();
		// Runs after initPager because the timer posts to mPager, which is only assigned there.
		autoScroll();
	}

	private void initView() {
		this.img_back = (ImageView) this.findViewById(R.id.img_back);
		this.img_home = (ImageView) this.findViewById(R.id.img_home);
		this.img_home.setOnClickListener(this);
		img_back.setOnClickListener(this);

		editText_name = (EditText) this.findViewById(R.id.editText_name);
		editText_birthday = (EditText) this.findViewById(R.id.editText_birthday);
		editText_mianmao = (EditText) this.findViewById(R.id.editText_mianmao);
		editText_mingzhu = (EditText) this.findViewById(R.id.editText_mingzhu);
		editText_phone = (EditText) this.findViewById(R.id.editText_phone);
		editText_job = (EditText) this.findViewById(R.id.editText_job);
		editText_caifang = (EditText) this.findViewById(R.id.editText_caifang);
		editText_caifang_phone = (EditText) this.findViewById(R.id.editText_caifang_phone);
		editText_shiji = (EditText) this.findViewById(R.id.editText_shiji);
		radio_sex = (RadioGroup) this.findViewById(R.id.radio_sex);
		spacer_shenbao = (Spinner) this.findViewById(R.id.spacer_shenbao);
		button_submit = (Button) this.findViewById(R.id.button_submit);
		button_submit.setOnClickListener(this);

		radio_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is a view id, so the button is looked up to read its label; sex
				// therefore holds the displayed text, not an index.
				radioButton = (RadioButton) findViewById(checkedId);
				sex = radioButton.getText().toString();
				Log.i(TAG, "sex--->" + sex);
			}
		});

		// The spinner position indexes R.array.shenbao, so that array's order must match the
		// spinner's entries for the right label to be sent.
		spacer_shenbao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//得到下拉列表的内容
				shenbao = getResources().getStringArray(R.array.shenbao)[position];
				Log.i(TAG, "spacer_shenbao--->" + shenbao);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		editText_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Opens the picker only when focus arrives; tapping the field while it already has
				// focus raises no new dialog.
				if (hasFocus) {
					final int year = calendar.get(Calendar.YEAR);
					final int month = calendar.get(Calendar.MONTH);
					final int day = calendar.get(Calendar.DAY_OF_MONTH);
					new DatePickerDialog(JingChuKaiMoTuiJianActivity.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int day) {
							Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);
							// Writing the pick back into the shared calendar is what makes the
							// next dialog start at this date.
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, month);
							calendar.set(Calendar.DAY_OF_MONTH, day);

							// DatePicker months are zero-based like Calendar, while the MM pattern
							// prints them one-based, so month index 0 appears as 01.
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd");
							editText_birthday.setText(df.format(calendar.getTime()));
						}
					}, year, month, day).show();
				}

			}
		});
	}

	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.pager_banner);
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		mImageView = (ImageView) findViewById(R.id.img_indicator01);
		FragmentManager fm = getSupportFragmentManager();
		List<Banner> mListItems = new ArrayList<Banner>();
		String pid = "1";
		String lever = "3";
		// Newest four banner rows with pid 1 and lever 3, read from the local database so the
		// pager is filled at once.
		QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
				.appendOrderDescBy("createtime")
				.where(" pid=" + pid)
				.whereAnd(" lever=" + lever)
				.limit("4");
		mListItems = liteOrm.query(qb);

		BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
		mPager.setAdapter(mAdapter);
		// The task is handed the adapter and the same pid and lever as the local query.
		new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
		// Starts at a large index; with the position % 4 math in MyPagerListener, 1000 maps to
		// indicator slot 0.
		mPager.setCurrentItem(1000);
		mPager.addOnPageChangeListener(new MyPagerListener());

	}

	class MyPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Slides the cover image across a row of indicators. One step is the cover width plus the
		 * indicator's right margin, and the target is step times position % 4. Example: width 20
		 * and margin 10 give step 30, so position 1002 ends at 60; coming from a lower position
		 * the slide starts one step back at 30, otherwise one step ahead at 90.
		 */
		@Override
		public void onPageSelected(int position) {
			int width = mImgCover.getWidth();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
			int rightMargin = layoutParams.rightMargin;
			int endPos = (width + rightMargin) * (position % 4);
			int startPos = 0;
			if (mLastPos < position) {
				startPos = (width + rightMargin) * ((position % 4) - 1);
			} else {
				startPos = (width + rightMargin) * ((position % 4) + 1);
			}
			ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
			// Remembered so the next selection can tell forward from backward; it starts at 0, so
			// any first selection past page 0 counts as forward.
			mLastPos = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only an active drag pauses the auto-scroll timer; idle and settling both clear the
			// flag so the timer resumes once the finger lifts.
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					isDragging = false;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					isDragging = true;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isDragging = false;
					break;
			}
		}
	}


	/**
	 * Advances the banner every 3 seconds while the user is not dragging it.
	 */
	private void autoScroll() {
		mPager.postDelayed(autoScrollTask = new Runnable() {
			@Override
			public void run() {
				if (!isDragging) {
					int currentItem = mPager.getCurrentItem();
					// Item 3 wraps back to 0; any other current item moves one page forward.
					if (currentItem == 3) {
						currentItem = 0;
					} else {
						currentItem++;
					}
					mPager.setCurrentItem(currentItem);
				}
				// Reposted whether or not the page moved, so the cycle continues until onDestroy
				// removes it; a drag only skips one tick.
				mPager.postDelayed(this, 3000);
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable ends the self-reposting loop, which would otherwise keep
		// touching mPager after the activity is gone.
		mPager.removeCallbacks(autoScrollTask);
		super.onDestroy();
	}


	/**
	 * Serves the built-in images in mBanner as banner fragments, one page per entry.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BannerItemFragment fragment = new BannerItemFragment();
			// The modulo keeps the index inside mBanner; getCount equals its length, so position % length
			// is position here.
			fragment.setResId(mBanner[position % mBanner.length]);
			return fragment;
		}

		@Override
		public int getCount() {
			return mBanner.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				this.finish();
				break;
			case R.id.img_home:
				this.goHome();
				this.finish();
				break;
			// Fields are checked in screen order; the first empty one shows its prompt, takes
			// focus and ends the handler without sending anything.
			case R.id.button_submit:
				String name = editText_name.getText().toString();
				if (TextUtils.isEmpty(name)) {
					showMessage("请输入姓名");
					editText_name.requestFocus();
					return;
				}
				String birthday = editText_birthday.getText().toString();
				if (TextUtils.isEmpty(birthday)) {
					showMessage("请输入生日");
					editText_birthday.requestFocus();
					return;
				}
				String mianmao = editText_mianmao.getText().toString();
				if (TextUtils.isEmpty(mianmao)) {
					showMessage("请输入政治面貌");
					editText_mianmao.requestFocus();
					return;
				}
				String mingzhu = editText_mingzhu.getText().toString();
				if (TextUtils.isEmpty(mingzhu)) {
					showMessage("请输入民族");
					editText_mingzhu.requestFocus();
					return;
				}
				String phone = editText_phone.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					showMessage("请输入联系电话");
					editText_phone.requestFocus();
					return;
				}
				String job = editText_job.getText().toString();
				if (TextUtils.isEmpty(job)) {
					showMessage("请输入单位");
					editText_job.requestFocus();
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


//创建请求路径
				String url = "/api/sign/modelSign";
//创建请求参数
				HttpParams paramsMap = HttpKit.getParams(context);
				// Common parameters come from HttpKit.getParams; the device id and form values are
				// added on top, with sex and shenbao taken from the fields the listeners keep
				// current.
				paramsMap.put("deviceId", JSHHelper.deviceId);
				paramsMap.put("name", name);
				paramsMap.put("birthday", birthday);
				paramsMap.put("caifang", caifang);
				paramsMap.put("caifang_phone", caifang_phone);
				paramsMap.put("job", job);
				paramsMap.put("mianmao", mianmao);
				paramsMap.put("mingzhu", mingzhu);
				paramsMap.put("phone", phone);
				paramsMap.put("sex", sex);
				paramsMap.put("shenbao", shenbao);
				paramsMap.put("shiji", shiji);
				paramsMap.put("name", name);
				KJHttp kjh = new KJHttp();
				// The endpoint is the fixed host plus the path above; both callbacks only show a
				// message, and the form stays filled either way.
				kjh.post("http://model.portal.example" + url, paramsMap, new HttpCallBack() {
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
}

/*
 * Collects a submission form made of nine text fields, a sex radio choice and a shenbao spinner
 * choice, checks the text fields, and posts all of them with KJHttp. onCreateView inflates the
 * layout once and calls initView, which looks up the widgets and attaches every listener. The
 * radio and spinner listeners keep the sex and shenbao fields current. The birthday field fills
 * itself from a DatePickerDialog that reads and writes the shared Calendar c. onClick validates in
 * a fixed order, builds the parameters and posts them, and showMessage reports each outcome as a
 * toast.
 */
package jsh.com.jshblog.activity.v2;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class FabuFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "FabuFragment";
    /**
     * Root view kept for the fragment's lifetime; onCreateView hands back this same view when the
     * fragment's view is created again, so typed text and listeners survive.
     */
    private View layout;
    private EditText editText_name, editText_birthday, editText_mianmao, editText_mingzhu, editText_phone, editText_job, editText_caifang, editText_caifang_phone, editText_shiji;
    private RadioGroup radio_sex;
    private RadioButton radioButton;
    private Spinner spacer_shenbao;
    /**
     * Current choices sent with the form; they keep these starting values until the listeners in
     * initView replace them.
     */
    public String shenbao = "诚信榜", sex = "男";
    private Button button_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and wiring happen only on the first call, so initView and the keyboard setting
        // run once per fragment instance.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_fabu, container,
                    false);
            // Applies to the whole host activity window, keeping the soft keyboard hidden when the
            // window first shows.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initView();
        }
        return layout;
    }

    /**
     * Every lookup goes through layout, so this must run only after layout has been inflated.
     */
    public void initView() {
        editText_name = (EditText) layout.findViewById(R.id.editText_name);
        editText_birthday = (EditText) layout.findViewById(R.id.editText_birthday);
        editText_mianmao = (EditText) layout.findViewById(R.id.editText_mianmao);
        editText_mingzhu = (EditText) layout.findViewById(R.id.editText_mingzhu);
        editText_phone = (EditText) layout.findViewById(R.id.editText_phone);
        editText_job = (EditText) layout.findViewById(R.id.editText_job);
        editText_caifang = (EditText) layout.findViewById(R.id.editText_caifang);
        editText_caifang_phone = (EditText) layout.findViewById(R.id.editText_caifang_phone);
        editText_shiji = (EditText) layout.findViewById(R.id.editText_shiji);
        radio_sex = (RadioGroup) layout.findViewById(R.id.radio_sex);
        spacer_shenbao = (Spinner) layout.findViewById(R.id.spacer_shenbao);
        button_submit = (Button) layout.findViewById(R.id.button_submit);

        //设置点击监听器
        button_submit.setOnClickListener(this);
        //性别选择监听器
        radio_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id of the button just checked, and the label on that button
                // becomes the value sent as sex.
                radioButton = (RadioButton) layout.findViewById(checkedId);
                sex = radioButton.getText().toString();
                Log.i(TAG, "sex--->" + sex);
            }
        });
        //申报什么榜单选择监听器
        spacer_shenbao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes into R.array.shenbao, so its entries must match
                // that array's order; for example, position 2 takes element 2 of the array.
                shenbao = getActivity().getResources().getStringArray(R.array.shenbao)[position];
                Log.i(TAG, "spacer_shenbao--->" + shenbao);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        editText_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The dialog opens only when the field gains focus, so it opens again only after
                // focus has left the field and come back.
                if (hasFocus) {
                    int mYear = c.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so
                    // no conversion is needed.
                    int monthOfYear = c.get(Calendar.MONTH);
                    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                    new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            Log.d("OnDateSet", "select year:" + year + ";month:" + month + ";day:" + day);
                            // The picker reports a zero-based month and Calendar stores it the
                            // same way; the pattern prints it one-based, so picking month 2, day 5
                            // of 1990 shows "1990-03-05". Keeping the pick in c makes the next
                            // dialog open on it.
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, month);
                            c.set(Calendar.DAY_OF_MONTH, day);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            editText_birthday.setText(df.format(c.getTime()));
                        }
                    }, mYear, monthOfYear, dayOfMonth).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Field initializers run at construction, before initView, so c already holds the current time
     * when the dialog first reads it.
     */
    Calendar c = Calendar.getInstance();//获取当前时间

    @Override
    public void onClick(View v) {
        // Only the submit button has this fragment as its listener.
        switch (v.getId()) {
            case R.id.button_submit:
                // Each check shows its message, moves focus to the empty field and breaks out of
                // the switch before anything is sent, so only the first empty field in this order
                // is reported. TextUtils.isEmpty passes text made only of spaces.
                String name = editText_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showMessage("请输入姓名");
                    editText_name.requestFocus();
                    break;
                }
                String birthday = editText_birthday.getText().toString();
                if (TextUtils.isEmpty(birthday)) {
                    showMessage("请输入生日");
                    // Moving focus here fires the birthday focus listener, which opens the date
                    // picker if the field did not already have focus.
                    editText_birthday.requestFocus();
                    break;
                }
                String mianmao = editText_mianmao.getText().toString();
                if (TextUtils.isEmpty(mianmao)) {
                    showMessage("请输入政治面貌");
                    editText_mianmao.requestFocus();
                    break;
                }
                String mingzhu = editText_mingzhu.getText().toString();
                if (TextUtils.isEmpty(mingzhu)) {
                    showMessage("请输入民族");
                    editText_mingzhu.requestFocus();
                    break;
                }
                String phone = editText_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showMessage("请输入联系电话");
                    editText_phone.requestFocus();
                    break;
                }
                String job = editText_job.getText().toString();
                if (TextUtils.isEmpty(job)) {
                    showMessage("请输入单位");
                    editText_job.requestFocus();
                    break;
                }
                String caifang = editText_caifang.getText().toString();
                if (TextUtils.isEmpty(caifang)) {
                    showMessage("请输入采访联系人");
                    editText_caifang.requestFocus();
                    break;
                }
                String caifang_phone = editText_caifang_phone.getText().toString();
                if (TextUtils.isEmpty(caifang_phone)) {
                    showMessage("请输入采访联系人电话");
                    editText_caifang_phone.requestFocus();
                    break;
                }
                String shiji = editText_shiji.getText().toString();
                if (TextUtils.isEmpty(shiji)) {
                    showMessage("请输入事迹");
                    editText_shiji.requestFocus();
                    break;
                }
                String url = "/api/sign/modelSign";
                // The form fields are added on top of the parameters HttpKit supplies for this
                // context. sex and shenbao go in unchecked because they always hold a value.
                HttpParams paramsMap = HttpKit.getParams(getContext());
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
                // Each tap that passes validation creates a client and sends a separate request;
                // the form is left filled in afterward.
                KJHttp kjh = new KJHttp();
                kjh.post("http://api.example" + url, paramsMap, new HttpCallBack() {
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
     * Shared by the validation messages and both request callbacks.
     */
    public void showMessage(String text) {
        // a reply that arrives after the user has left finds the fragment detached, with no context
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}

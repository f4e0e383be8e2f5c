/*
 * Robolectric tests of the recommendation form on MainActivityV2's fourth tab, which posts to
 * /api/sign/modelSign on the content server loaded with fabu.json. setUp starts the server, sets
 * the device id the app sends, opens the home screen and taps the tab, then waits for the submit
 * button. tearDown stops the server and destroys the ImageLoader singleton. The tests drive the
 * form with touches, typed text and dialog buttons, then read back what the server stored through
 * its mysign query for the same device id. They also check the order in which empty fields are
 * reported, the failure toast when the server is down, and a reply arriving after the screen was
 * destroyed.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jsh.com.jshblog.activity.v2.MainActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** Tab 发布 (FabuFragment): the recommendation form, posted to /api/sign/modelSign. */
@RunWith(RobolectricTestRunner.class)
public class FabuFormTest {
    private ContentServer server;
    private ActivityController<MainActivityV2> screen;
    private MainActivityV2 main;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer("src/test/resources/data/fabu.json");
        // as StartActivity does, from TelephonyManager.getDeviceId()
        JSHHelper.deviceId = "fabu-form-device";
        screen = Robolectric.buildActivity(MainActivityV2.class).setup();
        main = screen.get();
        // The form exists only after its tab is chosen, so the submit button can be missing at
        // first; waitFor runs the looper until it is there.
        main.findViewById(R.id.home_tab_four).performClick();
        waitFor("the form", () -> main.findViewById(R.id.button_submit) != null);
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void fullFormIsSentWithDeviceIdAndShowsAdded() throws Exception {
        tap(main.findViewById(R.id.editText_birthday));
        DatePickerDialog picker = datePicker();
        // DatePicker months count from 0, so month 6 is July, and the field must read 1985-07-09
        // once the positive button is pressed and the looper idles.
        picker.updateDate(1985, 6, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1985-07-09", text(R.id.editText_birthday));
        main.findViewById(R.id.radio_female).performClick();
        ((Spinner) main.findViewById(R.id.spacer_shenbao)).setSelection(3);
        fill(R.id.editText_name, "卫知秋", R.id.editText_mianmao, "群众", R.id.editText_mingzhu, "土家族",
                R.id.editText_phone, "13800270099", R.id.editText_job, "沙市区第三小学", R.id.editText_caifang, "樊可",
                R.id.editText_caifang_phone, "13800270100", R.id.editText_shiji, "二十年义务接送留守儿童");
        main.findViewById(R.id.button_submit).performClick();
        waitFor("添加成功", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // The server is read back through the same mysign query, so the check covers what was
        // actually posted, not what the form shows.
        JSONArray mine = JSON.parseObject(get("http://api.example/api/sign/mysign?deviceId=fabu-form-device"))
                .getJSONArray("objList");
        // Exactly one row must exist for this device id, carrying the typed values and 女 for the
        // female radio button.
        assertEquals(1, mine.size());
        JSONObject row = mine.getJSONObject(0);
        assertEquals("卫知秋", row.getString("sName"));
        assertEquals("1985-07-09", row.getString("birthday"));
        assertEquals("女", row.getString("sex"));
        assertEquals("英雄榜", row.getString("shenbao"));
        assertEquals("沙市区第三小学", row.getString("job"));
        assertEquals("二十年义务接送留守儿童", row.getString("shiji"));
    }

    @Test
    public void eachEmptyFieldIsNamedAndFocusedInTurn() throws Exception {
        // ids and messages are parallel arrays in the order the form checks its fields. Each
        // submit must name the first field still empty and focus it, and filling that field moves
        // the check on. For i = 0, the submit reports 请输入姓名 with the name field focused; after
        // that field is set to 值0, the next submit reports 请输入生日.
        int[] ids = {R.id.editText_name, R.id.editText_birthday, R.id.editText_mianmao, R.id.editText_mingzhu,
                R.id.editText_phone, R.id.editText_job, R.id.editText_caifang, R.id.editText_caifang_phone,
                R.id.editText_shiji};
        String[] messages = {"请输入姓名", "请输入生日", "请输入政治面貌", "请输入民族", "请输入联系电话", "请输入单位",
                "请输入采访联系人", "请输入采访联系人电话", "请输入事迹"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(R.id.button_submit).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertTrue(messages[i], main.findViewById(ids[i]).isFocused());
            ((EditText) main.findViewById(ids[i])).setText("值" + i);
        }
    }

    @Test
    public void serverDownShowsAddFailed() throws Exception {
        fill(R.id.editText_name, "卫知秋", R.id.editText_birthday, "1985-07-09", R.id.editText_mianmao, "群众",
                R.id.editText_mingzhu, "土家族", R.id.editText_phone, "13800270099", R.id.editText_job, "三小",
                R.id.editText_caifang, "樊可", R.id.editText_caifang_phone, "13800270100", R.id.editText_shiji, "接送");
        // The server is stopped only after the form is filled, so every field passes its check and
        // the post itself fails, which the form reports as 添加失败.
        server.stop();
        main.findViewById(R.id.button_submit).performClick();
        waitFor("添加失败", () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyAfterTheUserLeftIsDroppedQuietly() throws Exception {
        fill(R.id.editText_name, "卫知秋", R.id.editText_birthday, "1985-07-09", R.id.editText_mianmao, "群众",
                R.id.editText_mingzhu, "土家族", R.id.editText_phone, "13800270099", R.id.editText_job, "三小",
                R.id.editText_caifang, "樊可", R.id.editText_caifang_phone, "13800270100", R.id.editText_shiji, "接送");
        main.findViewById(R.id.button_submit).performClick();
        // The screen is destroyed while the post is still in flight; the test passes if the late
        // reply is handled without an exception.
        screen.pause().stop().destroy();
        // Polling the server until the row is stored shows that the request went out, so a reply
        // is on its way to the destroyed form.
        waitFor("the form on the server", () -> get("http://api.example/api/sign/mysign?deviceId=fabu-form-device")
                .contains("卫知秋"));
        // The pause gives the app time to receive the reply and queue it on the main looper before
        // idle delivers it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle(); // the reply reaches the detached form
    }

    /** Types each value into its field: id, text, id, text, ... */
    private void fill(Object... pairs) {
        // Steps by two over the arguments, which must alternate an Integer view id and a String
        // text; any other type fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            ((EditText) main.findViewById((Integer) pairs[i])).setText((String) pairs[i + 1]);
        }
    }

    private String text(int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    /** A finger tapping the view. */
    private static void tap(View v) {
        // Sends a DOWN and an UP 50 ms apart at the view's centre, then idles the looper so that a
        // dialog opened by the tap is shown before datePicker looks for it.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatePickerDialog datePicker() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a picker that is still showing counts, because the shown-dialog records also
            // keep dialogs that have since closed.
            if (d instanceof DatePickerDialog && d.isShowing()) {
                return (DatePickerDialog) d;
            }
        }
        throw new AssertionError("no date picker shown");
    }

    /** What the server now holds, asked through the same proxy setting as the app. */
    static String get(String url) throws Exception {
        // startServer set http.proxyHost and http.proxyPort, so this request to api.example
        // reaches the local server the same way the app's requests do. readAllBytes needs Java 9
        // or later.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

/*
 * Posts the given parameter map to the modelSign endpoint on a background thread and reports the
 * outcome in a toast once the task finishes. doInBackground stores the reply's event and msg in
 * fields and onPostExecute reads them on the UI thread, so those fields are the only link between
 * the two steps.
 */
package jsh.com.jshblog.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import jsh.com.jshblog.utlis.net.HttpKit;

public class ModelSignAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "ModelSignAsyncTask";
	Map<String, String> paramsMap;
	public Context context;
	private String event;
	private String mydata;
	private String msg;

	public ModelSignAsyncTask(Map<String, String> paramsMap,
			Context context) {
		this.paramsMap = paramsMap;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "--------------->init AsyncTask doInBackground");
		try {
			String json = HttpKit.getHandle(paramsMap, "/api/sign/modelSign");
			JSONObject obj = JSON.parseObject(json);
			event = (String) obj.get("event");
			msg = obj.getString("msg");
		} catch (IOException e) {

		} catch (Throwable e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A failed call or parse leaves event null, so the else branch runs and shows msg, which
		// in that case was never set.
		if ("0".equals(event)) {
			Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

}

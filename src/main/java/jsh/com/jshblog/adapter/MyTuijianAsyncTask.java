/*
 * Loads this device's sign list for a pull-to-refresh list view, from the local LiteOrm database
 * or from the server. doInBackground picks the direction from the refresh mode. A pull from the
 * top asks the server for items newer than the first one shown. A pull from the end first reads
 * older rows from the database and only asks the server when there are none. Server rows are saved
 * to the database and merged into the shared list by the HTTP callback, while database rows are
 * merged by onPostExecute.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.model.PhoneSign;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class MyTuijianAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "MyTuijianAsyncTask";
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Sent as the createtime parameter. It stays empty when the list has no items, so the first
     * load sends an empty value.
     */
    public String createtime = "";
    /**
     * Set by a pull from the top and read by the callback to choose between inserting new rows at
     * the head or appending them at the tail.
     */
    public boolean isPush = false;
    private MyTuijianAdapter mAdapter;
    private List<PhoneSign> mListItems;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    Context context;
    /**
     * Older rows found in the database by a pull from the end. It is non-null only on that path,
     * which is how onPostExecute knows to merge them.
     */
    private List<PhoneSign> cached;
    public MyTuijianAsyncTask(Context context,
            PullToRefreshListView pullRefreshListView,
            MyTuijianAdapter adapter, List<PhoneSign> listItems,
            PullToRefreshBase.Mode mode,
            LiteOrm  liteOrm) {
    	Log.d(TAG, "--------------->init AsyncTask");
        mPullRefreshListView = pullRefreshListView;
        mAdapter = adapter;
        mListItems = listItems;
        this.mode = mode;
        this.liteOrm=liteOrm;
        this.context=context;
    }


    @Override
    protected Void doInBackground(Void... params) {
    	Log.d(TAG, "--------------->init AsyncTask doInBackground:"+JSHHelper.deviceId);
        HttpParams paramsMap = HttpKit.getParams(context);
        String url = "/api/sign/mysign";
        // The device id is sent with every request, whatever the direction.
        paramsMap.put("deviceId", JSHHelper.deviceId);
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
        	isPush=true;
            paramsMap.put("action", "push");
            // The list is taken to be newest first. For example, with items A, B, C the push
            // request sends A's createtime.
            if (mListItems != null && mListItems.size() > 0) {
            	Log.d(TAG,"---------------pushtime>)"+mListItems.get(0).getCreatetime());
				createtime=mListItems.get(0).getCreatetime();
			}
        } else {
        	if (mListItems != null && mListItems.size() > 0) {
        		Log.d(TAG,"---------------pulltime>)"+mListItems.get(mListItems.size()-1).getCreatetime());
        		// With items A, B, C this takes C's createtime, the oldest shown. The query below
        		// then looks for rows older than C, newest first, so appending them keeps the
        		// list's order.
        		createtime=mListItems.get(mListItems.size()-1).getCreatetime();
        		//从数据库中拿
        		QueryBuilder<PhoneSign> qb =new QueryBuilder<PhoneSign>(PhoneSign.class)
        		.appendOrderDescBy("createtime")
        		.where("createtime<?" , createtime);
        		List<PhoneSign> items=liteOrm.query(qb);
        		if(items!=null && items.size()>0){
        			cached = items;
        			// The server request is skipped when the database already has older rows;
        			// onPostExecute appends them and ends the refresh.
        			return null;
        		}
			}
			// Reached when the list is empty or the database holds nothing older, so the server is
			// asked for the next page instead.
			paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime", createtime);
        Log.d(TAG, "--------------->begin http request....:"+"http://api.example"+url);
        
		try {
			HttpConfig httpConfig=new HttpConfig();
			// A cache time of zero and removing any cached entry for this URL keep a refresh from
			// reusing an earlier response.
			httpConfig.cacheTime=0;
			KJHttp kjh = new KJHttp(httpConfig);
			kjh.removeCache("http://api.example"+url);
			kjh.get("http://api.example"+url, paramsMap,  
					new HttpCallBack() {
				
				@Override
				public void onSuccess(String str) {
					super.onSuccess(str);
					Log.d(TAG, "---------------onSuccess>"+str);
					try{
						JSONObject obj=JSON.parseObject(str);
						String event=(String)obj.get("event");
						// Only an event of "0" counts as success. Any other value, or a parse
						// error swallowed below, leaves the list unchanged, while onFinish still
						// ends the refresh.
						if(event!=null &&"0".equals(event)){
							JSONArray array=obj.getJSONArray("objList");
				        	List<PhoneSign> itemList=new ArrayList<PhoneSign>();
		        			for (int i=0;i<array.size();i++) {
		        				JSONObject child=(JSONObject) array.get(i);
		        				PhoneSign phoneSign=new PhoneSign();
		        				phoneSign.setsName(child.getString("sName"));
		        				phoneSign.setsPhone(child.getString("sPhone"));
		        				phoneSign.setCreatetime(child.getString("createtime"));	
		        				
		        				itemList.add(phoneSign);
		        				// Each server row is saved so that a later pull from the end can
		        				// be served from the database.
		        				liteOrm.save(phoneSign); //保存到数据库
		        			}
		        			if (isPush) {
			        			mListItems.addAll(0, itemList); //放在顶部，最新的
			        		}else{
			        			mListItems.addAll(itemList);
			        		}
		        			mAdapter.notifyDataSetChanged();
		        			mPullRefreshListView.onRefreshComplete();
						}
					}catch(Exception e){
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success and after failure, so the refresh indicator stops even
					// when onSuccess returned early or threw.
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
				});
			} catch (Exception e) {
			} catch (Throwable e2) {
			}
        return null;
    }

	 @Override
	    protected void onPostExecute(Void result) {
		 super.onPostExecute(result);
		 // On the network path cached stays null and the callback does the merge, so this only
		 // acts when doInBackground returned early with database rows.
		 if (cached != null) {
			 mListItems.addAll(cached);
			 mAdapter.notifyDataSetChanged();
			 mPullRefreshListView.onRefreshComplete();
		 }
	    }

}

/*
 * Loads items of one type for a pull-to-refresh list view, from the local LiteOrm database or from
 * the server. A pull from the top asks the server for items of that type newer than the first one
 * shown. A pull from the end first reads older rows of the same type from the database and only
 * asks the server when there are none. Server rows are saved and merged into the shared list by
 * the HTTP callback, whose onFinish refreshes the view. Database rows are merged and shown by
 * onPostExecute.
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

import jsh.com.jshblog.model.Shuangxuanpingtai;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ShuangXuanPingTaiAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "ZhiYuanFuWuAsyncTask";
    private PullToRefreshListView mPullRefreshListView;
    public String createtime = "";
    public boolean isPush = false;
    private ShuangXuanPingTaiAdapter mAdapter;
    private List<Shuangxuanpingtai> mListItems;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    /**
     * The caller's type. It is sent to the server and also restricts the database read, so rows of
     * different types never mix in one list.
     */
    public String type_id;
    Context context;
    /**
     * Older rows of this type found in the database. It is set only when doInBackground returns
     * early, and it is what onPostExecute checks.
     */
    private List<Shuangxuanpingtai> cached;
    public ShuangXuanPingTaiAsyncTask(Context context,
            PullToRefreshListView pullRefreshListView,
            ShuangXuanPingTaiAdapter adapter, List<Shuangxuanpingtai> listItems,
            PullToRefreshBase.Mode mode,
            LiteOrm  liteOrm,
            String type) {
    	Log.d(TAG, "--------------->init AsyncTask");
        mPullRefreshListView = pullRefreshListView;
        mAdapter = adapter;
        mListItems = listItems;
        this.mode = mode;
        this.liteOrm=liteOrm;
        this.type_id=type;
        this.context=context;
    }


    @Override
    protected Void doInBackground(Void... params) {
    	Log.d(TAG, "--------------->init AsyncTask doInBackground");
        HttpParams paramsMap = HttpKit.getParams(context);
        String url = "/api/sxpt";
		paramsMap.put("type_id", type_id);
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
        		// With A, B, C this takes C's createtime, and the query below looks for rows of
        		// the same type older than C, newest first, so appending keeps the order.
        		createtime=mListItems.get(mListItems.size()-1).getCreatetime();
        		//从数据库中拿
        		QueryBuilder<Shuangxuanpingtai> qb =new QueryBuilder<Shuangxuanpingtai>(Shuangxuanpingtai.class)
        		.appendOrderDescBy("createtime")
        		.where("createtime<?" , createtime)
				.whereAnd(" type_id = ?", type_id);
        		List<Shuangxuanpingtai> items=liteOrm.query(qb);
        		if(items!=null && items.size()>0){
        			cached = items;
        			// The server request and its callbacks are skipped when the database already
        			// has older rows; onPostExecute shows them on the main thread.
        			return null;
        		}
			}
			// Reached when the list is empty or the database has nothing older of this type.
			paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime", createtime);
        Log.d(TAG, "--------------->begin http request....");
        
		try {
			HttpConfig httpConfig=new HttpConfig();
			// A cache time of zero and removing any cached entry keep a refresh from reusing an
			// earlier response for this URL.
			httpConfig.cacheTime=0;
			KJHttp kjh = new KJHttp(httpConfig);
			kjh.removeCache("http://api.example"+url);
			kjh.get("http://api.example"+url, paramsMap,  
					new HttpCallBack() {
				
				@Override
				public void onSuccess(String str) {
					super.onSuccess(str);
					 
					try{
						JSONObject obj=JSON.parseObject(str);
						String event=(String)obj.get("event");
						// Only an event of "0" counts as success. Otherwise the list is untouched
						// and onFinish still ends the refresh.
						if(event!=null &&"0".equals(event)){
							JSONArray array=obj.getJSONArray("objList");
				        	List<Shuangxuanpingtai> itemList=new ArrayList<Shuangxuanpingtai>();
		        			for (int i=0;i<array.size();i++) {
		        				JSONObject child=(JSONObject) array.get(i);
		        				Shuangxuanpingtai shuangxuanpingtai=new Shuangxuanpingtai();
		        				shuangxuanpingtai.setName((String) child.get("name"));
		        				shuangxuanpingtai.setId((Integer) child.get("id"));
		        				
		        				shuangxuanpingtai.setIntroduce((String) child.get("introduce"));
		        				shuangxuanpingtai.setImages((String) child.get("images"));
		        				// name, id, introduce, images and like are cast straight from the
		        				// JSON. An item with no like key makes intValue throw, and the
		        				// catch below then drops the whole batch from the list, while rows
		        				// saved before that item stay in the database.
		        				shuangxuanpingtai.setLike(((Integer)child.get("like")).intValue());
		        				shuangxuanpingtai.setCreatetime(child.getString("createtime"));
		        				// The server's camelCase keys typeId, mp3Url and mp4Url feed the
		        				// setType_id, setMp3_url and setMp4_url setters.
		        				shuangxuanpingtai.setType_id(child.getInteger("typeId"));
		        				shuangxuanpingtai.setMp3_url(child.getString("mp3Url"));
								shuangxuanpingtai.setMp4_url(child.getString("mp4Url"));
								itemList.add(shuangxuanpingtai);
		        				// Saving the row with its type is what lets the filtered database
		        				// read in a later pull from the end find it.
		        				liteOrm.save(shuangxuanpingtai); //保存到数据库
		        			}
		        			if (isPush) {
			        			mListItems.addAll(0, itemList); //放在顶部，最新的
			        		}else{
			        			mListItems.addAll(itemList);
			        		}
						}
					}catch(Exception e){
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success and after failure, so the view is notified and the
					// refresh indicator stops either way.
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
		 // The list is changed here only on the database path, where no HTTP callback runs.
		 if (cached != null) {
			 mListItems.addAll(cached);
			 mAdapter.notifyDataSetChanged();
			 mPullRefreshListView.onRefreshComplete();
		 }
	    }

}

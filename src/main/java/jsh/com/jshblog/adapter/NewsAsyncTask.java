/*
 * Fetches news for a pull-to-refresh list view from the server and merges it into the shared list,
 * keeping the list's first item pinned at the top. doInBackground chooses push or pull from the
 * refresh mode and sends a createtime taken from the list. The HTTP callback parses the reply,
 * saves each item with LiteOrm, and inserts the items after the first one or appends them at the
 * end. Nothing is read back from the database here, and onFinish is what refreshes the view.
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

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.model.News;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class NewsAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "NewsAsyncTask";
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Sent as the createtime parameter. It stays empty when the list is too short to supply one.
     */
    public String createtime = "";
    public boolean isPush = false;
    private NewsAdapter mAdapter;
    private List<News> mListItems;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    Context context;
    public NewsAsyncTask(Context context,
            PullToRefreshListView pullRefreshListView,
            NewsAdapter adapter, List<News> listItems,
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
    	Log.d(TAG, "--------------->init AsyncTask doInBackground");
        HttpParams paramsMap = HttpKit.getParams(context);
        String url = "/api/news";
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
        	isPush=true;
            paramsMap.put("action", "push");
            // Index 1 is used because index 0 stays pinned. For example, with X, A, B the request
            // sends A's createtime. With one item or none, createtime stays empty.
            if (mListItems != null && 1 < mListItems.size()) {
            	Log.d(TAG,"---------------pushtime>)"+mListItems.get(1).getCreatetime());
				createtime=mListItems.get(1).getCreatetime();
			}
        } else {
        	if (mListItems != null && mListItems.size()>0) {
        		Log.d(TAG,"---------------pulltime>)"+mListItems.get(mListItems.size()-1).getCreatetime());
        		// A pull from the end sends the last item's createtime, the oldest shown, and
        		// always goes to the server.
        		createtime=mListItems.get(mListItems.size()-1).getCreatetime();
        	}
        	paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime", createtime);
        Log.d(TAG, "--------------->begin http request....");
        
		try {
			HttpConfig httpConfig=new HttpConfig();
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
						// Only an event of "0" counts as success. Any other value, or an exception
						// swallowed below, leaves the list as it was.
						if(event!=null &&"0".equals(event)){
							JSONArray array=obj.getJSONArray("objList");
				        	List<News> itemList=new ArrayList<News>();
		        			for (int i=0;i<array.size();i++) {
		        				JSONObject child=(JSONObject) array.get(i);
		        				News news=new News();
		        				news.setId(child.getInteger("id"));
		        				news.setTitle(child.getString("title"));
		        				news.setIntroduce(child.getString("introduce"));
		        				news.setImage(child.getString("image"));
		        				news.setCreatetime(child.getString("createtime"));	
		        				news.setIsguangao(child.getInteger("isguangao"));	
		        				news.setClickUrl(child.getString("clickUrl"));
		        				news.setChickImage(child.getString("clickImages"));
		        				itemList.add(news);
		        				// Items are saved, but this task never reads them back.
		        				liteOrm.save(news); //保存到数据库
		        				
		        			}
		        			// With X, A, B and new items N1, N2, a push yields X, N1, N2, A, B. An
		        			// empty list takes them at index 0 because addAll(1, ...) on an empty
		        			// list would throw.
		        			if(isPush){
		        				// 第一项保持在顶部，新数据插在其后
		        				if(mListItems!=null && mListItems.size()>=1)
		        					mListItems.addAll(1, itemList);
		        				else
		        					mListItems.addAll(0, itemList);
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
					// This is the only place the adapter is notified, so the view updates here
					// after success, failure or a swallowed parse error alike.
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
		 // Adds nothing to the default, because every list change happens in the HTTP callback.
		 super.onPostExecute(result);
	    }

}

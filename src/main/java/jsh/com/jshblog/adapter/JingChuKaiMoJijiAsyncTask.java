/*
 * Loads one batch of jijing entries into a pull-to-refresh list, either from the local LiteOrm
 * database or from the /api/jijin endpoint. The caller builds it with the shared list, adapter and
 * refresh mode, then executes it. doInBackground picks the direction and uses the list's first or
 * last createtime as the cursor. For older-entry pulls it first tries rows already saved locally;
 * any hits are kept in cached and appended in onPostExecute. Otherwise a KJHttp GET runs, and its
 * callback saves each parsed row, inserts the batch into the list, then refreshes the adapter and
 * ends the refresh animation.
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

import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class JingChuKaiMoJijiAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "JingChuKaiMoFaBuAsyncTask";
    private PullToRefreshListView mPullRefreshListView;
    private JingChuKaiMoJijiAdapter mAdapter;
    private List<ModelJijing> mListItems;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    /**
     * Cursor sent to the server as createtime; it stays empty when the list is empty, so the first
     * request carries an empty cursor.
     */
    public String createtime="";
    public String type_id;
    public String jijing_id;
    /**
     * Set in doInBackground and read later by the HTTP callback to choose whether new rows go to
     * the front or the end of the list.
     */
    public boolean isPush=false;
    public String time;
    /**
     * Set only when a pull is answered from the database; a non-null value tells onPostExecute to
     * append it, otherwise the HTTP callback updates the list.
     */
    private List<ModelJijing> cached;

    Context context;
    /**
     * Only stores its arguments; the list and adapter are shared with the caller and changed
     * later, so the caller must keep showing this same list instance.
     */
    public JingChuKaiMoJijiAsyncTask(Context context,PullToRefreshListView pullToRefreshListView, JingChuKaiMoJijiAdapter jingChuKaimoAdapter, List<ModelJijing> list, PullToRefreshBase.Mode mode, LiteOrm liteOrm,String type_id,String jijing_id,String time) {
        Log.d(TAG, "--------------->init AsyncTask---time:"+time);
        mPullRefreshListView = pullToRefreshListView;
        mAdapter = jingChuKaimoAdapter;
        mListItems = list;
        this.mode = mode;
        this.liteOrm=liteOrm;
        this.type_id=type_id;
        this.jijing_id=jijing_id;
        this.time=time;
        this.context=context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground-->time:"+time);
        // Starts from the parameters HttpKit builds for this context, then adds the three filter
        // keys that the local query also matches on.
        HttpParams paramsMap= HttpKit.getParams(context);
        String url="/api/jijin";
        paramsMap.put("type_id",type_id);
        paramsMap.put("jijing_id",jijing_id);
        paramsMap.put("time",time);

        // PULL_FROM_START fetches newer entries; any other mode, including null, takes the
        // older-entries branch.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            isPush=true;
            paramsMap.put("action", "push");
            if (mListItems!=null&&mListItems.size()>0){
                Log.d(TAG,"---------------pushtime>)"+mListItems.get(0).getCreatetime());
                // Index 0 is treated as the newest entry, so with createtimes t3, t2, t1 the push
                // cursor is t3.
                createtime=mListItems.get(0).getCreatetime();
            }
        }
        else{
            if (mListItems!=null&&mListItems.size()>0){
                Log.d(TAG,"---------------pulltime>)"+mListItems.get(mListItems.size()-1).getCreatetime());
                // The last item is treated as the oldest, so with t3, t2, t1 the pull cursor is
                // t1.
                createtime=mListItems.get(mListItems.size()-1).getCreatetime();
                // Finds saved rows older than the cursor with the same type_id, jijing_id and
                // m_time, newest first, so appending them continues the list's order.
                QueryBuilder<ModelJijing> qb = new QueryBuilder(ModelJijing.class).appendOrderDescBy("createtime")
                        .where("createtime<?", createtime).whereAnd(" type_id = ?", type_id).whereAnd(" jijing_id = ?", jijing_id).whereAnd(" m_time = ?", time);
                List<ModelJijing> itemList=liteOrm.query(qb);
                // A non-empty local result ends the task here with no network call, and every
                // matching row is returned at once because the query has no limit.
                if (itemList!=null&&itemList.size()>0){
                    cached=itemList;
                    return null;
                }

            }
            paramsMap.put("action", "pull");
        }
        // Both branches send the cursor; push with an empty list sends the initial empty string.
        paramsMap.put("createtime",createtime);
        Log.d(TAG,"--------------->begin http request:."+paramsMap.toString());
        try{

            HttpConfig httpConfig=new HttpConfig();
            // A cache time of zero plus removing the cached entry for this URL keep KJHttp from
            // answering out of its response cache, so each refresh reaches the server.
            httpConfig.cacheTime=0;
            KJHttp kjh=new KJHttp(httpConfig);
            kjh.removeCache("http://api.example"+url);
            kjh.get("http://api.example"+url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.d(TAG, "--------------->json:" + t);
                    try {
                        JSONObject obj = JSON.parseObject(t);
                        String event = (String) obj.get("event");
                        // Only the string "0" in event counts as success; any other value leaves
                        // the list unchanged while onFinish still refreshes the view.
                        if (event != null && "0".equals(event)) {
                            JSONArray objList = obj.getJSONArray("objList");
                            List<ModelJijing> itemList = new ArrayList<ModelJijing>();
                            for (int i=0; i < objList.size(); i++){
                                JSONObject jb=(JSONObject)objList.get(i);
                                ModelJijing modeljijing=new ModelJijing();
                                modeljijing.setId(jb.getInteger("id"));
                                modeljijing.setCreatetime(jb.getString("createtime"));
                                modeljijing.setM_age(jb.getString("mAge"));//年龄
                                modeljijing.setM_image(jb.getString("mImage"));//头像地址
                                modeljijing.setM_area(jb.getString("mArea"));
                                modeljijing.setM_job(jb.getString("mJob"));
                                modeljijing.setM_name(jb.getString("mName"));
                                modeljijing.setM_time(jb.getString("mTime"));
                                modeljijing.setM_reason(jb.getString("mReason"));//进京理由
                                modeljijing.setM_toupiao(jb.getInteger("mToupiao"));
                                modeljijing.setM_town(jb.getString("mTown"));
                                modeljijing.setM_village(jb.getString("mVillage"));
                                modeljijing.setType_id(jb.getInteger("typeId"));
                                modeljijing.setJijing_id(jb.getInteger("jijingId"));
                                modeljijing.setM_sbtime(jb.getString("mSbtime"));//上北京时间
                                modeljijing.setIsguangao(jb.getInteger("isguangao"));
                                modeljijing.setClickUrl(jb.getString("clickUrl"));
                                modeljijing.setChickImage(jb.getString("clickImages"));

                                itemList.add(modeljijing);
                                // Each parsed row is saved so that later older-entry pulls can be
                                // served by the local query above.
                                liteOrm.save(modeljijing);
                            }
                            // The batch joins the list only after the whole array parses; if
                            // parsing throws midway, rows already saved stay in the database but
                            // none reach the list.
                            if(isPush){
                                mListItems.addAll(0, itemList);
                            }else{
                                mListItems.addAll(itemList);
                            }

                        }
                    }catch (Exception e){

                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Refreshing the adapter and stopping the pull indicator here covers the
                    // network path, since onPostExecute skips them when cached is null.
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        } catch (Exception e) {
        }
        catch(Throwable t){
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);
        // cached is null whenever the request went to the network, so this branch handles only
        // local hits.
        if (cached!=null){
            mListItems.addAll(cached);
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    }

}

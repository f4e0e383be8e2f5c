/*
 * Loads one page of Video items for a pull-to-refresh grid, filtered by type_id, either from the
 * local LiteOrm store or from the /api/video endpoint. Pulling from the start asks the server for
 * items newer than the first shown item and prepends them. Pulling from the end first queries
 * stored rows older than the last shown item. If any exist, they are appended in onPostExecute and
 * no request is made. Otherwise the HttpCallBack parses the reply, saves each Video and merges the
 * batch into the adapter's list, and onFinish then refreshes the grid and ends the pull animation.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.model.Video;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class WenMingVideoChildAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "WenMingVideoChildAsyncTask";
    /**
     * Cursor sent as the createtime parameter. It stays empty when the list has no items, so a
     * first load sends an empty cursor.
     */
    public String createtime = "";
    public LiteOrm liteOrm;
    /**
     * Set only on the pull-from-start path. The callback reads it to decide between prepending and
     * appending.
     */
    public boolean isPush = false;
    private PullToRefreshGridView mPullRefreshListView;
    private WenMingVideoChildAdapter mAdapter;
    /**
     * The same list instance the adapter displays. Both paths insert into it in place, so it must
     * be mutable.
     */
    private List<Video> mListItems;
    private PullToRefreshBase.Mode mode;
    Context context;

    public String type_id;
    /**
     * Non-null only when the pull-from-end path found stored rows, which is how onPostExecute
     * tells that path from the network one.
     */
    private List<Video> cached;

    public WenMingVideoChildAsyncTask(Context context, PullToRefreshGridView listView,
                                     WenMingVideoChildAdapter adapter, List<Video> listItems, PullToRefreshBase.Mode mode, LiteOrm liteOrm, String type_id) {
        Log.d(TAG, "--------------->init AsyncTask");
        this.mPullRefreshListView = listView;
        this.mAdapter = adapter;
        this.mListItems = listItems;
        this.mode = mode;
        this.liteOrm = liteOrm;
        this.type_id = type_id;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        HttpParams paramsMap = HttpKit.getParams(context);
        String url = "/api/video";
        paramsMap.put("type_id", type_id);
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉
            isPush = true;
            paramsMap.put("action", "push");
            // Index 0 holds the newest item shown, so its time is the lower bound for newer items.
            if (mListItems != null && mListItems.size() > 0) {
                Log.d(TAG, "---------------pushtime>)" + mListItems.get(0).getCreatetime());
                createtime = mListItems.get(0).getCreatetime();
            }
        } else {// 上拉
            if (mListItems != null && mListItems.size() > 0) {
                Log.d(TAG, "---------------pulltime>)" + mListItems.get(mListItems.size() - 1).getCreatetime());
                // The last item is the oldest shown, so its time bounds the next, older page.
                createtime = mListItems.get(mListItems.size() - 1).getCreatetime();
                // Strictly older rows of the same type, newest first, so appending them keeps the
                // list in descending order. No limit is set, so every matching stored row comes
                // back at once.
                QueryBuilder<Video> qb = new QueryBuilder<Video>(Video.class).appendOrderDescBy("createtime").where("createtime<?", createtime).whereAnd(" type_id = ?", type_id);
                List<Video> items = liteOrm.query(qb);
                if (items != null && items.size() > 0) {
                    cached = items;
                    // Returning early skips the request, and onPostExecute completes this refresh.
                    return null;
                }
            }
            paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime", createtime);
        Log.d(TAG, "--------------->begin http request....");
        Log.d(TAG, "--------------->parmas:" + paramsMap.toString());
        try {
            HttpConfig httpConfig = new HttpConfig();
            // A zero cache time plus removing any stored response for the URL makes each refresh
            // reach the server.
            httpConfig.cacheTime = 0;
            KJHttp kjh = new KJHttp(httpConfig);
            kjh.removeCache("http://content.example" + url);
            kjh.get("http://content.example" + url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    try {
                        JSONObject obj = JSON.parseObject(json);
                        String event = (String) obj.get("event");
                        // Any event other than "0" leaves the list unchanged, while onFinish still
                        // refreshes the view.
                        if (event != null && "0".equals(event)) {
                            JSONArray array = obj.getJSONArray("objList");
                            List<Video> itemList = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject child = (JSONObject) array.get(i);
                                Video video = new Video();
                                // The raw id is cast to Integer. If that or any later field fails,
                                // the catch below drops the whole batch from the list, though
                                // items saved earlier in the loop stay stored.
                                video.setId((Integer) child.get("id"));
                                video.setV_name(child.getString("vName"));
                                video.setCreatetime(child.getString("createtime"));
                                video.setType_id(child.getInteger("typeId"));
                                video.setV_image(child.getString("vImage"));
                                video.setV_url(child.getString("vUrl"));

                                itemList.add(video);

                                liteOrm.save(video);
                            }

                            if (isPush)
                                mListItems.addAll(0, itemList);
                            else
                                mListItems.addAll(itemList);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        } catch (Exception e) {

        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // On the network path cached stays null and the callback does this work instead.
        if (cached != null) {
            mListItems.addAll(cached);
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    }
}

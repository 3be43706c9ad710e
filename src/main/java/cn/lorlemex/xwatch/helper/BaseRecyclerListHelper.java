/*
 * Drives a SuperRecyclerView list of paged JSON data: a swipe refresh calls loadNew, and the more
 * listener calls loadMore, each posting the JSON from the callback's payload() through
 * RetrofitUtils.post. Both success handlers parse the response into a ResList and then either
 * replace or append to mDatas, depending on the recycler's loading-more flag. They then pass the
 * raw JSON to bindAdapterAndData, notify the adapter and store the last row's id in minId as the
 * paging cursor. loadMore adds idCompare "<" + minId so the next page starts below that id, while
 * loadNew blanks it. The latest request is kept so cancleCurrentRequest can unsubscribe it.
 */
package cn.lorlemex.xwatch.helper;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.superrecyclerview.OnMoreListener;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.BaseData;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class BaseRecyclerListHelper<T extends BaseData> implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    /**
     * Rows gathered across pages; after every load that reaches the end of its handler, the last
     * element supplies minId.
     */
    private List<T> mDatas = Collections.synchronizedList(new ArrayList<T>());
    /**
     * While true, onMoreAsked only hides the more-progress instead of requesting. It is set when a
     * paged response comes back empty and cleared by any replace-branch success.
     */
    protected boolean hasNoMore = false;
    /**
     * 初始化时，自动加载新数据。默认是第一次进入时就会加载新数据
     */
    private boolean isAutoLoadNew = true;

    /**
     * 最小id，用于分页，记录最后一条记录id
     */
    protected String minId;

    /**
     * Kept only for callers through getCacheTime and setCacheTime; no load path here reads it.
     */
    private long mCacheTime = 0;

    /**
     * Both success handlers return at once when this is null, before touching any list state.
     */
    protected final Activity mActivity;
    protected SuperRecyclerView mRecycler;

    private RecyclerView.LayoutManager mLayoutManager;

    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter;
    /**
     * Overwritten by each loadMore or loadNew, so it refers only to the most recent request.
     */
    protected Subscription mGetDataRequest;

    protected HelperCallback<T> mHelperCallback;

    /**
     * 初始化列表数据帮助类
     * @param recyclerView
     * @param layoutManager
     * @param adapter
     * @param isAutoLoadNew 控制是否首次进入界面时，自动加载数据
     * @param helperCallback
     */
    public BaseRecyclerListHelper(Activity activity, SuperRecyclerView recyclerView,
                                  RecyclerView.LayoutManager layoutManager,
                                  RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                  boolean isAutoLoadNew, HelperCallback helperCallback) {
        // Fields must be assigned before initRecyclerList, which reads mLayoutManager and
        // mAdapter. Loading starts only when auto-load is on and the adapter is null or empty.
        mRecycler = recyclerView;
        mLayoutManager = layoutManager;
        mAdapter = adapter;
        this.isAutoLoadNew = isAutoLoadNew;
        mHelperCallback = helperCallback;
        mActivity = activity;
        initRecyclerList();
        // This constructor leaves the progress view alone when no load starts; the other
        // constructor hides it.
        if (isAutoLoadNew() && hasNoData()) {
            onRefresh();
            mRecycler.showProgress();
        }
    }

    /**
     * 初始化列表数据帮助类
     * @param recyclerView
     * @param layoutManager
     * @param adapter
     * @param isAutoLoadNew 控制是否首次进入界面时，自动加载数据
     * @param hasNoMore 是否有更多
     * @param helperCallback
     */
    public BaseRecyclerListHelper(Activity activity, SuperRecyclerView recyclerView,
                                  RecyclerView.LayoutManager layoutManager,
                                  RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                  boolean isAutoLoadNew, boolean hasNoMore, HelperCallback helperCallback) {
        mRecycler = recyclerView;
        mLayoutManager = layoutManager;
        mAdapter = adapter;
        this.isAutoLoadNew = isAutoLoadNew;
        mHelperCallback = helperCallback;
        this.hasNoMore = hasNoMore;
        mActivity = activity;

        initRecyclerList();
        if (isAutoLoadNew() && hasNoData()) {
            onRefresh();
            mRecycler.showProgress();
        } else {
            mRecycler.hideProgress();
        }
    }

    public void setHasNoMore(boolean hasNoMore) {
        this.hasNoMore = hasNoMore;
    }

    /**
     * Registers this helper as both the swipe-refresh and the more listener, which is how
     * onRefresh and onMoreAsked get called.
     */
    private void initRecyclerList() {
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshListener(this);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mRecycler.setupMoreListener(this, 1);
        if (mRecycler != null && mRecycler.getProgressView() != null) {
            // The loading image gets a themed frame animation. The cast on the next line requires
            // that drawable to be an AnimationDrawable, and start is posted so it runs on a later
            // UI pass rather than during setup.
            ImageView ivLoading = (ImageView) mRecycler.getProgressView().findViewById(R.id.iv_loading);
            if (ivLoading != null) {
                ivLoading.setBackgroundResource(ThemeHelper.getMipmapByDefaultMipmap(R.drawable.loading));
                final AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getBackground();
                ivLoading.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            }
        }
    }

    /**
     * True for a null adapter or one reporting zero items; for example, a fresh adapter with 0
     * items triggers the constructor's auto-load.
     */
    protected boolean hasNoData() {
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    public boolean isAutoLoadNew() {
        return isAutoLoadNew;
    }

    public void setIsAutoLoadNew(boolean isAutoLoadNew) {
        this.isAutoLoadNew = isAutoLoadNew;
    }

    @Override
    public void onRefresh() {
        loadNew();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        if (hasNoMore) {
            mRecycler.hideMoreProgress();
        } else {
            loadMore();
        }

    }

    /**
     * 回调最后返回的json和列表数据
     * @param <T>
     */
    public static interface HelperCallback<T extends BaseData> {

        /**
         * Receives the whole response JSON, including an empty page in the paging branch.
         */
        void bindAdapterAndData(JsonObject data);

        /**
         * Returning null makes loadMore do nothing and loadNew return with progress still shown.
         * The object is modified in place with idCompare, so a callback that returns the same
         * instance sees that key carried into later requests.
         */
        JSONObject payload();

        /**
         * Called only from loadMore, on a parse exception or a failed request.
         */
        void onResponseError();

        /**
         * Called only from loadMore, and only when its success handler runs to the end.
         */
        void onResponseSuccess();

        void onError(String errorCode);
    }

    /**
     * 加载更多数据
     */
    protected void loadMore() {
        final JSONObject params = mHelperCallback.payload();
        if (params != null) {
            // With minId "105", the payload gets idCompare "<105", asking for rows below the last
            // one shown; an empty or null minId sends no filter.
            if (!TextUtils.isEmpty(minId)) {
                try {
                    params.put("idCompare", "<" + minId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The handler's branching reads isLoadingMore, which is set true right after this
            // post.
            mGetDataRequest = RetrofitUtils.post(params.toString(), new LorleMexSubscriber<JsonObject>() {
                @Override
                public void onSucceed(JsonObject jsonObject) {
                    try {
                        if (mActivity == null) {
                            return;
                        }

                        ResList<T> res = GsonUtil.fromJson(jsonObject.toString(), new TypeToken<ResList<BaseData>>() {}.getType());
                        List<T> pageDatas = res.getDatas();
                        if (mDatas == null) {
                            mDatas = new ArrayList<>();
                        }
                        // A missing datas list is treated as an empty page.
                        if (pageDatas == null) {
                            pageDatas = new ArrayList<>();
                        }
                        if (mRecycler.isLoadingMore()) {
                            mRecycler.setLoadingMore(false);


                            //处理分页时返回数据为空的情况
                            if (pageDatas.isEmpty()) {
                                hasNoMore = true;
                                mRecycler.hideMoreProgress();
                                mHelperCallback.bindAdapterAndData(jsonObject);
                                return;
                            } else {
                                mDatas.addAll(pageDatas);
                                mHelperCallback.bindAdapterAndData(jsonObject);
                            }
                        } else {
                            // Replace branch: reopens paging and swaps the stored rows for this
                            // page.
                            hasNoMore = false;
                            mDatas.clear();
                            mDatas.addAll(pageDatas);
                            mHelperCallback.bindAdapterAndData(jsonObject);
                        }


                        mAdapter.notifyDataSetChanged();
                        mRecycler.hideMoreProgress();
                        // Example: rows with ids 120, 110 and 105 leave minId as "105" for the
                        // next loadMore.
                        if (mDatas.size() > 0) {
                            T t = mDatas.get(mDatas.size() - 1);
                            minId = t.id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHelperCallback.onResponseError();
                        return;
                    }
                    // Skipped by both early returns and after a caught exception, which reports an error.
                    mHelperCallback.onResponseSuccess();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        if (mRecycler.isLoadingMore()) {
                            mRecycler.setLoadingMore(false);
                        }
                        mRecycler.hideProgress();
                        mRecycler.hideMoreProgress();
                        mRecycler.getSwipeToRefresh().setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHelperCallback.onResponseError();
                }
            });
            // Set only when a request was actually posted, since it sits inside the null check on
            // params.
            mRecycler.setLoadingMore(true);
        }
    }

    /**
     * 加载最新数据，下拉刷新时调用。
     */

    protected void loadNew() {
        // Progress is shown before the null check, so a null payload leaves it visible.
        mRecycler.showProgress();
        final JSONObject params = mHelperCallback.payload();
        if (params == null) {
            return;
        }

        // Blanks a "<id" filter that loadMore may have left in a reused payload; when minId is
        // empty, the key is left untouched.
        if (!TextUtils.isEmpty(minId)) {
            try {
                params.put("idCompare", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same parsing and branching as loadMore, but this handler never calls onResponseSuccess
        // or onResponseError.
        mGetDataRequest = RetrofitUtils.post(params.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                try {
                    if (mActivity == null) {
                        return;
                    }


                    ResList<T> res = GsonUtil.fromJson(jsonObject.toString(), new TypeToken<ResList<BaseData>>() {}.getType());
                    List<T> pageDatas = res.getDatas();
                    if (mDatas == null) {
                        mDatas = new ArrayList<>();
                    }
                    if (pageDatas == null) {
                        pageDatas = new ArrayList<>();
                    }
                    if (mRecycler.isLoadingMore()) {
                        mRecycler.setLoadingMore(false);


                        //处理分页时返回数据为空的情况
                        if (pageDatas.isEmpty()) {
                            hasNoMore = true;
                            mRecycler.hideMoreProgress();
                            mHelperCallback.bindAdapterAndData(jsonObject);
                            return;
                        } else {
                            mDatas.addAll(pageDatas);
                            mHelperCallback.bindAdapterAndData(jsonObject);
                        }
                    } else {
                        hasNoMore = false;
                        mDatas.clear();
                        mDatas.addAll(pageDatas);
                        mHelperCallback.bindAdapterAndData(jsonObject);
                    }


                    mAdapter.notifyDataSetChanged();
                    mRecycler.hideMoreProgress();
                    if (mDatas.size() > 0) {
                        T t = mDatas.get(mDatas.size() - 1);
                        minId = t.id;
                    }
                } catch (Exception e) {
                    // Exceptions are only logged; the callback hears nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                try {
                    if (mRecycler.isLoadingMore()) {
                        mRecycler.setLoadingMore(false);
                    }
                    mRecycler.hideProgress();
                    mRecycler.hideMoreProgress();
                    mRecycler.getSwipeToRefresh().setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecycler.setLoadingMore(false);
    }


    /**
     * Clears only the list passed in, not mDatas; a null list is ignored.
     */
    public void clearListData(List list) {
        if(list != null) list.clear();
    }

    /**
     * Cancels only the latest request held in mGetDataRequest.
     */
    public void cancleCurrentRequest() {
        if (mGetDataRequest != null) {
            mGetDataRequest.unsubscribe();
        }
    }

    public long getCacheTime() {
        return mCacheTime;
    }

    public void setCacheTime(long mCacheTime) {
        this.mCacheTime = mCacheTime;
    }

    public String getMinId() {
        return minId;
    }

    /**
     * Sets the paging cursor directly; null or "" makes the next loadMore send no idCompare.
     */
    public void setMinId(String minId) {
        this.minId = minId;
    }
}

/*
 * Shows the message history for one watch device and lets the user record and send voice messages
 * to the current device. onCreate restores the login, binds views, registers for EventBus events,
 * then resolves the device id, sets up the chat bar and builds the list. The list is seeded from a
 * local cache. Swiping down at the top pages older messages in before the oldest id shown. A
 * RefreshMessageEvent appends messages newer than the last one. All of these paths share
 * mMessages, which the adapter also displays, and each successful load rewrites the cached copy
 * and the stored max id.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.superrecyclerview.LinearLayoutManager;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.RefreshMessageEvent;
import cn.lorlemex.xwatch.event.SOSEvent;
import cn.lorlemex.xwatch.helper.BaseRecyclerListHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.PermissionHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.Message;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.adapter.MessageAdapter;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.MessagePresenter;
import cn.lorlemex.xwatch.ui.view.IMessageView;
import cn.lorlemex.xwatch.ui.voice.MyChatLayout;
import cn.lorlemex.xwatch.ui.voice.ReplyKinds;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.Player;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class MessageActivity extends BaseNavTitleActivity implements IMessageView,
        BaseRecyclerListHelper.HelperCallback<Message> {
    @Bind(R.id.recycler_view_message)
    SuperRecyclerView mRecyclerViewMessage;
    @Bind(R.id.myChatLayout)
    MyChatLayout myChatLayout;
    @Bind(android.R.id.content)
    ViewGroup rootView;
    private MessagePresenter messagePresenter = new MessagePresenter(this);
    private MessageAdapter mMessageAdapter;
    private BaseRecyclerListHelper<Message> mBaseRecyclerListHelper;
    /**
     * Ordered oldest at index 0 to newest at the end. The adapter holds this same list, so every
     * change here must be followed by a notify call. The synchronized wrapper guards single calls
     * only, not the multi-step updates below.
     */
    private List<Message> mMessages = Collections.synchronizedList(new ArrayList<Message>());
    private String mDeviceId;  //设备id，获取消息接口要传入
    private Player player;
    /**
     * Stays true until the first page response is handled. It gates the one-time scroll to the
     * bottom, and RefreshMessageEvent handling is ignored until then.
     */
    private boolean isFirst = true;
    private Subscription mLoadNewMessage;
    private LinearLayoutManager mLinearLayoutManager;
    Device mDevice;
    /**
     * In dp: 78 when the chat bar is shown, 0 otherwise. initChatLayout must set it before
     * initRecyclerView reads it.
     */
    private int marginBottom = 0;
    /**
     * Static, so the value is shared by every instance and read through
     * hasAudioPermissionGranted().
     */
    private static boolean hasAudioPermissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_message);
        // Not logged in: restore the user from the stored account. With none stored, log off and
        // finish. finish() only schedules the close, so the setup below still runs.
        if (!UserManager.isLogin()) {
            if (LocalAccountHelper.getCurrentUserInfo() == null) {
                MainActivity.logoff(this);
                finish();
            } else {
                UserManager.mUserInfo = LocalAccountHelper.getCurrentUserInfo();
            }
        }
        // Views must be bound before the init methods, which all use them. The EventBus
        // registration is undone in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initData();
        initTitle();
        // initChatLayout must run before initRecyclerView because it creates player and sets
        // marginBottom, both of which the list setup uses.
        initChatLayout();
        initRecyclerView();
    }

    /**
     * Device id precedence: the "deviceId" extra, then the id of a Device passed as "data", then
     * DeviceManager.curDevice. It can still end up empty.
     */
    private void initData() {
        mDeviceId = getIntent().getStringExtra("deviceId");
        if (TextUtils.isEmpty(mDeviceId)) {
            mDevice = (Device) getIntent().getSerializableExtra("data");
            if (mDevice != null) {
                mDeviceId = mDevice.deviceId;
            }
        }
        if (TextUtils.isEmpty(mDeviceId)) {
            if (DeviceManager.curDevice != null) {
                mDeviceId = DeviceManager.curDevice.deviceId;
            }
        }
    }

    private void initTitle() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.message));
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity.class);
                finish();
            }
        });
    }

    private void initChatLayout() {
        // The chat bar and player exist only when a current device is set. Otherwise player stays
        // null and the adapter receives null.
        if (DeviceManager.curDevice != null) {
            player = new Player();
            marginBottom = 78;
            myChatLayout.setVisibility(View.VISIBLE);
            myChatLayout.setChatListener(onMyChatLayoutListener);
            // The result is kept in the static flag. onResume recomputes it from the actual
            // permission state.
            PermissionHelper.requestAudioPermission(rootView, new PermissionHelper.PermissionStatusListener() {
                @Override
                public void permissionGranted() {
                    hasAudioPermissionGranted = true;
                }

                @Override
                public void permissionUnGranted() {
                    hasAudioPermissionGranted = false;
                }
            });
        } else {
            marginBottom = 0;
            myChatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化recycler
     */
    private void initRecyclerView() {
        mLinearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerViewMessage.getRecyclerView().setLayoutManager(mLinearLayoutManager);
        mRecyclerViewMessage.getRecyclerView().setClipToPadding(false);
        // Top padding is the content top offset minus 44dp and bottom padding is 34dp. With
        // clipToPadding off, rows scroll through the padding instead of being cut at it.
        mRecyclerViewMessage.getRecyclerView().setPadding(mRecyclerViewMessage.getRecyclerView().getPaddingLeft(),
                mContentViewPaddTop - DensityUtil.dip2px(44), mRecyclerViewMessage.getRecyclerView().getPaddingRight(),
                DensityUtil.dip2px(34));

        // 更改swipeRefreshLayout高度
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerViewMessage.getSwipeToRefresh().getLayoutParams();
        // The swipe layout starts 45dp down and ends marginBottom dp above the bottom, e.g. 78dp
        // to leave room for the visible chat bar.
        layoutParams.topMargin = DensityUtil.dip2px(45);
        layoutParams.bottomMargin = DensityUtil.dip2px(marginBottom);
        mRecyclerViewMessage.getSwipeToRefresh().setLayoutParams(layoutParams);
        mMessageAdapter = new MessageAdapter(mMessages, this, player);
        // Paging is reversed for a chat: the top swipe (onRefresh) calls loadMore to fetch older
        // messages, while reaching the end calls loadNew.
        mBaseRecyclerListHelper = new BaseRecyclerListHelper<Message>(this,
                mRecyclerViewMessage, mRecyclerViewMessage.getRecyclerView().getLayoutManager(),
                mMessageAdapter, true, this) {
            @Override
            public void onRefresh() {
                // Once history is exhausted, hide both spinners and disable the swipe so no
                // further pulls are made.
                if (hasNoMore) {
                    mRecycler.hideProgress();
                    mRecycler.hideMoreProgress();
                    mRecyclerViewMessage.getSwipeToRefresh().setEnabled(false);
                } else {
                    loadMore();
                }
            }

            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (hasNoMore) {
                    mRecycler.hideMoreProgress();
                } else {
                    loadNew();
                }
            }

            @Override
            protected void loadNew() {
                super.loadNew();
            }

            @Override
            protected void loadMore() {
                // idCompare "<minId" asks for messages older than the oldest one shown. It is
                // empty when nothing has been loaded, which gives the first page.
                JSONObject params = mHelperCallback.payload();
                if (params != null) {
                    if (!TextUtils.isEmpty(minId)) {
                        try {
                            params.put("idCompare", "<" + minId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            params.put("idCompare", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // setLoadingMore(true) right after posting marks the pull in progress.
                    // onSucceed reads it to choose between prepending and replacing.
                    mGetDataRequest = RetrofitUtils.post(params.toString(), new LorleMexSubscriber<ResList<Message>>() {

                        @Override
                        public void onSucceed(ResList<Message> messageResList) {
                            try {
                                if (mActivity != null) {
                                    mRecyclerViewMessage.hideProgress();
                                    List<Message> pageMessages = messageResList.getDatas();
                                    if (pageMessages == null) {
                                        pageMessages = new ArrayList<>();
                                    }
                                    // During a pull the page is prepended. An empty page means no
                                    // more history, and on the very first load it also shows the
                                    // empty view and clears the cache. Outside a pull the whole
                                    // list is replaced.
                                    if (mRecycler.isLoadingMore()) {//if swiping down from top
                                        if (pageMessages.isEmpty()) {
                                            hasNoMore = true;
                                            if (isFirst) {
                                                mRecyclerViewMessage.getEmptyView().setVisibility(View.VISIBLE);
                                                UserProfileSPUtils.clearMessageData(mDeviceId);
                                                isFirst = false;
                                            }
                                            return;
                                        }
                                        // Prepending shifts existing rows, e.g. 20 new rows on top
                                        // of 30 move the old ones to positions 20..49, matching
                                        // the range insert.
                                        mMessages.addAll(0, pageMessages);
                                        mMessageAdapter.notifyItemRangeInserted(0, pageMessages.size());
                                    } else {
                                        mMessages.clear();
                                        mMessages.addAll(pageMessages);
                                        mMessageAdapter.notifyDataSetChanged();
                                        mRecyclerViewMessage.setLoadingMore(false);
                                    }
                                    if (mRecycler.isLoadingMore()) {
                                        mRecyclerViewMessage.hideProgress();
                                    } else {
                                        mRecyclerViewMessage.hideMoreProgress();
                                    }
                                    if (mMessages != null && mMessages.size() > 0) {
                                        // The oldest loaded id becomes the bound for the next "<"
                                        // request.
                                        minId = mMessages.get(0).id;
                                    }
                                    if (mMessages != null && mMessages.size() > 0) {
                                        if (isFirst) {
                                            // Only on the first load, jump to the newest message
                                            // at the bottom.
                                            mRecyclerViewMessage.getRecyclerView().scrollToPosition(mMessages.size() - 1);
                                            isFirst = false;
                                        }
                                    }

                                    // The cache is rebuilt from at most the newest 50 messages,
                                    // e.g. with 70 loaded it keeps indices 20..69. The stored max
                                    // id is the id of the last cached message.
                                    UserProfileSPUtils.clearMessageData(mDeviceId);
                                    if (mMessages.size() > 0) {
                                        List<Message> messages = new ArrayList<Message>(mMessages);
                                        if (mMessages.size() > 50) {
                                            messages = mMessages.subList(mMessages.size() - 50, mMessages.size());
                                        }
                                        UserProfileSPUtils.saveMessageCache(mDeviceId, GsonUtil.toJson(messages));
                                        UserProfileSPUtils.saveMessageMaxId(mDeviceId, messages.get(messages.size() - 1).id);
                                    }

                                }
                            } catch (Exception e) {
                               e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Hiding the spinner and clearing the loading flag lets the next swipe
                            // retry.
                            mRecyclerViewMessage.hideProgress();
                            mRecyclerViewMessage.setLoadingMore(false);
                        }
                    });
                    mRecycler.setLoadingMore(true);
                }
            }
        };
        // Cached messages are shown before any network reply, scrolled to the newest entry, and
        // the spinner is hidden.
        String messageCacheJson = UserProfileSPUtils.getMessageCache(mDeviceId);
        if (!TextUtils.isEmpty(messageCacheJson)) {
            List<Message> cacheMessages = GsonUtil.fromJson(messageCacheJson, new TypeToken<List<Message>>() {
            }.getType());
            if (cacheMessages != null) {
                mMessages.addAll(cacheMessages);
                mMessageAdapter.setItemDataList(mMessages);
                mMessageAdapter.notifyDataSetChanged();
                if (mMessages.size() > 0) {
                    mRecyclerViewMessage.getRecyclerView().scrollToPosition(mMessages.size() - 1);
                }
                if (mRecyclerViewMessage.getProgressView() != null) {
                    mRecyclerViewMessage.hideProgress();
                }
            }
        }
        mRecyclerViewMessage.requestLayout();
        mRecyclerViewMessage.disableLoadingMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceManager.curDevice != null) {
            // The flag is true only when neither storage-write nor audio-record permission still
            // needs to be requested.
            boolean permissionsNeedRequest = PermissionHelper.needRequestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            hasAudioPermissionGranted = !permissionsNeedRequest;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player is non-null only when the chat bar was set up. Playback and the adapter's
        // animation stop when the screen leaves the foreground.
        if (player != null) {
            mMessageAdapter.stopAnimation();
            player.stop();
        }
        if (myChatLayout != null) {
            myChatLayout.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind clears the view fields so they are not used after teardown.
        ButterKnife.unbind(this);
        if (player != null) {
            player.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void bindAdapterAndData(JsonObject mDatas) {

    }

    @Override
    public JSONObject payload() {
        // Base query: the first 20 messages for the device at offset 0. The paging and refresh
        // paths add an idCompare bound instead of changing the offset.
        JSONObject jsonObjectParam = PosterUtil.getParamBuild2();
        try {
            jsonObjectParam.put("cmd", "Message.getList");
            jsonObjectParam.put("deviceId", mDeviceId);
            jsonObjectParam.put("templateId", "");
            jsonObjectParam.put("offset", "0");
            jsonObjectParam.put("limit", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectParam;
    }

    @Override
    public void onResponseSuccess() {
    }

    @Override
    public void onResponseError() {

    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void showRefreshData(List<Message> messages) {

    }

    /**
     * The sent message is appended as the newest item and its id is stored as the max id. The
     * 50-message cache is not rewritten here.
     */
    @Override
    public void sendVoiceSuccess(Message msgNew) {
        mMessages.add(msgNew);
        mMessageAdapter.notifyDataSetChanged();
        mRecyclerViewMessage.getRecyclerView().scrollToPosition(mMessages.size() - 1);
        UserProfileSPUtils.saveMessageMaxId(mDeviceId, msgNew.id);
        dismissDialog();
    }

    @Override
    public void sendVoiceFailure() {
        dismissDialog();
    }

    public static boolean hasAudioPermissionGranted() {
        return hasAudioPermissionGranted;
    }

    @Override
    public void onEventMainThread(SOSEvent event) {
        try {
            // Only the foreground instance reacts. An SOS dialog opens for each listed device
            // whose id matches the event.
            if (AppApplication.mTaskTopActivity == this) {
                List<Device> deviceList = DeviceManager.getDeviceList(false);
                if (deviceList != null) {
                    for (Device device : deviceList) {
                        if (device.deviceId.equals(event.getDeviceId())) {
                            DialogHelper.showSosDialog(this, device);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MyChatLayout.OnMyChatLayoutListener onMyChatLayoutListener = new MyChatLayout.OnMyChatLayoutListener() {

        @Override
        public void getSendContent(ReplyKinds kind, String path, String amr, int time, boolean isOk) {
            showLoadingDialog();
            /*向服务器上传语音*/
            messagePresenter.sendVoice(new File(path), mDeviceId, DeviceManager.curDevice.phone, String.valueOf(time), "A",UserManager.getUserId());
        }

        @Override
        public void onBtnClick() {
            // Tapping the chat bar stops any voice message that is playing, along with its
            // animation.
            if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                mMessageAdapter.stopAnimation();
                player.stop();
            }
        }
    };

    public void onEventMainThread(RefreshMessageEvent messageEvent) {
        // Only events for this device are handled, and only after the first load, so there is a
        // last message to compare against.
        if (!TextUtils.isEmpty(messageEvent.deviceId) && messageEvent.deviceId.equals(mDeviceId) && !isFirst) {
            final JSONObject params = payload();
            if (params != null && mMessages != null && mMessages.size() > 0) {
                if (!TextUtils.isEmpty(mMessages.get(mMessages.size() - 1).id)) {
                    try {
                        // ">lastId" asks for messages newer than the newest one shown. If that id
                        // is empty, the plain first-page query is sent.
                        params.put("idCompare", ">" + mMessages.get(mMessages.size() - 1).id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mLoadNewMessage = RetrofitUtils.post(params.toString(), new LorleMexSubscriber<ResList<Message>>() {
                    @Override
                    public void onSucceed(ResList<Message> msgs) {
                        try {
                            if (msgs.getDatas() != null) {
                                mMessages.addAll(msgs.getDatas());
                                mMessageAdapter.notifyDataSetChanged();
                                if (mMessages.size() > 0) {
                                    // The size already includes the new items, so with 30 old and
                                    // 5 new the threshold is 29. The list auto-scrolls only if the
                                    // last visible row is at 29 or later. Otherwise a "new
                                    // message" toast appears when anything arrived.
                                    if (mLinearLayoutManager.findLastVisibleItemPosition() >= 0 && mLinearLayoutManager.findLastVisibleItemPosition() >= mMessages.size() - 6) {
                                        mRecyclerViewMessage.getRecyclerView().smoothScrollToPosition(mMessages.size() - 1);
                                    } else {
                                        if (msgs.getDatas().size() > 0) {
                                            ToastUtil.shortToast("有新消息");
                                        }
                                    }
                                    // Store the newest id after the append so later reads see the
                                    // latest max.
                                    UserProfileSPUtils.saveMessageMaxId(mDeviceId, mMessages.get(mMessages.size() - 1).id);
                                }
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
            }
        }
    }

}

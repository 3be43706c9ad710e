/*
 * Backs the watch's function list with drag-to-reorder and delete, editing only a private copy of
 * the list handed to setFuncList so the caller can apply or undo the changes. Drags (onMoveItem to
 * moveItem) and deletes of ordinary entries change only that copy and raise the hasEdited,
 * needUpdateServer and needRecovered flags, which the caller reads back and setFuncList clears.
 * Deleting a safeguard entry asks for confirmation and sends a SafeGuard.del request, and removes
 * the row only once the request succeeds. Binding a safeguard row compares its guard state with
 * the one last saved for that user and device, and bounces the icon when it newly enters guard.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.model.Function;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.LogUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder>
        implements DraggableItemAdapter<FunctionAdapter.FunctionViewHolder> {

    /**
     * Set by setFuncList; the adapter never changes this list itself.
     */
    private List<Function> mFuncList;
    /**
     * LinkedList copy of mFuncList; every bind, drag and delete reads or changes this copy.
     */
    private List<Function> mFuncListClone;
    private boolean isEditing;         //是否处于编辑状态
    private boolean hasEdited;         // 是否编辑过
    private boolean needUpdateServer;  // 是否需要更新到服务器
    private boolean needRecovered;     //是否需要还原
    /**
     * Loaded once on the first bind in edit mode, then shared by every shaking row.
     */
    private Animation shakeAnim;
    private Activity mActivity;
    private BaseRecyclerAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener;
    /**
     * Built once on the first guard entry and reused for every later bounce.
     */
    private Animation scaleAnimation;
    private boolean isDeleting;  // 是否正在删除
    /**
     * Kept so onPause can cancel a delete request that has not yet answered.
     */
    private Subscription delSafeGuardParamTag; //删除安全围栏时返回的订阅句柄

    public FunctionAdapter(Activity activity) {
        // Stable ids from getDragKey let the drag library follow a row while it moves between
        // positions.
        setHasStableIds(true);
        mActivity = activity;
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
        return new FunctionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FunctionViewHolder holder, final int position) {
        // The tag keeps the bound position. The click handlers read the holder's layout position
        // instead, so a row moved by a drag (and not bound again) reports where it now is.
        holder.mContainer.setTag(position);
        // Only the first five positions get the circle background: index 4 shows it and index 5
        // hides it.
        if (position < 5) {
            holder.mIVCircleBg.setVisibility(View.VISIBLE);
        } else {
            holder.mIVCircleBg.setVisibility(View.INVISIBLE);
        }
        final Function function = this.mFuncListClone.get(position);

        holder.mTVNameFunc.setText(function.displayName);

        holder.mIVFunc.setImageResource(function.getResId());

        holder.mTVDesc1.setText(function.mDesc1);
        holder.mTVDesc2.setText(function.mDesc2);

        holder.mIVDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelClicked(holder.getLayoutPosition());
            }
        });

        if (isEditing) {
            // System functions never show the delete icon, so only the other entries can be
            // removed here.
            holder.mIVDel.setVisibility(function.isSysFunc() ? View.INVISIBLE : View.VISIBLE);
            if (shakeAnim == null) {
                shakeAnim = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
            }
            holder.mContainer.startAnimation(shakeAnim);
        } else {
            holder.mIVDel.setVisibility(View.INVISIBLE);
            // A recycled holder may still be shaking from edit mode, so its animation is cleared
            // here.
            holder.mContainer.clearAnimation();
        }

        // 是否显示红点
        holder.mIVRedDot.setVisibility(View.INVISIBLE);
        // The red dot was reset just above so a recycled row does not keep an old one; only the
        // contacts and watch-settings types can show it.
        if ("lianxiren".equals(function.type)) {
            holder.mIVRedDot.setVisibility(DeviceManager.curDevice != null && DeviceManager.curDevice.mHasNewContact ? View.VISIBLE : View.INVISIBLE);
        }
        if ("shoubiaoshezhi".equals(function.type)) {
            holder.mIVRedDot.setVisibility(DeviceManager.curDevice != null && UserProfileSPUtils.costFlowHasNew(DeviceManager.curDevice.deviceId) ? View.VISIBLE : View.INVISIBLE);
        }

        holder.mIVFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });

        // 设置安防动画
        if (UserManager.isLogin() && DeviceManager.curDevice != null) {
            // The int overload takes 0 to 255, so 0x42 (66) dims the icon to about 26% opacity
            // while the current device is unauthorized.
            holder.mIVFunc.setAlpha(DeviceManager.isCurDeviceUnauthorized() ? 0x42 : 0xff);

            if (Function.isSafeGuard(function)) {
                // Each user gets a separate preference store, named with the user id and
                // "_safeguard".
                PreferenceManager safeguardPrefManager = FunctionAdapter.getSafeguardPrefManager(UserManager.getUserId());

                // For example, device "d1" and safeguard "Home" give the key "d1_Home".
                String safeguardKey = DeviceManager.curDevice.deviceId + "_" + function.getSafeguardName();
                boolean lastIsInGuard = safeguardPrefManager.getSharedBoolean(safeguardKey, false);
                boolean nowIsInGuard = Function.isInGuard(function);
                // The icon reacts only to a change of state, so binding the same row again while
                // scrolling does not replay the bounce. Leaving guard just saves false, and
                // entering guard saves true and bounces.
                if (lastIsInGuard != nowIsInGuard) {
                    safeguardPrefManager.putSharedBoolean(safeguardKey, nowIsInGuard);
                    if (nowIsInGuard && holder.mIVFunc != null) {
                        if (scaleAnimation == null) {
                            scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,   //这四个参数分别是x轴初始值，x轴缩放后的值，y轴初始值，y轴缩放后的值
                                    Animation.RELATIVE_TO_SELF, 0.5f,                    //x轴的中心点类型
                                    Animation.RELATIVE_TO_SELF, 0.5f);                  //y轴的中心点类型
                            // Each pass takes 500 ms. With REVERSE and a repeat count of 3, four
                            // passes run (grow, shrink, grow, shrink), which is about 2 s.
                            scaleAnimation.setDuration(500);
                            scaleAnimation.setInterpolator(new BounceInterpolator());    //弹跳
                            scaleAnimation.setRepeatMode(Animation.REVERSE);              //可选值有RESTART和REVERSE，分别表示重新开始和反向开始;
                            //只有在setRepeatCount 不是为0时才有意义
                            scaleAnimation.setRepeatCount(3);
                            scaleAnimation.setFillAfter(false);
                        }
                        holder.mIVFunc.startAnimation(scaleAnimation);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Before setFuncList is called there is no copy, so the list shows no rows.
        return null == mFuncListClone ? 0 : mFuncListClone.size();
    }

    @Override
    public long getItemId(int position) {
        long itemId;
        // An out-of-range position is logged and its own index is used as the id, so the call does
        // not throw.
        if (null == mFuncListClone || position < 0 || position >= getItemCount()) {
            LogUtil.e("FunctionAdapter#getItemId:IndexOutOfBoundsException");
            itemId = position;
        }else {
            itemId = mFuncListClone.get(position).getDragKey();
        }
        return itemId;
    }

    @Override
    public boolean onCheckCanStartDrag(FunctionViewHolder holder, int position, int x, int y) {
        // Any row can start a drag from any touch point.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(FunctionViewHolder holder, int position) {
        // A null range puts no limit on where a dragged row may go.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // The copy is reordered before notifyItemMoved so it already matches the move the adapter
        // reports.
        if (fromPosition != toPosition) {
            moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    private void onDelClicked(final int position) {
        // Drops a click whose layout position is past the end of the list, for example after rows
        // were removed.
        if (mFuncListClone.size() <= position) {
            return;
        }
        final Function function = mFuncListClone.get(position);

        if (Function.isSafeGuard(function)) {
            // 处理安全围栏删除事件
            if (!isDeleting) {
                // Blocks a second dialog or request for as long as one is open. Confirm success,
                // failure and cancel each clear the flag.
                isDeleting = true;
                DialogHelper.showChooseHintDialog(mActivity, String.format(mActivity.getString(R.string.xliff_del_safeguard), function.getSafeguardName()), new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        JSONObject paramBuild = PosterUtil.getParamBuild2();
                        try {
                            paramBuild.put("cmd", "SafeGuard.del");
                            paramBuild.put("ids", function.getSafeguardId());
                            paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
                            // The request is asynchronous, and the list changes only in onSucceed
                            // below.
                            delSafeGuardParamTag = RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Object>() {
                                @Override
                                public void onSucceed(Object result) {
                                    isDeleting = false;
                                    hasEdited = true;
                                    // The server has already applied this delete; earlier moves
                                    // and deletes still wait to be pushed.

                                    // 将该围栏从列表删除
                                    mFuncListClone.remove(position);

                                    // 从本地删除设置值
                                    DeviceManager.delSafeguard(DeviceManager.curDevice.deviceId, function.getSafeguardId(), function.getSafeguardCategory());

                                    // A full refresh rebinds every row after the removed one with
                                    // its new index, which the circle background for the first
                                    // five rows and the container tag depend on.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    // On failure the list is left as it was; only the guard is
                                    // cleared so the user can try again.
                                    isDeleting = false;
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onChooseCancel() {
                        isDeleting = false;
                    }

                }, false, false);
            }
        } else {
            // 删除非安全围栏时只修改本地列表，并标记需要还原和更新服务器

            needRecovered = true;
            hasEdited = true;
            needUpdateServer = true;

            mFuncListClone.remove(position);
            // Full refresh for the same reason as after a safeguard delete: later rows shift up
            // one index.
            notifyDataSetChanged();
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // Remove, then insert at the target index. For example, with [A,B,C,D] and a move from
            // 0 to 2, removing A gives [B,C,D] and inserting it gives [B,C,A,D].
            Function item = mFuncListClone.remove(fromPosition);
            mFuncListClone.add(toPosition, item);

            needRecovered = true;
            hasEdited = true;
            needUpdateServer = true;
        }
    }

    /**
     * Extends the drag library's holder so the library can keep each row's drag state on it.
     */
    public static class FunctionViewHolder extends AbstractDraggableItemViewHolder {
        View mContainer;

        ImageView mIVCircleBg;
        ImageView mIVFunc;

        TextView mTVNameFunc;

        TextView mTVDesc1;
        TextView mTVDesc2;

        ImageView mIVDel;

        ImageView mIVRedDot;

        public FunctionViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.container);
            mIVCircleBg = (ImageView) v.findViewById(R.id.iv_bg_circle);
            mIVFunc = (ImageView) v.findViewById(R.id.iv_func);
            mTVDesc1 = (TextView) v.findViewById(R.id.tv_desc1);
            mTVDesc2 = (TextView) v.findViewById(R.id.tv_desc2);
            mIVDel = (ImageView) v.findViewById(R.id.iv_del);
            mTVNameFunc = (TextView) v.findViewById(R.id.tv_name_func);
            mIVRedDot = (ImageView) v.findViewById(R.id.iv_red_dot);
        }
    }

    public void setFuncList(List<Function> funcList) {
        this.mFuncList = funcList;
        // The copy holds the same Function objects, but reorders and removals on it leave funcList
        // unchanged. The flags are reset so the new list starts out unedited.
        mFuncListClone = new LinkedList<>(mFuncList);

        needRecovered = false;
        hasEdited = false;
        needUpdateServer = false;
    }

    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public boolean hasEdited() {
        return hasEdited;
    }

    public boolean isNeedRecovered() {
        return needRecovered;
    }

    public boolean isNeedUpdateServer() {
        return needUpdateServer;
    }

    public List<Function> getEditedFuncList() {
        // Returns null until an edit is made, and after that returns the adapter's own working
        // list rather than a new one.
        return hasEdited ? mFuncListClone : null;
    }

    public void setOnRecyclerItemClickListener(BaseRecyclerAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    public Function getFunctionByIndex(int index) {
        // Returns null before setFuncList is called or when the index is past the end.
        return mFuncListClone != null && mFuncListClone.size() > index ? mFuncListClone.get(index) : null;
    }

    private static PreferenceManager getSafeguardPrefManager(String ownerUserId) {
        return PreferenceManager.getInstance(AppApplication.getInstance(), ownerUserId + "_safeguard");
    }

    public void onPause() {
        // Unsubscribing stops the pending delete's callbacks, so the list is not changed after the
        // screen pauses.
        if (delSafeGuardParamTag != null) {
            delSafeGuardParamTag.unsubscribe();
        }
    }
}

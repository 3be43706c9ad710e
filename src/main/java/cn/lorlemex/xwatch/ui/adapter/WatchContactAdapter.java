/*
 * Shows a device's contacts and chooses, per row, a plain contact layout or an applicant layout
 * from the contact's role. For plain rows, showData shows the admin badge when the role is admin;
 * for applicant rows, it fills in a hint that names the activity's device. Every row gets a
 * portrait URI, the phone number and the nickname, with a suffix added for the signed-in user.
 * Tapping accept on an applicant row hands that contact to the activity, unless ten or more
 * authorized contacts are already listed.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.model.WatchContact;
import cn.lorlemex.xwatch.ui.activity.WatchContactActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseViewHolder;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.RoleUtils;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 手表联系人列表适配器
 */
public class WatchContactAdapter extends BaseRecyclerAdapter<WatchContact> {

    private WatchContactActivity mActivity;

    public WatchContactAdapter(List dataList, WatchContactActivity activity) {
        super(dataList);
        mActivity = activity;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an unauthorized user, shown as an applicant; every other role gives type 0.
        // Both getItemViewLayoutId and showData rely on this mapping.
        return RoleUtils.isUnauthorizedUser(mItemDataList.get(position).role) ? 1 : 0;
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        // Any unknown type falls back to the plain contact layout.
        int layoutId = R.layout.item_watch_contact;
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_watch_contact;
                break;
            case 1:
                layoutId = R.layout.item_watch_contact_applicant;
                break;
            default:
                break;
        }
        return layoutId;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, final int position) {
        final WatchContact watchContact = mItemDataList.get(position);
        WatchContactHolder watchContactHolder = (WatchContactHolder) viewHolder;
        if(!TextUtils.isEmpty(watchContact.headImageUrl)) {
            watchContactHolder.mSdContactPortrait.setImageURI(Uri.parse(watchContact.headImageUrl));
        } else {
            // With no URL, a transparent drawable URI is set, so a recycled view drops the
            // previous portrait.
            watchContactHolder.mSdContactPortrait.setImageURI(ResUtil.getMipmapUri(R.drawable.transparent));
        }

        if (getItemViewType(position) == 0) {
            if (RoleUtils.isAdmin(watchContact.role)) {
                watchContactHolder.mTvAdmin.setVisibility(View.VISIBLE);
            } else {
                watchContactHolder.mTvAdmin.setVisibility(View.INVISIBLE);
            }
        } else {
            // Null-checked because mTvContent comes from findViewById and may be absent from the
            // inflated layout.
            if(watchContactHolder.mTvContent != null) {
                watchContactHolder.mTvContent.setText(String.format(ResUtil.getString(R.string.apply_hint), mActivity.getDeviceName()));
            }
        }

        watchContactHolder.mTvMobile.setText(watchContact.phone);
        // Checking the user id for null first keeps equals from being called on null when no user
        // id is set.
        if(UserManager.getUserId() != null && UserManager.getUserId().equals(watchContact.userId)) {
            watchContactHolder.mTvNickname.setText(watchContact.nickName + ResUtil.getString(R.string.me));
        } else {
            watchContactHolder.mTvNickname.setText(watchContact.nickName);
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View itemView, int viewType) {
        return new WatchContactHolder(itemView);
    }

    /**
     * 手表联系人ViewHolder
     */
    public class WatchContactHolder extends BaseViewHolder implements View.OnClickListener{

        SimpleDraweeView mSdContactPortrait;
        TextView mTvNickname;
        TextView mTvAdmin;
        TextView mTvMobile;
        TextView mTvAccept;
        TextView mTvContent;

        public WatchContactHolder(View itemView) {
            super(itemView);
            mSdContactPortrait = (SimpleDraweeView) itemView.findViewById(R.id.sd_contact_portrait);
            mTvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            mTvAdmin = (TextView) itemView.findViewById(R.id.tv_admin);
            mTvMobile = (TextView) itemView.findViewById(R.id.tv_mobile);
            mTvAccept = (TextView) itemView.findViewById(R.id.tv_accept);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);

            // findViewById returns null when the inflated layout has no tv_accept, so only layouts
            // that contain it get the click listener.
            if(mTvAccept != null)
                mTvAccept.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Counts the contacts whose role passes isAuth across the whole data list. Example:
            // with 10 authorized contacts, a tap shows the add_contact_out_size toast and accepts
            // nothing; with 9, it goes on to accept.
            int totalContactCount = 0;
            for(WatchContact contact : mItemDataList){
                if(RoleUtils.isAuth(contact.role)){
                    totalContactCount++;
                }
            }
            if(totalContactCount >= 10){
                ToastUtil.shortToast(ResUtil.getString(R.string.add_contact_out_size));
                return;
            }
            // Passes the contact at this holder's position to the activity for acceptance.
            mActivity.acceptApply(mItemDataList.get(position));
        }
    }
}

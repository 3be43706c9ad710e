/*
 * Binds DefaultContactInfo entries to item_persional_info rows, each showing a nickname, an avatar
 * and a flag. showData picks the avatar source in priority order: an in-memory bitmap, then a
 * bundled resource for default entries, then the mSign string loaded as a URI and through Picasso,
 * and otherwise a stock portrait. The holder looks up its three views once so that showData can
 * update them on every bind. The adapter also keeps a current position that callers read and write
 * through its getter and setter; showData does not consult it.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.picasso.PicassoHelper;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.DefaultContactInfo;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseViewHolder;
import cn.lorlemex.xwatch.ui.widget.CircleImageView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ModifyContactInfoAdapter extends BaseRecyclerAdapter<DefaultContactInfo> {

    private RecyclerViewPager mRecyclerViewPager;
    /**
     * Starts at 0 and changes only through setCurrentPosition.
     */
    private int mCurrentPosition = 0;

    public ModifyContactInfoAdapter(List dataList, RecyclerViewPager recyclerViewPager) {
        super(dataList);
        mRecyclerViewPager = recyclerViewPager;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_persional_info;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        final ModifyContactInfoHolder holder = (ModifyContactInfoHolder) viewHolder;
        holder.title.setText(mItemDataList.get(position).mNickname);
        // Reset to a placeholder and drop a pending load first so a recycled holder never keeps
        // the previous contact's avatar. Each branch below then sets its own image.
        holder.mSdWatchAvatar.setImageResource(R.drawable.base_color);
        Picasso.with(holder.mSdWatchAvatar.getContext()).cancelRequest(holder.mSdWatchAvatar);
        if (mItemDataList.get(position).mBitmap != null) {
            holder.mSdWatchAvatar.setImageBitmap(mItemDataList.get(position).mBitmap);
        } else {
            if (mItemDataList.get(position).isDefault) {
                // Default entries take their avatar from the resource id in mAvatarID, and no
                // network load is started.
                holder.mSdWatchAvatar.setImageResource(mItemDataList.get(position).mAvatarID);
            } else {
                if(!TextUtils.isEmpty(mItemDataList.get(position).mSign)) {
                    // The URI is set directly before the Picasso request is made; a failed load
                    // falls back to the transparent drawable.
                    holder.mSdWatchAvatar.setImageURI(Uri.parse(mItemDataList.get(position).mSign));
                    PicassoHelper.load(mItemDataList.get(position).mSign).error(R.drawable.transparent).into(holder.mSdWatchAvatar);
                } else {
                    holder.mSdWatchAvatar.setImageResource(R.mipmap.device_portrait_def);
                }
            }
        }
        // The flag shows only for a one-item list; a recycled holder starts hidden.
        holder.mIvFlag.setVisibility(View.INVISIBLE);
        // Example: in a list of one contact, row 0 shows the flag; with two or more contacts,
        // every row keeps it hidden.
        if (getItemCount() == 1) {
            if (position == 0) {
                holder.mIvFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View itemView, int viewType) {
        return new ModifyContactInfoHolder(itemView);
    }

    /**
     * 联系人信息ViewHolder
     */
    public class ModifyContactInfoHolder extends BaseViewHolder {

        public final TextView title;
        public final CircleImageView mSdWatchAvatar;
        public ImageView mIvFlag;

        public ModifyContactInfoHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            mSdWatchAvatar = (CircleImageView) view.findViewById(R.id.sd_watch_avatar);
            mIvFlag = (ImageView) view.findViewById(R.id.iv_flag);
        }
    }
}

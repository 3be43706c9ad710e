/*
 * Lists items that have a time range, weekday text and an on/off switch, plus one footer row after
 * them when the list is not empty. Binding sets each switch from the item's isOpen value while its
 * listener is detached, then attaches the holder as listener. A user toggle writes "1" or "0" back
 * into the item, recolours both texts and calls the OnSwitchCheck callback. Turning a switch on
 * while five items are already open is refused with a toast.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.ClassDisableItem;
import cn.lorlemex.xwatch.ui.activity.ClassDisableActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseViewHolder;
import cn.lorlemex.xwatch.util.IsOpenUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.TimeUtils;
import cn.lorlemex.xwatch.util.ToastUtil;

import java.util.List;

public class ClassDisableAdapter extends BaseRecyclerAdapter<ClassDisableItem>  {

    private final ClassDisableActivity mActivity;

    private OnSwitchCheck _onSwitchCheck;

    public ClassDisableAdapter(List dataList, ClassDisableActivity classDisableActivity) {
        super(dataList);
        this.mActivity = classDisableActivity;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the base adapter; an empty list shows nothing, not even the
        // footer.
        int size = super.getItemCount();
        if(size==0){
            return 0;
        }
        return size+1;
    }

    @Override
    public int getItemViewType(int position) {
        // position == size is the footer: with 3 items the count is 4, positions 0 to 2 are type 0
        // rows and 3 is the type 1 footer. A null or empty list makes every position type 1.
        if (mItemDataList == null || mItemDataList.size() == 0 || position == mItemDataList.size() - 1 + 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        if (viewType == 0) {
            return R.layout.item_class_disable;
        } else {
            return R.layout.item_class_disable_bottom;
        }
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        // Footer rows have no item to bind.
        if (viewType != 1) {
            ClassDisableItem classDisableItem = mItemDataList.get(position);
            ClassDisableHolder holder = (ClassDisableHolder) viewHolder;
            // Detaches the listener first; otherwise the setChecked calls while rebinding a
            // recycled holder would run onCheckedChanged, changing an item and calling onChange.
            holder.mSwitchCompat.setOnCheckedChangeListener(null);

            setSwitchCompat(classDisableItem,holder);
            TimeUtils.showTimeText(holder.mTvTime,classDisableItem.from,classDisableItem.to,1);
            TimeUtils.showWeekText(holder.mTvDate,"",classDisableItem.from,classDisableItem.to,1,classDisableItem.isOpen);
            if(IsOpenUtil.isOpen(classDisableItem.isOpen)){
                holder.mSwitchCompat.setChecked(true);
                holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
                holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
            }else{
                holder.mSwitchCompat.setChecked(false);
                holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
                holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
            }

        }
    }

    /**
     * Sets the state before attaching the listener, so only later changes reach onCheckedChanged.
     */
    private void setSwitchCompat(ClassDisableItem classDisableItem, ClassDisableHolder holder) {
        if(IsOpenUtil.isOpen(classDisableItem.isOpen)){
            holder.mSwitchCompat.setChecked(true);
        }else{
            holder.mSwitchCompat.setChecked(false);
        }
        holder.mSwitchCompat.setOnCheckedChangeListener(holder);
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        // Type 0 rows get the switch holder; the footer gets a holder with no views.
        if (viewType == 0) {
            return new ClassDisableHolder(view);
        } else {
            return new ClassDisableBottomHolder(view);
        }
    }

    /**
     * 单个item 的操作
     */
    public class ClassDisableHolder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener {
        /**
         * Found by id in the constructor; the switch's listener is this holder, attached in
         * setSwitchCompat.
         */
        public TextView mTvTime,mTvDate;
        public SwitchCompat mSwitchCompat;

        public ClassDisableHolder(View itemView) {
            super(itemView);

            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mSwitchCompat = (SwitchCompat) itemView.findViewById(R.id.switch_compat);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //当前操作的项
            ClassDisableItem classDisableItem = getDataList().get(position);
            if(isChecked){
                //判断选中的项目是否超过5个
                int isOpenCount = 0;

                // Counts before this item is marked open, so an item stored as off is not
                // included: with five others already open the count is 5 and the switch-on is
                // refused.
                for (ClassDisableItem cdi : mItemDataList) {
                    if(IsOpenUtil.isOpen(cdi.isOpen)){
                        isOpenCount ++;
                    }
                }
                //如果超过 5个，维持开关原状态，并显示  开启课程提醒超过上限,课程提醒最多只能开启5门
                if(isOpenCount>=5){

                    // Unchecking re-enters this method with isChecked false while the listener is
                    // attached, so that pass writes "0", greys the texts and calls onChange; the
                    // return below then ends the outer call.
                    mSwitchCompat.setChecked(false);
                    ToastUtil.shortToast(R.string.class_disable_open_item_out_size);
                    return;
                }
                //如果没有超过，将开关打开
                classDisableItem.isOpen = "1";
                mSwitchCompat.setChecked(true);
                mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
                mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
            }else{
                classDisableItem.isOpen = "0";
                mSwitchCompat.setChecked(false);
                mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
                mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
            }

            // There is no null check, so set_onSwitchCheck must be called before the user can
            // toggle any switch.
            _onSwitchCheck.onChange();

        }


    }

    /**
     * bottom
     */
    public class ClassDisableBottomHolder extends BaseViewHolder {

        public ClassDisableBottomHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called once per pass through onCheckedChanged, after the item's isOpen is written; a refused
     * switch-on reaches it only through the nested switch-off.
     */
    public interface OnSwitchCheck {
        public void onChange();
    }

    public OnSwitchCheck get_onSwitchCheck() {
        return _onSwitchCheck;
    }

    public void set_onSwitchCheck(OnSwitchCheck _onSwitchCheck) {
        this._onSwitchCheck = _onSwitchCheck;
    }

}

/*
 * A tile that shows one Function: its icon, its name, two description lines and a red-dot badge.
 * The constructor inflates view_function into itself and binds the child fields through
 * ButterKnife. setFunction stores the function and a size flag, then fills the views. The refresh
 * methods update only the badge and can be called again as state changes. The item intercepts
 * every touch, so its children never receive one.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.Function;

public class FunctionItem extends RelativeLayout {

    @Bind(R.id.iv_func)
    ImageView mIVFunc;
    @Bind(R.id.tv_desc1)
    TextView mTVDesc1;  //第一行描述
    @Bind(R.id.tv_desc2)
    TextView mTVDesc2; // 第二行描述
    @Bind(R.id.tv_name_func)
    TextView mTVNameFunc; //功能名称
    @Bind(R.id.iv_red_dot)
    ImageView mIVRedDot; //小红点

    private Context mContext;
    private Function function;
    private boolean isBig;

    public FunctionItem(Context context){
        this(context, null);
    }

    public FunctionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(mContext, R.layout.view_function, this);
        // Binding must follow inflation, because the annotated ids are looked up among the
        // children just added.
        ButterKnife.bind(this);
    }

    /**
     * 拦截所有触摸事件，子View不再接收
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private void initView() {
        // Without a function nothing is filled, so the views keep whatever they showed before.
        if (function==null) return;
        //图标
        mIVFunc.setImageResource(function.getResId());
        //功能名称
        mTVNameFunc.setText(function.displayName);

        //描述
        mTVDesc1.setText(function.mDesc1);
        mTVDesc2.setText(function.mDesc2);

        // The big layout uses 14 and 16 sp for the two description lines and the normal one uses
        // 12 and 14 sp, since setTextSize takes sp.
        if (isBig){
            mTVDesc1.setTextSize(14);
            mTVDesc2.setTextSize(16);
        }else {
            mTVDesc1.setTextSize(12);
            mTVDesc2.setTextSize(14);
        }

        // The badge is recomputed last, so a reused item drops a dot left over from an earlier
        // function.
        refreshWhileContactNumChange();
    }

    public void setFunction(Function function, boolean isBigLayout) {
        this.function = function;
        this.isBig = isBigLayout;
        initView();
    }

    public void refreshWhileContactNumChange(){
        // The dot shows only for the "lianxiren" type while the current device flags a new
        // contact. Every other case sets INVISIBLE, which keeps the dot's layout space.
        if (function != null && "lianxiren".equals(function.type)
                && DeviceManager.curDevice !=null && DeviceManager.curDevice.mHasNewContact)
            mIVRedDot.setVisibility(VISIBLE);
        else
            mIVRedDot.setVisibility(INVISIBLE);
    }

    public void refreshWhileHasNewCostFlow(boolean hasNewCostFlow){
        // Other types are left untouched, so this call cannot clear a dot set by
        // refreshWhileContactNumChange.
        if (function != null && "shoubiaoshezhi".equals(function.type)){
            mIVRedDot.setVisibility(hasNewCostFlow ? VISIBLE : INVISIBLE);
        }
    }

    public Function getFunction() {
        return function;
    }

    /**
     * An int overload, separate from View.setAlpha(float): it fades only the icon by passing 0–255
     * to ImageView.setAlpha(int), and does nothing once the icon has been unbound.
     */
    public void setAlpha(int alpha) {
        if (mIVFunc != null) {
            mIVFunc.setAlpha(alpha);
        }
    }

}

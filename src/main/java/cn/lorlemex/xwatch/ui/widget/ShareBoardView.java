/*
 * Inflates the share board layout into itself and sends clicks on up to five share targets to
 * performShare with the clicked view's id. performShare has an empty body here, so a subclass
 * supplies the actual share. It can use mShareParams, and getPlatform turns the id into a platform
 * name.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.ShareParams;

public class ShareBoardView extends RelativeLayout implements View.OnClickListener {

    public ShareBoardView(Context context) {
        this(context, null, 0);
    }

    public ShareBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.layout_share_board, this);
        // Each target is wired only if the layout contains it.
        if (findViewById(R.id.wechat) != null) {
            findViewById(R.id.wechat).setOnClickListener(this);
        }
        if (findViewById(R.id.wechat_circle) != null) {
            findViewById(R.id.wechat_circle).setOnClickListener(this);
        }
        if (findViewById(R.id.qq) != null) {
            findViewById(R.id.qq).setOnClickListener(this);
        }
        if (findViewById(R.id.qzone) != null) {
            findViewById(R.id.qzone).setOnClickListener(this);
        }
        if (findViewById(R.id.weibo) != null) {
            findViewById(R.id.weibo).setOnClickListener(this);
        }
    }

    /**
     * Data set through setShareParams for performShare to use; it is null until then.
     */
    protected ShareParams mShareParams;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
            case R.id.wechat_circle:
            case R.id.qq:
            case R.id.qzone:
            case R.id.weibo:
                performShare(v.getId());
                break;

            default:
                break;
        }
    }

    protected void performShare(int id) {

    }

    public String getPlatform(int id) {
        // Maps a button id to its platform name, e.g. R.id.qq to "QQ"; any other id gives an empty
        // string.
        return id == R.id.wechat ? "WEIXIN" : (id == R.id.wechat_circle ? "WEIXIN_CIRCLE" : (id == R.id.qq ? "QQ" : (id == R.id.qzone ? "QZONE" : (id == R.id.weibo ? "WEIBO" : ""))));
    }

    public interface OnShareListener {
        void onShareSucceed();
    }

    public void setShareParams(ShareParams shareParams) {
        mShareParams = shareParams;
    }
}

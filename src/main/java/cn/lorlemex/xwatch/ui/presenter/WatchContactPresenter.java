/*
 * Lets the device owner accept or reject another user's request to become a contact, by posting
 * Contact.setAuth. The isAllow flag sets both the value sent and which of the four view callbacks
 * runs afterwards. Each callback receives the same WatchContact, so the view knows which entry the
 * result belongs to.
 */
package cn.lorlemex.xwatch.ui.presenter;

import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.model.WatchContact;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IWatchContactView;
import cn.lorlemex.xwatch.util.PosterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchContactPresenter {


    private IWatchContactView mIWatchContactView;

    public WatchContactPresenter(IWatchContactView watchContactView) {
        mIWatchContactView = watchContactView;
    }


    public void dealApply(String deviceID, final WatchContact watchContact, final boolean isAllow) {

        // The flag is mapped to the server's integer code, for example isAllow=false sends 2.
        int allow = isAllow ? 1 : 2;


        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Contact.setAuth");
            paramBuild.put("userId", UserManager.getUserId());//是 string 用户id
            paramBuild.put("deviceId", deviceID);//**Y**是 string  设备id
            paramBuild.put("targetUserId", watchContact.userId);//是 string  目标用户id
            paramBuild.put("allow", allow);//是 int 是否允许，1-允许，2-拒绝
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Boolean in the reply is not inspected; any successful response counts as the request
        // having been handled.
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                if (isAllow) {
                    mIWatchContactView.acceptApplySucceed(watchContact);
                } else {
                    mIWatchContactView.rejectApplySucceed(watchContact);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (isAllow) {

                    mIWatchContactView.acceptApplyFailure(watchContact);
                } else {

                    mIWatchContactView.rejectApplyFailure(watchContact);
                }
            }
        });
    }
}

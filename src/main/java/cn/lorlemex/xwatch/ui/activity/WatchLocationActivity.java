/*
 * Shows one alert or call message on a map screen: a title chosen by the message's template, a
 * content line built from the message time, the device nickname and template-specific text, the
 * address, and the device's portrait placed at the reported point. start passes the message as a
 * serializable extra, onCreate reads it back, and showData fills the texts and then calls
 * makeBabyPhotoOnMap when location info exists. The portrait is downloaded once and kept in a
 * field, and the download callback re-enters makeBabyPhotoOnMap to draw the marker. Nicknames come
 * from the device cache in DeviceManager.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.map.BaseTitleActivityWithMap;
import cn.lorlemex.xwatch.map.overlay.PortraitOverlay;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.Message;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;

import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 *SOS详情页面
 *
 */
public class WatchLocationActivity extends BaseTitleActivityWithMap {

    /**
     * Pads hour and minute to two digits, so 9 hours and 5 minutes shows as "09:05" rather than
     * "9:5".
     */
    NumberFormat df = new DecimalFormat("00");

    @Bind(R.id.tv_content)
    TextView mTvContent;
    @Bind(R.id.tv_addr)
    TextView mTvAddr;

    /**
     * start and onCreate must use this same key, or the message arrives as null.
     */
    private static final String EXTRA_KEY_MESSAGE = "message";
    /**
     * Null when the screen was opened without the extra; then only a title with an empty name is
     * set.
     */
    private Message message;

    private Handler handler = new Handler();
    private TextView mTVInfoLocatePrecision;//位置精度
    /**
     * Once set, later calls to makeBabyPhotoOnMap draw the marker at once, with no new download.
     */
    private Bitmap devicePortraitBitmap;// 设备头像图片
    private View infoView;
    /**
     * Marker position, rebuilt from the message's lat and lon on every makeBabyPhotoOnMap call.
     */
    private LatLng mDeviceCurLocation;

    public static void start(Activity activity, Message message) {
        Intent intent = new Intent(activity, WatchLocationActivity.class);
        intent.putExtra(EXTRA_KEY_MESSAGE, message);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_watch_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddingTop(true);
        message = (Message) getIntent().getSerializableExtra(EXTRA_KEY_MESSAGE);
        // Without a message, showData is skipped entirely, so the content and address views keep
        // their layout defaults.
        if (message != null) {
            showData();
        } else {
            setTitleTxt(String.format(ResUtil.getString(R.string.sos_title_watch_location), ""));
        }
    }


    @SuppressWarnings("ConstantConditions")
    private void showData() {

        // A null or empty template id leaves the title as the base class set it, and the content
        // is then built by the non-sos branch below.
        if (!TextUtils.isEmpty(message.getTemplateId())) {
            switch (message.getTemplateId()) {
                case "sos"://sos呼叫
                    mTitleLayout.setTitleTxt(ResUtil.getString(R.string.sos_title_alarm_location));
                    StatisticsUtil.onEvent(this, "SOS_address");
                    break;
                case "call_miss"://通话未接通
                // Both call templates share this branch. The name goes into the title only when
                // the message's device is the current device and has a nickname; a call from any
                // other watch gets the title with an empty name.
                case "called_succ"://通话接通

                    //设备名称
                    String devNickNname = "";
                    if (message.getDeviceId() != null && DeviceManager.curDevice != null) {
                        if (message.getDeviceId().equals(DeviceManager.curDevice.deviceId)) {
                            if (!TextUtils.isEmpty(DeviceManager.curDevice.deviceNickName)) {
                                devNickNname = DeviceManager.curDevice.deviceNickName;
                            }
                        }
                    }

                    setTitleTxt(String.format(ResUtil.getString(R.string.sos_title_watch_location), devNickNname));
                    break;
                default:
                    // Unknown templates also get the title with an empty name.
                    setTitleTxt(String.format(ResUtil.getString(R.string.sos_title_watch_location), ""));
                    break;
            }
        }
        /*
         * 内容格式:
         * 1.sos: "时:分 {设备名}" + SOS提示
         * 2.围栏: "时:分 {设备名}" + 围栏状态 + ":"
         * 3.其他: "时:分 {设备名}" + 消息内容 + ":"
         */


        String time = "";
        // The time string holds seconds since the epoch and is read in the phone's time zone. A
        // non-numeric value makes Long.valueOf throw; the catch leaves time empty, so the line
        // then starts with a space.
        if (!TextUtils.isEmpty(message.getTime())) {
            try {
                Calendar c = Calendar.getInstance();
                // Seconds are turned into milliseconds: "3660" becomes 3,660,000 ms, which is
                // 01:01 in UTC before the zone offset is applied.
                c.setTimeInMillis(Long.valueOf(message.getTime()) * 1000);
                time = df.format(c.get(Calendar.HOUR_OF_DAY)) + ":"
                        + df.format(c.get(Calendar.MINUTE));

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // sos content is time, a space, the nickname or the default name, then the sos hint, with
        // no trailing colon. The two branches differ only in the name.
        if ("sos".equals(message.getTemplateId())) {

            String devName = "";

            //缓存中取设备信息
            Device device = DeviceManager.getDeviceByDeviceId(message.getDeviceId());
            if (device != null && !TextUtils.isEmpty(device.deviceNickName)) {
                devName = device.deviceNickName;

                StringBuilder sb = new StringBuilder();
                sb.append(time);
                sb.append(" ");
                sb.append(devName);
                sb.append(ResUtil.getString(R.string.watch_location_sos_hint));

                mTvContent.setText(sb.toString());
            } else {
                devName = ResUtil.getString(R.string.device_name_def);

                StringBuilder sb = new StringBuilder();
                sb.append(time);
                sb.append(" ");
                sb.append(devName);
                sb.append(ResUtil.getString(R.string.watch_location_sos_hint));

                mTvContent.setText(sb.toString());
            }
        } else {
            //设备名称
            String devNickNname = "";

            //缓存中取设备信息
            Device device = DeviceManager.getDeviceByDeviceId(message.getDeviceId());


            // When location info exists, the content line uses the in-guard state text instead of
            // the message content.
            if (message.getExtInfo() != null) {//围栏

                if (TextUtils.isEmpty(message.getExtInfo().getInGuard())) {
                    // An empty in-guard state blanks the line even when the message has content.
                    mTvContent.setText("");//围栏状态为空
                } else {
                    // A missing device and an empty nickname both fall back to the default device
                    // name.
                    if (device != null) {
                        if (TextUtils.isEmpty(device.deviceNickName)) {
                            devNickNname = ResUtil.getString(R.string.device_name_def);
                        } else {
                            devNickNname = device.deviceNickName;
                        }

                    } else {
                        devNickNname = ResUtil.getString(R.string.device_name_def);
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append(time);
                    sb.append(" ");
                    sb.append(devNickNname);
                    // The state text follows the name with no separator, e.g. "08:30 " + name +
                    // state + ":".
                    sb.append(message.getExtInfo().getInGuard());
                    sb.append(":");

                    mTvContent.setText(sb.toString());
                }
            } else {//其他

                if (device != null) {
                    if (TextUtils.isEmpty(device.deviceNickName)) {
                        devNickNname = ResUtil.getString(R.string.device_name_def);
                    } else {
                        devNickNname = device.deviceNickName;
                    }

                } else {
                    devNickNname = ResUtil.getString(R.string.device_name_def);
                }

                // Empty content blanks the whole line, even though the time and name are known.
                if (!TextUtils.isEmpty(message.getContent())) {
                    //内容去掉回车和换行
                    String content = message.getContent().replaceAll("\r|\n", "");


                    StringBuilder sb = new StringBuilder();
                    sb.append(time);
                    sb.append(" ");
                    sb.append(devNickNname);
                    sb.append(content);
                    sb.append(":");

                    mTvContent.setText(sb.toString());
                } else {
                    mTvContent.setText("");
                }
            }
        }

        // The address comes only from the location info; without it the view is cleared.
        if (message.getExtInfo() != null && !TextUtils.isEmpty(message.getExtInfo().getAddr())) {
            mTvAddr.setText(message.getExtInfo().getAddr());
        } else {
            mTvAddr.setText("");
        }

        //地图上显示的宝贝头像
        if (message.getExtInfo() != null) {
            makeBabyPhotoOnMap();
        }

    }


    /**
     * 将宝贝头像显示到地图上
     */

    public void makeBabyPhotoOnMap() {
        // The location is checked again here because the download callback calls this method a
        // second time.
        if (message != null && message.getExtInfo() != null) {
            // The location is stored before the device check, so it is set even when no marker is
            // drawn.
            mDeviceCurLocation = new LatLng(message.getExtInfo().getLat(), message.getExtInfo().getLon());
            Device device = DeviceManager.getDeviceByDeviceId(message.getDeviceId());
            // An unknown device gets no marker and no portrait download.
            if (device == null) {
                return;
            }
            // A fixed value passed straight through to the overlay factory.
            float rotate = 90f;

            if (devicePortraitBitmap != null) {
                // The overlay takes position, portrait, rotation and the precision string;
                // showBabyInfoWindow then opens the window for that overlay.
                setBabyPortraitOverlay(PortraitOverlay.babySOSPortraitOverlay(mDeviceCurLocation, devicePortraitBitmap, rotate, message.getExtInfo().getLocatePrecisionStr()));
                showBabyInfoWindow();
            } else {
                // The portrait is fetched for the message's device and arrives asynchronously.
                DeviceManager.getDevicePortraitBitmap(this, device, new DeviceManager.ImageDownloadListener() {
                    @Override
                    public void onDownloadFinished(Bitmap bitmap) {
                        // A result that arrives after the screen started finishing is dropped, so
                        // no map work runs on a closing screen.
                        if (!isFinishing()) {
                            if (bitmap == null) {
                                // A failed download falls back to the themed default portrait
                                // resource.
                                devicePortraitBitmap = BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def));
                            } else {
                                devicePortraitBitmap = bitmap;
                            }

                            // The bitmap is now cached, so this second call takes the drawing
                            // branch.
                            makeBabyPhotoOnMap();//加载完图片之后再次执行
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound views; removeCallbacksAndMessages(null) then drops every
        // pending post on the handler.
        ButterKnife.unbind(this);
        handler.removeCallbacksAndMessages(null);
    }

}

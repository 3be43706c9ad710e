/*
 * Lets the user finish the contact details for a device using a horizontal pager of default
 * name-and-avatar choices, a nickname field and a phone field. Picking a page copies its default
 * nickname into the field. Typing in the field mirrors the text onto the centred page and locks
 * scrolling. Tapping the centred page opens the avatar chooser, and its cropped result replaces
 * the avatar. The Finish button checks the input and passes device ID, contact ID, nickname, phone
 * and avatar to the presenter, while modifySucceed and modifyFailure are the view callbacks that
 * close the dialog afterwards.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.ChangeAvatarHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.listener.BaseTextChangedListener;
import cn.lorlemex.xwatch.model.DefaultContactInfo;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.adapter.ModifyContactInfoAdapter;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.PerfectYourInfoPresenter;
import cn.lorlemex.xwatch.ui.view.IPerfectYourInfoView;
import cn.lorlemex.xwatch.ui.widget.CircleImageView;
import cn.lorlemex.xwatch.ui.widget.RecyclerViewPagerHelper;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

public class PerfectYourInfoActivity extends BaseTitleActivity implements IPerfectYourInfoView {

    /**
     * These extra keys are shared by startActivity and onCreate, so both sides must use the same
     * strings or onCreate reads null.
     */
    private static final String EXTRA_KEY_DEVICE_ID = "deviceId";
    private static final String EXTRA_KEY_WATCH_CONTACT = "watchContact";
    /**
     * The bound fields are package-private because PerfectYourInfoActivity$$ViewBinder, in the
     * same package, assigns and clears them directly.
     */
    @Bind(R.id.viewpager)
    RecyclerViewPager mViewpager;
    @Bind(R.id.tv_nickname)
    EditText mEtNickname;
    @Bind(R.id.et_phone)
    EditText mEtPhone;

    private ModifyContactInfoAdapter mAdapter;
    private Device mDevice;
    private Bitmap mAvatarBitmap;
    private String mDeviceID;
    private BaseTextChangedListener mTextChangedListener;//昵称输入框的监听
    private PerfectYourInfoPresenter mPerfectYourInfoPresenter = new PerfectYourInfoPresenter(this);
    /**
     * This array is read when the activity is constructed, and each entry becomes one pager item;
     * the last index is treated as the custom slot whose nickname starts empty.
     */
    private String[] mDefaultNicknameArray = ResUtil.getStringArray(R.array.default_nicknames);
    //头像数组, 随着切换, 更新到icon上; 顺序与上面保持一致; 最后一个为自定义;
    private int[] mDefaultAvatarIDArray = new int[]{
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_dad),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_mom),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandpa),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandma),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandpa),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandma),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_dad),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_mom),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_girl),
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_custom),
    };
    /**
     * initData fills this list by pairing nickname i with avatar i, so the nickname array may hold
     * at most as many entries as the 11 avatar IDs; a longer array throws
     * ArrayIndexOutOfBoundsException.
     */
    private List<DefaultContactInfo> mDefaultContactInfoList = new ArrayList<>();

    /**
     * A null context starts nothing, and the device put here is read back in onCreate through
     * getSerializableExtra.
     */
    public static void startActivity(Activity context, String deviceId, Device device) {
        if (context != null) {
            Intent intent = new Intent(context, PerfectYourInfoActivity.class);
            intent.putExtra(EXTRA_KEY_DEVICE_ID, deviceId);
            intent.putExtra(EXTRA_KEY_WATCH_CONTACT, device);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_your_info);
        mDeviceID = getIntent().getStringExtra(EXTRA_KEY_DEVICE_ID);
        mDevice = (Device) getIntent().getSerializableExtra(EXTRA_KEY_WATCH_CONTACT);
        // Binding must come before the pager helper, initView and the listeners, which all use the
        // bound views. initData must run before initView because initView sets the adapter and
        // reads item 0.
        ButterKnife.bind(this);
        initTitle();
        new RecyclerViewPagerHelper(mViewpager, this);
        initData();
        initView();
        // The text listener is attached only here, after initView has filled the nickname, so that
        // initial text neither locks the pager nor overwrites the centred title.
        setListener();

    }

    private void initTitle() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.perfect_your_info_title));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.finish));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nickname = mEtNickname.getText().toString();
                final String phone = mEtPhone.getText().toString();
                // The checks run in order and only the first failure is shown; a missing device
                // sends the user to MainActivity instead of submitting.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
                } else if (!StringUtil.isChinese(nickname)) {
                    ToastUtil.shortToast(getString(R.string.not_chinese_hint));
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtil.shortToast(R.string.input_sim_card_empty);
                } else if (!StringUtil.isNumber(phone)) {
                    ToastUtil.shortToast(R.string.input_sim_card_format_error);
                } else if (TextUtils.isEmpty(mDeviceID)) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else if (mDevice == null) {
                    ToastUtil.shortToast(R.string.no_find_bind_info);
                    startActivity(MainActivity.class);
                } else {
                    //确保ID字段不为空
                    String id;
                    // An empty or null id falls back to contactId; for example, a device with an
                    // empty id and contactId "c1" sends "c1".
                    if (!TextUtils.isEmpty(mDevice.id)) {
                        id = mDevice.id;
                    } else {
                        id = mDevice.contactId;
                    }
                    final String finalContactId = id;
                    // With no cropped avatar, the centred item's default drawable is decoded and
                    // sent, after a 500 ms delay on the UI thread.
                    if (mAvatarBitmap == null) {
                        // The decoded bitmap is kept in mAvatarBitmap, so a second tap on Finish
                        // takes the immediate branch below.
                        mAvatarBitmap = BitmapFactory.decodeResource(getResources(), mDefaultContactInfoList
                                .get(mViewpager.getCurrentPosition()).mAvatarID);
                        AppApplication.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPerfectYourInfoPresenter.modify(mDeviceID, finalContactId, nickname.trim(), phone, mAvatarBitmap);
                                showFinishableDialog();
                            }
                        }, 500);
                    } else {
                        // A cropped avatar set in onActivityResult, or one decoded by an earlier
                        // tap, is sent at once without the delay.
                        mPerfectYourInfoPresenter.modify(mDeviceID, finalContactId, nickname, phone.trim(), mAvatarBitmap);
                        showFinishableDialog();
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {
        if (mDefaultNicknameArray != null) {
            for (int i = 0; i < mDefaultNicknameArray.length; i++) {
                DefaultContactInfo defaultContactInfo = new DefaultContactInfo(mDefaultNicknameArray[i],
                        mDefaultAvatarIDArray[i]);
                mDefaultContactInfoList.add(defaultContactInfo);
            }
        }
        mAdapter = new ModifyContactInfoAdapter(mDefaultContactInfoList, mViewpager);
    }

    private void initView() {
        mViewpager.setAdapter(mAdapter);
        mEtPhone.setText(LocalAccountHelper.getLocalUsername());
        mEtNickname.setText(mDefaultContactInfoList.get(0).mNickname);
        // With three or more items the pager moves to index 1. With one or two items it stays on
        // item 0, which matches the nickname just set.
        if (mDefaultContactInfoList.size() > 2) {
            mViewpager.smoothScrollToPosition(1);//默认选择第二个
        }
    }

    private void setListener() {
        mViewpager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // The adapter's position is updated before the bounds check, so it follows every
                // page change.
                mAdapter.setCurrentPosition(newPosition);
                if (mDefaultContactInfoList != null && mDefaultContactInfoList.size() > newPosition) {
                    // The watcher is detached while the nickname is replaced, so that programmatic
                    // text neither disables scrolling nor is copied back onto the centred item.
                    mEtNickname.removeTextChangedListener(mTextChangedListener);
                    // For example, with 11 nicknames, index 10 is the custom slot, and landing on
                    // it clears the field for the user's own name.
                    if (newPosition == mDefaultNicknameArray.length - 1) {
                        mEtNickname.setText("");
                    } else {
                        mEtNickname.setText(mDefaultContactInfoList.get(newPosition).mNickname);
                    }
                    //需要为EditText添加TextWatcher; 每次EditText的变化都需要同步到RecyclerviewPager
                    mEtNickname.addTextChangedListener(mTextChangedListener);
                }
            }
        });
        mAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the centred item opens the avatar chooser. Tapping another item scrolls
                // to it only while scrolling is enabled, and typing a nickname turns scrolling
                // off.
                if (position == mViewpager.getCurrentPosition()) {
                    ChangeAvatarHelper.showPop(PerfectYourInfoActivity.this, mBaseRootView);
                } else if (mViewpager.isScrollable()) {
                    mViewpager.smoothScrollToPosition(position);
                }
            }
        });

        // Typing disables pager scrolling, so the chosen item stays centred while its title
        // mirrors the field; the base listener is given 10 and the nickname field.
        mTextChangedListener = new BaseTextChangedListener(10, mEtNickname){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mViewpager.setScrollable(false);
                super.onTextChanged(s, start, before, count);
                getViewPagerCenterTv().setText(mEtNickname.getText());
            }
        };
        mEtNickname.addTextChangedListener(mTextChangedListener);
    }

    /**
     * Each of these lookups asks the layout manager for the item view at a position and then for a
     * child by ID. Any exception, such as the null view of a position not yet laid out, is
     * swallowed and null is returned, so callers must check for null.
     */
    public TextView getViewPagerCenterTv() {
        TextView textView = null;
        try {
            textView = ((TextView) mViewpager.getLayoutManager().findViewByPosition(mViewpager.getCurrentPosition()).findViewById(R.id.title));
        } catch (Exception e) {
        }
        return textView;
    }

    public CircleImageView getViewPagerCenterSd() {
        CircleImageView circleImageView = null;
        try {
            circleImageView = ((CircleImageView) mViewpager.getLayoutManager().findViewByPosition(mViewpager
                    .getCurrentPosition()).findViewById(R.id.sd_watch_avatar));
        } catch (Exception e) {
        }
        return circleImageView;
    }

    public ImageView getViewPagerCenterIvFlag() {
        ImageView imageView = null;
        try {
            imageView = ((ImageView) mViewpager.getLayoutManager().findViewByPosition(mViewpager
                    .getCurrentPosition()).findViewById(R.id.iv_flag));
        } catch (Exception e) {
        }
        return imageView;
    }

    /**
     * This is the same lookup as the centre variants, but for any adapter position rather than the
     * current one.
     */
    public ImageView getViewPagerIvFlag(int position) {
        ImageView imageView = null;
        try {
            imageView = ((ImageView) mViewpager.getLayoutManager().findViewByPosition(position)
                    .findViewById(R.id.iv_flag));
        } catch (Exception e) {
        }
        return imageView;
    }

    @Override
    public void showPhoneNumber(String line1Number) {
        // Null or empty input clears the field instead of leaving its previous text.
        if (TextUtils.isEmpty(line1Number)) {
            mEtPhone.setText("");
        } else {
            mEtPhone.setText(line1Number);
        }
    }

    @Override
    public void modifySucceed(Device res) {
        if (mDevice != null) {
            res.mDevicePhone = mDevice.mDevicePhone;//手机号取用修改前的数据;
        }
        // The updated device is registered with DeviceManager before the activity moves to
        // MainActivity.
        DeviceManager.addDevice(res);
        // "show_add_guide" is set to true only when "showed_add_guide" is already true in the
        // "config" preferences; otherwise neither flag is written.
        if (PreferenceManager.getInstance(this.getApplication(), "config")
                .getSharedBoolean("showed_add_guide", false)) {
            PreferenceManager.getInstance(this.getApplication(), "config")
                    .putSharedBoolean("show_add_guide", true);
        }
        startActivity(MainActivity.class);
        dismissDialog();
    }

    @Override
    public void modifyFailure() {
        // Failure only closes the dialog, leaving the entered values and avatar in place for
        // another attempt.
        dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChangeAvatarHelper handles the result, with 126 and 126 passed. A null bitmap is
        // ignored. A non-null one becomes the avatar Finish sends, is stored on the centred list
        // item when its index is in range, and is shown on the centred avatar view if that view is
        // laid out.
        ChangeAvatarHelper.onActivityResult(this, 126, 126, requestCode, resultCode, data, new ChangeAvatarHelper
                .OnCROPResultCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                if (bitmap != null) {
                    mAvatarBitmap = bitmap;
                    if (mViewpager.getCurrentPosition() >= 0 && mViewpager.getCurrentPosition() < mDefaultContactInfoList.size()) {
                        mDefaultContactInfoList.get(mViewpager.getCurrentPosition())
                                .mBitmap = bitmap;
                    }
                    if (getViewPagerCenterSd() != null) {
                        getViewPagerCenterSd().setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the three bound fields through the ViewBinder, after the base class has
        // run its own teardown.
        ButterKnife.unbind(this);
    }
}

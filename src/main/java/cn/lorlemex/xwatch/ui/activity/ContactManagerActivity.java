/*
 * Screen for adding a contact to the current watch or editing an existing one, with the mode taken
 * from an intent extra. onCreate runs initData, initView and setListener in that order. The data
 * step builds a carousel list of preset names and avatars, or a single entry for the contact being
 * edited. The view step sets up the title bar and buttons for the mode, and the listener step
 * keeps the nickname box, the carousel page and the title's right button in step. Submits are
 * checked by isFormatError and handed to the presenter, whose callbacks set the result and close
 * the screen; mAvatarBitmap is the image sent with each submit.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.ChangeAvatarHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.listener.BaseTextChangedListener;
import cn.lorlemex.xwatch.listener.NumberTextChangedListener;
import cn.lorlemex.xwatch.model.DefaultContactInfo;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.WatchContact;
import cn.lorlemex.xwatch.ui.adapter.ModifyContactInfoAdapter;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.ContactManagerPresenter;
import cn.lorlemex.xwatch.ui.view.IContactManagerView;
import cn.lorlemex.xwatch.ui.widget.CircleImageView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.RecyclerViewPagerHelper;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.RoleUtils;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

public class ContactManagerActivity extends BaseTitleActivity implements IContactManagerView {

  /** 设备ID的Key */
  public static final String EXTRA_KEY_DEVICE_ID = "deviceID";
  /** 当前添加联系人的类型,用于确保当前的显示何种布局 */
  public static final String EXTRA_KEY_CURRENT_TYPE = "key_current_type";
  /** 修改联系人类型：添加联系人 */
  public static final int CONTACT_MANAGER_TYPE_ADD = 10001;
  /** 修改联系人类型：修改联系人信息 */
  public static final int CONTACT_MANAGER_TYPE_CHANGE_INFO = 10002;
  /** 修改的联系人信息 */
  public static final String EXTRA_KEY_WATCH_CONTACT = "contact";
  /** 联系人清单 */
  public static final String EXTRA_KEY_WATCH_CONTACT_LIST = "contactList";

  @Bind(R.id.viewpager) RecyclerViewPager mViewpager;
  @Bind(R.id.tv_nickname) EditText mEtNickname;
  @Bind(R.id.et_phone) EditText mEtPhone;
  @Bind(R.id.tv_confirm) TextView mTvConfirm;
  @Bind(R.id.tv_delete_contact) TextView mTvDeleteContact;
  @Bind(R.id.tv_add_contact_hint) TextView mTvAddContactHint;

  /* 默认联系人称呼数组 */
  private String[] mDefaultNicknameArray = ResUtil.getStringArray(R.array.default_nicknames);
  /**
   * {@link cn.lorlemex.xwatch.ui.adapter.ModifyContactInfoAdapter}默认头像的ID数组, 顺序必须与{@link
   * #mDefaultNicknameArray}一致
   */
  private int[] mDefaultAvatarIDArray =
      {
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
  /** 默认联系人称呼与头像 */
  private List<DefaultContactInfo> mDefaultContactInfoList = new ArrayList<>();

  private ModifyContactInfoAdapter mAdapter;
  private Device mDevice;
  /**
   * Holds the mode from the intent; it falls back to adding when the extra is absent, and any
   * other value leaves initView's switch doing nothing.
   */
  private int mCurrentType;
  private WatchContact mModifyingWatchContact;
  /**
   * Null means no photo has been picked for the current page; the submit paths then decode the
   * page's resource avatar or send null.
   */
  private Bitmap mAvatarBitmap;// 要更新的头像
  private BaseTextChangedListener mTextChangedListener;
  private ContactManagerPresenter mPresenter = new ContactManagerPresenter(this);
  /**
   * Set last in onDestroy; addContactFailure reads it so no toast appears after the screen is
   * gone.
   */
  private boolean isDestroy;
  /** 获取当前联系人清单，用于判断该手机号是否已设置 */
  private ArrayList<WatchContact> mAddedWatchContactList = new ArrayList<>();

  /**
   * The order matters. bind must come first because initData touches the pager and phone box, and
   * initView and setListener both need the adapter that initData creates.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_contact_manager);
    ButterKnife.bind(this);
    initData();
    initView();
    setListener();
  }

  /**
   * Reads the intent extras and builds the carousel entries the adapter shows.
   */
  private void initData() {
    mDevice = DeviceManager.curDevice;
    mCurrentType =
        getIntent().getIntExtra(EXTRA_KEY_CURRENT_TYPE, CONTACT_MANAGER_TYPE_ADD);
    mModifyingWatchContact =
        (WatchContact) getIntent().getSerializableExtra(EXTRA_KEY_WATCH_CONTACT);
    mAddedWatchContactList =
        (ArrayList<WatchContact>) getIntent().getSerializableExtra(EXTRA_KEY_WATCH_CONTACT_LIST);
    // Pairs nickname i with avatar i, so the avatar array must be at least as long as the nickname
    // array or this loop throws.
    if (mDefaultNicknameArray != null) {
      for (int i = 0; i < mDefaultNicknameArray.length; i++) {
        DefaultContactInfo info =
            new DefaultContactInfo(mDefaultNicknameArray[i], mDefaultAvatarIDArray[i]);
        mDefaultContactInfoList.add(info);
      }
    }

    // 修改信息模式时数据清空，只保留所修改联系人的名字头像
    if (mCurrentType == CONTACT_MANAGER_TYPE_CHANGE_INFO) {
      // Edit mode replaces the presets with one entry: avatar ID -1, the contact's image URL in
      // mSign, and isDefault false. The finish handler therefore never decodes a resource for it.
      mDefaultContactInfoList.clear();
      DefaultContactInfo info = new DefaultContactInfo(mModifyingWatchContact.nickName, -1);
      info.mSign = mModifyingWatchContact.headImageUrl;
      info.isDefault = false;
      mDefaultContactInfoList.add(info);
    } else {
      // 初始化显示头像
      mViewpager.smoothScrollToPosition(1);
    }
    // Created after the list reaches its final form for the mode, so the adapter sees either the
    // presets or the single edit entry.
    mAdapter = new ModifyContactInfoAdapter(mDefaultContactInfoList, mViewpager);
    // 初始化所修改的联系人
    if (mModifyingWatchContact != null) {
      // 初始化电话号码
      mEtPhone.setText(mModifyingWatchContact.phone);
    }
    // The anonymous subclass overrides nothing, so the phone box gets the base listener's
    // behaviour unchanged.
    mEtPhone.addTextChangedListener(new NumberTextChangedListener(mEtPhone) {

    });
  }

  /**
   * Applies the mode's layout, then attaches the adapter and fills the nickname box from the first
   * entry.
   */
  private void initView() {
    switch (mCurrentType) {
      case CONTACT_MANAGER_TYPE_ADD:
        toAddContactView();
        break;

      case CONTACT_MANAGER_TYPE_CHANGE_INFO:
        toChangeInfoView();
        break;

      default:
        break;
    }

    // Only the constructor's effect on the pager is wanted; the instance is not kept.
    new RecyclerViewPagerHelper(mViewpager, this);
    mViewpager.setAdapter(mAdapter);
    // Entry 0 is the first preset when adding, or the contact's own name when editing. The
    // nickname watcher is not attached yet, so this text does not lock the pager or enable the
    // title button.
    mEtNickname.setText(mDefaultContactInfoList.get(0).mNickname);
    mEtNickname.clearFocus();
    mEtPhone.clearFocus();
  }

  private void setListener() {
    mViewpager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
      @Override public void OnPageChanged(int oldPosition, int newPosition) {
        // Ignores positions beyond the list. In edit mode there is one entry, so any position from
        // 1 up returns here.
        if (mDefaultContactInfoList == null
            || mDefaultContactInfoList.size() <= newPosition) return;
        // 初始化显示名字
        mEtNickname.removeTextChangedListener(mTextChangedListener);

        // The last preset position (10 when there are eleven nicknames) gets an empty box so the
        // user types the name.
        if (newPosition == mDefaultNicknameArray.length - 1) {
          mEtNickname.setText("");
        } else {
          mEtNickname.setText(mDefaultContactInfoList.get(newPosition).mNickname);
        }
        mEtNickname.addTextChangedListener(mTextChangedListener);
        // 设置当前位置的图片
        if (mDefaultContactInfoList.get(newPosition).mBitmap != null) {
          mAvatarBitmap = mDefaultContactInfoList.get(newPosition).mBitmap;
        } else {
          mAvatarBitmap = null;
        }

        // In edit mode the finish button is dimmed and disabled only when the name still equals
        // the stored one and no new photo exists. This check ignores the phone, unlike
        // checkModifiable.
        if (mCurrentType == CONTACT_MANAGER_TYPE_CHANGE_INFO) {
          if (mModifyingWatchContact != null
              && !TextUtils.isEmpty(mModifyingWatchContact.nickName)
              && mModifyingWatchContact.nickName.equals(mEtNickname.getText().toString())) {
            //更新头像判断
            if (mAvatarBitmap == null) {
              mTitleLayout.getRightArea().setEnabled(false);
              mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
            } else {
              mTitleLayout.getRightArea().setEnabled(true);
              mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
            }
          } else {
            mTitleLayout.getRightArea().setEnabled(true);
            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
          }
        }
      }
    });
    // Tapping the centred item opens the avatar picker. Tapping another item scrolls to it, but
    // only while the pager is still scrollable.
    mAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
      @Override public void onItemClick(int position) {
        if (position == mViewpager.getCurrentPosition()) {
          ChangeAvatarHelper.showPop(ContactManagerActivity.this, mBaseRootView);
        } else {
          if (mViewpager.isScrollable()) {
            mViewpager.smoothScrollToPosition(position);
          }
        }
      }
    });

    // A typed edit locks the carousel so the chosen page stays put and enables the button. It then
    // lets the base listener run, mirrors the text onto the centred item's title, and lets
    // checkModifiable dim the button again if nothing actually differs.
    mTextChangedListener = new BaseTextChangedListener(10, mEtNickname) {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        mViewpager.setScrollable(false);
        mTitleLayout.getRightArea().setEnabled(true);
        mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
        super.onTextChanged(s, start, before, count);
        getViewPagerCenterTv().setText(mEtNickname.getText());
        checkModifiable();
      }
    };
    mEtNickname.addTextChangedListener(mTextChangedListener);

    // The phone box only re-evaluates the finish button after each change.
    mEtPhone.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        checkModifiable();
      }
    });
  }

  /**
   * 检测信息是否可修改
   */
  private void checkModifiable() {
    // Acts only in edit mode. The button is disabled when the name and phone both match the stored
    // values and no photo was picked. Example: name and phone unchanged with no photo gives
    // disabled; changing one digit gives enabled. An empty stored name or phone always enables it.
    if (mCurrentType == CONTACT_MANAGER_TYPE_CHANGE_INFO) {
      if (mModifyingWatchContact != null
          && !TextUtils.isEmpty(mModifyingWatchContact.nickName)
          && mModifyingWatchContact.nickName.equals(mEtNickname.getText().toString())
          && !TextUtils.isEmpty(mModifyingWatchContact.phone)
          && mModifyingWatchContact.phone.equals(mEtPhone.getText().toString())) {
        //更新头像判断
        if (mAvatarBitmap == null) {
          mTitleLayout.getRightArea().setEnabled(false);
          mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
        } else {
          mTitleLayout.getRightArea().setEnabled(true);
          mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
        }
      } else {
        mTitleLayout.getRightArea().setEnabled(true);
        mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
      }
    }
  }

  /**
   * Add mode hides the delete button and the hint and prompts for a phone number.
   */
  private void toAddContactView() {
    mTitleLayout.setTitleTxt(ResUtil.getString(R.string.add_contact));
    mTvDeleteContact.setVisibility(View.GONE);
    mTvAddContactHint.setVisibility(View.GONE);
    mEtPhone.setHint(ResUtil.getString(R.string.input_phone));
  }

  /**
   * 更新联系人信息
   */
  private void toChangeInfoView() {
    // In edit mode the confirm button becomes the admin-transfer action, and the title bar gets a
    // finish button that saves the edit.
    mTvConfirm.setText(R.string.change_to_admin);
    mTvAddContactHint.setVisibility(View.GONE);
    mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.finish));
    mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The checks run in order, each ending the click with a toast: device present, formats
        // valid, phone not already used by another contact.
        if (mDevice == null) {
          ToastUtil.shortToast(R.string.please_select_device);
          return;
        } else {
          if (isFormatError(mEtNickname.getText().toString(), mEtPhone.getText().toString())) {
            return;
          }
          if (mAddedWatchContactList != null) {
            for (WatchContact watchContact : mAddedWatchContactList) {
              // A phone equal to an existing contact's phone is rejected unless it is the edited
              // contact's own phone. Example: editing a contact whose phone is 123 and keeping 123
              // passes, while typing another contact's number fails.
              if (mEtPhone.getText().toString().equals(watchContact.phone)
                  && (mModifyingWatchContact == null || !mEtPhone.getText().toString()
                  .equals(mModifyingWatchContact.phone))) {
                ToastUtil.shortToast(R.string.add_contact_failure_repeat);
                return;
              }
            }
          }
        }
        // The current page decides the avatar, which in edit mode is the single entry at position
        // 0.
        DefaultContactInfo defaultInfo =
            mDefaultContactInfoList.get(mViewpager.getCurrentPosition());
        // With no photo, a preset entry's resource is decoded and the modify call runs on the UI
        // thread after 500 ms. A non-preset entry sends a null bitmap at once.
        if (mAvatarBitmap == null) {
          if (defaultInfo.isDefault) {
            mAvatarBitmap = BitmapFactory.decodeResource(getResources(), defaultInfo.mAvatarID);
            AppApplication.runUiThread(new Runnable() {
              @Override public void run() {
                mPresenter.modify(mModifyingWatchContact, mDevice.deviceId,
                    mModifyingWatchContact.contactId, mEtNickname.getText().toString().trim(),
                    mEtPhone.getText().toString().trim(), mAvatarBitmap);
              }
            }, 500);
          } else {
            mPresenter.modify(mModifyingWatchContact, mDevice.deviceId,
                mModifyingWatchContact.contactId, mEtNickname.getText().toString().trim(),
                mEtPhone.getText().toString().trim(), mAvatarBitmap);
          }
        } else {
          mPresenter.modify(mModifyingWatchContact, mDevice.deviceId,
              mModifyingWatchContact.contactId, mEtNickname.getText().toString().trim(),
              mEtPhone.getText().toString().trim(), mAvatarBitmap);
        }
      }
    });
    if (mModifyingWatchContact != null) {
      // 修改联系人信息，判断该联系人是否属于当前登录用户
      if (UserManager.getUserId().equals(mModifyingWatchContact.userId)) {
        mTvConfirm.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) mTvDeleteContact.getLayoutParams()).setMargins(0,
            DensityUtil.dip2px(30), 0, 0);
        mTitleLayout.setTitleTxt(String.format(ResUtil.getString(R.string.change_contact_info),
            ResUtil.getString(R.string.me1)));
      } else {
        mTvConfirm.setVisibility(View.VISIBLE);
        // For other contacts the title uses the nickname, else the phone; with both empty the
        // title is left as it was.
        if (!TextUtils.isEmpty(mModifyingWatchContact.nickName)) {
          mTitleLayout.setTitleTxt(String.format(ResUtil.getString(R.string.change_contact_info),
              mModifyingWatchContact.nickName));
        } else if (!TextUtils.isEmpty(mModifyingWatchContact.phone)) {
          mTitleLayout.setTitleTxt(String.format(ResUtil.getString(R.string.change_contact_info),
              mModifyingWatchContact.phone));
        }
      }
      // The finish button starts disabled until an edit, page turn or photo enables it.
      mTitleLayout.getRightArea().setEnabled(false);
      mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
    }
  }

  /**
   * Handles both bound buttons. Confirm means add in add mode and admin transfer in edit mode;
   * delete picks a dialog message by role.
   */
  @OnClick({ R.id.tv_confirm, R.id.tv_delete_contact }) public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_confirm: {
        final String nickname = mEtNickname.getText().toString();
        final String phone = mEtPhone.getText().toString();
        if (mCurrentType == CONTACT_MANAGER_TYPE_ADD) { // 添加联系人
          if (isFormatError(nickname, phone)) return;
          // With no picked photo, the current page's preset avatar is decoded and the add call
          // runs on the UI thread after 500 ms.
          if (mAvatarBitmap == null) {
            mAvatarBitmap = BitmapFactory.decodeResource(getResources(),
                mDefaultContactInfoList.get(mViewpager.getCurrentPosition()).mAvatarID);
            AppApplication.runUiThread(new Runnable() {
              @Override public void run() {
                mPresenter.addContact(mDevice.deviceId, nickname.trim(), phone.trim(),
                    mAvatarBitmap);
              }
            }, 500);
          } else {
            mPresenter.addContact(mDevice.deviceId, nickname.trim(), phone.trim(), mAvatarBitmap);
          }
        } else { // 修改联系人管理员权限
          // Edit mode asks for confirmation before the presenter transfers the admin role to this
          // contact; cancel does nothing.
          DialogHelper.showContactHintDialog(this, String.format(
              ResUtil.getString(R.string.change_to_admin_hint), mModifyingWatchContact.nickName),
              new DialogHelper.OnChooseListener() {
                @Override public void onChooseConfirm() {
                  if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                  } else {
                    mPresenter.changeToAdmin(mDevice.deviceId, mModifyingWatchContact);
                  }
                }

                @Override public void onChooseCancel() {

                }
              }, true, true);
        }
      }
      break;

      case R.id.tv_delete_contact: { // 删除联系人
        // Device, contact and login are checked first, each ending with a toast.
        if (mDevice == null) {
          ToastUtil.shortToast(R.string.please_select_device);
          return;
        }
        if (mModifyingWatchContact == null) {
          ToastUtil.shortToast(R.string.no_find_contact_info);
          return;
        }
        if (!UserManager.isLogin()) {
          ToastUtil.shortToast(R.string.please_login);
          return;
        }
        // 删除自己，但是自己不是管理员
        if (UserManager.getUserId().equals(mModifyingWatchContact.userId)
            && !RoleUtils.isAdmin(mDevice.role)) {
          showDeleteContactDialog(ResUtil.getString(R.string.delete_self_hint));
          // 删除自己，但是自己是管理员
        } else if (UserManager.getUserId().equals(mModifyingWatchContact.userId)
            && RoleUtils.isAdmin(mDevice.role)) {
          showDeleteContactDialog(ResUtil.getString(R.string.delete_admin_hint));
          // 删除别人，自己是管理员
        } else if (RoleUtils.isAdmin(mDevice.role)) {
          showDeleteContactDialog(
              String.format(ResUtil.getString(R.string.delete_contact_hint), mModifyingWatchContact.nickName));
        } else { // 删除别人，但是自己不是管理员
          ToastUtil.shortToast(R.string.modify_contact_no_admin_hint);
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * 检查输入框格式
   */
  private boolean isFormatError(String nickname, String phone) {
    // Starts as an error and clears only when every check passes. The checks run in a fixed order
    // and only the first failure is toasted: device, empty name, name not Chinese, empty phone,
    // phone not numeric.
    boolean hasError = true;
    if (mDevice == null) {
      ToastUtil.shortToast(R.string.please_select_device);
    } else if (TextUtils.isEmpty(nickname)) {
      ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
    } else if (!StringUtil.isChinese(nickname)) {
      ToastUtil.shortToast(getString(R.string.not_chinese_hint));
    } else if (TextUtils.isEmpty(phone)) {
      ToastUtil.shortToast(R.string.input_sim_card_empty);
    } else if (!StringUtil.isNumber(phone)) {
      ToastUtil.shortToast(R.string.input_sim_card_format_error);
    } else {
      hasError = false;
    }
    return hasError;
  }

  /**
   * 显示删除联系人对话框，确认后删除该联系人
   */
  public void showDeleteContactDialog(String msg) {
    // The presenter is called only on confirm and only while an edited contact exists; mDevice is
    // used without a null check here.
    DialogHelper.showContactHintDialog(this, msg, new DialogHelper.OnChooseListener() {
      @Override public void onChooseConfirm() {
        if (mModifyingWatchContact != null) {
          mPresenter.delete(mDevice.deviceId, mModifyingWatchContact);
        }
      }

      @Override public void onChooseCancel() {

      }
    }, true, true);
  }

  /**
   * Sets the current user's role on this device to RoleUtils.getAuthorizedUserRole() and returns
   * result code WatchContactActivity.RESULT_CODE_CHANGE_TO_ADMIN instead of RESULT_OK.
   */
  @Override public void changeToAdminSucceed(WatchContact watchContact) {
    mDevice.role = RoleUtils.getAuthorizedUserRole();
    setResult(WatchContactActivity.RESULT_CODE_CHANGE_TO_ADMIN);
    finish();
  }

  @Override public void changeToAdminFailure(WatchContact watchContact) {
  }

  @Override public void addContactSucceed() {

    // The success dialog shows the entered phone and the device nickname; the result is set and
    // the screen closed only when the user confirms.
    DialogHelper.showTextAndConfirmDialog(this,
        String.format(ResUtil.getString(R.string.tv_add_contact_hint), mEtPhone.getText().toString(),
            mDevice.deviceNickName), new DialogHelper.OnConfirmListener() {
          @Override public void onConfirm() {
            setResult(RESULT_OK);
            finish();
          }
        });
  }

  @Override public void addContactFailure(boolean isRepeat) {
    // Only the repeated-phone failure shows a toast, and only while the screen is alive; other
    // failures are silent.
    if (!isDestroy) {
      if (isRepeat) {
        ToastUtil.shortToast(ResUtil.getString(R.string.add_contact_failure_repeat));
      }
    }
  }

  @Override
  public void updateContactSucceed(List<WatchContact> list) {

  }

  @Override
  public void updateContactFailure() {

  }

  @Override public void deleteSucceed(WatchContact watchContact) {
    // 如果删除当前用户，要清除手表在本地缓存的信息
    if (UserManager.getUserId().equals(watchContact.userId)) {
      DeviceManager.delDevice(DeviceManager.curDevice);
    }
    // 如果删除当前用户，直接退回到主页
    if (UserManager.getUserId().equals(watchContact.userId)) {
      startActivity(MainActivity.class);
    } else {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override public void deleteFailure(WatchContact watchContact) {
  }

  @Override public void modifyContactInfoSucceed(String sign) {
    try {
      // A new image sign is copied to the device only when the user edited their own entry. An
      // exception is printed and leaves the screen open.
      if (!TextUtils.isEmpty(sign)
          && UserManager.getUserId().equals(mModifyingWatchContact.userId)) {
        mDevice.headImageUrl = sign;
      }
      setResult(RESULT_OK);
      finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void modifyContactInfoFailure() {

  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Requires the current page's item view to be laid out, since findViewByPosition has no view to
   * return otherwise.
   */
  public TextView getViewPagerCenterTv() {
    return (TextView) mViewpager.getLayoutManager()
        .findViewByPosition(mViewpager.getCurrentPosition())
        .findViewById(R.id.title);
  }

  /**
   * Same lookup as getViewPagerCenterTv but for the avatar image view.
   */
  public CircleImageView getViewPagerCenterSd() {
    return (CircleImageView) mViewpager.getLayoutManager()
        .findViewByPosition(mViewpager.getCurrentPosition())
        .findViewById(R.id.sd_watch_avatar);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The crop is requested as a 126 by 126 square.
    int avatarSize = 126;
    ChangeAvatarHelper.onActivityResult(this, avatarSize, avatarSize, requestCode, resultCode,
        data, new ChangeAvatarHelper.OnCROPResultCallback() {
          @Override
          public void callback(Bitmap bitmap) {
            // A null bitmap, such as from a cancelled crop, changes nothing. A picked photo
            // enables the finish button, becomes the upload image and is stored on the current
            // entry, so the page listener restores it after scrolling back.
            if (bitmap != null) {
              mTitleLayout.getRightArea().setEnabled(true);
              mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
              mAvatarBitmap = bitmap;
              if (mViewpager.getCurrentPosition() >= 0
                  && mViewpager.getCurrentPosition() < mDefaultContactInfoList.size()) {
                mDefaultContactInfoList.get(mViewpager.getCurrentPosition()).mBitmap = bitmap;
              }
              if (getViewPagerCenterSd() != null) {
                getViewPagerCenterSd().setImageBitmap(bitmap);
              }
            }
          }
        });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    ButterKnife.unbind(this);
    // Set after unbind so later presenter callbacks can tell the screen is gone.
    isDestroy = true;
  }
}

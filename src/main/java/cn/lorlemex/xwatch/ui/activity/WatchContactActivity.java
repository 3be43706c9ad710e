/*
 * Shows and manages the contact list of the device selected in DeviceManager when the screen
 * opens. payload() builds the Contact.getAll request, and bindAdapterAndData filters the reply by
 * role into mWatchContactList, the one list that the adapter and every click handler index into.
 * The title "add" button, item taps and the long-press menu either open ContactManagerActivity or
 * call one of the two presenters. Their success callbacks edit mWatchContactList in place and
 * redraw, while onActivityResult and NewContactEvent start a full reload. mIsDestroy stops later
 * presenter callbacks from touching a destroyed screen.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.NewContactEvent;
import cn.lorlemex.xwatch.helper.BaseRecyclerListHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.BaseData;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.ResList;
import cn.lorlemex.xwatch.model.WatchContact;
import cn.lorlemex.xwatch.ui.adapter.WatchContactAdapter;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.presenter.ContactManagerPresenter;
import cn.lorlemex.xwatch.ui.presenter.WatchContactPresenter;
import cn.lorlemex.xwatch.ui.view.IContactManagerView;
import cn.lorlemex.xwatch.ui.view.IWatchContactView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.RoleUtils;
import cn.lorlemex.xwatch.util.ToastUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手表联系人
 */
public class WatchContactActivity extends BaseNavTitleActivity implements IWatchContactView, BaseRecyclerListHelper.HelperCallback<WatchContact>, BaseRecyclerAdapter.OnRecyclerItemClickListener, BaseRecyclerAdapter.OnRecyclerItemLongClickListener, IContactManagerView {
    private WatchContactAdapter mAdapter;
    @Bind(R.id.recycler_view)
    SuperRecyclerView mRecyclerViewContact;
    private BaseRecyclerListHelper<BaseData> mRecyclerListHelper;
    private Device mDevice;
    /**
     * Shared by the add and the edit launches; onActivityResult does not check it and reacts only
     * to the result code.
     */
    private final int REQUEST_CODE = 3001;
    /**
     * Prefix of a per-device preference key: the full key is prefix + deviceId + "maxId", so
     * device "D1" gives "contactMaxIdD1maxId".
     */
    public static final String SPKEY_CONTACT_MAXID = "contactMaxId";
    /**
     * Result code from the contact screen that, like RESULT_OK, makes this screen reload the list.
     */
    public static final int RESULT_CODE_CHANGE_TO_ADMIN = 3111;

    /**
     * Created at field initialisation with this activity as its view; it handles accepting and
     * rejecting applications.
     */
    private WatchContactPresenter mPresenter = new WatchContactPresenter(this);
    /**
     * Handles reordering, admin handover and deletion, reporting back through the
     * IContactManagerView callbacks below.
     */
    private ContactManagerPresenter mContactManagerPresenter = new ContactManagerPresenter(this);

    /**
     * The same list object is passed to the adapter on every refresh, and positions from click
     * callbacks index into it.
     */
    private ArrayList<WatchContact> mWatchContactList = new ArrayList<>();
    /**
     * Set in onDestroy; presenter callbacks check it before touching the list or dismissing
     * dialogs.
     */
    private boolean mIsDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_watch_contact);
        ButterKnife.bind(this);
        // Needed for onEventMainThread to receive NewContactEvent; balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // Read once at creation. Role changes made through mDevice change this shared device
        // object.
        mDevice = DeviceManager.curDevice;

        initTitleView();
        initRecyclerView();
    }

    /**
     * 描述：初始化titleView
     */
    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.watch_contact));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.add));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else if (!RoleUtils.isAdmin(mDevice.role)) {
                    ToastUtil.shortToast(R.string.add_contact_no_admin_hint);
                } else {
                    // Only contacts whose role passes isAuthorizedUser are counted. At 10 or more
                    // the add is refused, so with 9 counted one more may be added.
                    int authorizedCount = 0;
                    if (mWatchContactList != null && mWatchContactList.size() > 0) {
                        for (WatchContact contact : mWatchContactList) {
                            if (RoleUtils.isAuthorizedUser(contact.role)) {
                                authorizedCount++;
                            }
                        }
                    }
                    if (authorizedCount >= 10) {
                        ToastUtil.shortToast(R.string.add_contact_out_size);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ContactManagerActivity.class);
                        // Opens the contact screen in add mode; onItemClick opens it to change info.
                        intent.putExtra(ContactManagerActivity.EXTRA_KEY_CURRENT_TYPE, ContactManagerActivity.CONTACT_MANAGER_TYPE_ADD);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }
        });
        // Hidden until bindAdapterAndData shows it after a successful load, so the limit check
        // above never runs on an unloaded list.
        mTitleLayout.hideRightBtn();
    }


    /**
     * 描述：初始化recyclerView
     */
    private void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAdapter = new WatchContactAdapter(mWatchContactList, this);

        mRecyclerListHelper = new BaseRecyclerListHelper<BaseData>(this, mRecyclerViewContact, layoutManager, mAdapter, true, this) {

        };
        mRecyclerViewContact.getRecyclerView().setClipToPadding(false);
        // The top padding is the base content padding minus 44dp, and the bottom padding is 34dp;
        // with clipToPadding off, rows scroll through the padded areas instead of being cut at
        // them.
        mRecyclerViewContact.getRecyclerView().setPadding(mRecyclerViewContact.getRecyclerView().getPaddingLeft(), mContentViewPaddTop - DensityUtil.dip2px(44), mRecyclerViewContact.getRecyclerView().getPaddingRight(), DensityUtil.dip2px(34));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerViewContact.getSwipeToRefresh().getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(45);
        mRecyclerViewContact.getSwipeToRefresh().setLayoutParams(layoutParams);
        mRecyclerViewContact.requestLayout();

        mAdapter.setOnRecyclerItemClickListener(this);
        mAdapter.setOnRecyclerItemLongClickListener(this);
        // The whole list comes from one request, so paging is turned off.
        mRecyclerViewContact.disableLoadingMore();

    }


    @Override
    public JSONObject payload() {
        // Stays null when no device is selected, so no request parameters are built.
        JSONObject params = null;
        if (mDevice != null) {
            params = PosterUtil.getParamBuild2();
            try {
                params.put("cmd", "Contact.getAll");
                params.put("deviceId", mDevice.deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * 描述：绑定联系人列表到recycleView
     *
     * @param jsonData
     */
    @Override
    public void bindAdapterAndData(JsonObject jsonData) {

        mTitleLayout.showRightBtn();
        // Cleared before parsing, so a reply with no data list leaves an empty list, yet the empty
        // view is still hidden below.
        mWatchContactList.clear();
        ResList<WatchContact> watchContactResList = GsonUtil.fromJson(jsonData.toString(), new TypeToken<ResList<WatchContact>>() {
        }.getType());
        List<WatchContact> mDatas = watchContactResList.getDatas();
        // 取联系人和申请人信息

        if (mDatas != null) {
            // Non-admins see only entries whose role passes isAuth. Once the current user's own
            // entry is found, the device role is synced to it. If that role is admin, the filtered
            // list is replaced by every returned entry and the loop stops. For example, with [A
            // authorised, B applicant, me admin], the list becomes all three once "me" is reached.
            for (WatchContact item : mDatas) {
                if (RoleUtils.isAuth(item.role)) {
                    mWatchContactList.add(item);
                }
                if (mDevice != null && mDevice.userId != null && item.userId.equals(mDevice.userId)) {
                    if (!(mDevice.role != null && mDevice.role.equals(item.role))) {
                        mDevice.role = item.role;
                    }
                    if (RoleUtils.isAdmin(item.role)) {
                        mWatchContactList.clear();
                        mWatchContactList.addAll(mDatas);
                        break;
                    }
                }
            }
        }
        // The adapter receives the same list object on every refresh.
        mAdapter.setItemDataList(mWatchContactList);
        mAdapter.notifyDataSetChanged();
        mRecyclerViewContact.getEmptyView().setVisibility(View.GONE);
        mRecyclerViewContact.getRecyclerView().setVisibility(View.VISIBLE);
        if (mWatchContactList.size() > 0 && mDevice != null) {
            // Saves the contactId of the last entry as this device's stored max id and clears the
            // device's new-contact flag.
            UserProfileSPUtils.saveString(SPKEY_CONTACT_MAXID + mDevice.deviceId + "maxId", mWatchContactList.get(mWatchContactList.size() - 1).contactId);
            if (DeviceManager.curDevice != null)
                DeviceManager.curDevice.mHasNewContact = false;
        }

    }

    @Override
    public void onResponseSuccess() {

    }

    @Override
    public void acceptApplySucceed(WatchContact watchContact) {
        if (watchContact != null) {
            // Changes the role on the given object and redraws; nothing is reloaded from the
            // server.
            watchContact.role = RoleUtils.getAuthorizedUserRole();
            mAdapter.setItemDataList(mWatchContactList);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void rejectApplySucceed(WatchContact watchContact) {
        // Removal relies on WatchContact equality; if nothing matches, the list is unchanged but
        // still redrawn.
        mWatchContactList.remove(watchContact);
        mAdapter.setItemDataList(mWatchContactList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errMsg) {
        // Any load error empties the list and swaps the list for the empty view.
        mWatchContactList.clear();
        mAdapter.setItemDataList(mWatchContactList);
        mRecyclerViewContact.getEmptyView().setVisibility(View.VISIBLE);
        mRecyclerViewContact.getRecyclerView().setVisibility(View.GONE);
    }

    @Override
    public void acceptApplyFailure(WatchContact watchContact) {

    }

    @Override
    public void rejectApplyFailure(WatchContact watchContact) {

    }

    @Override
    public void onResponseError() {
        mWatchContactList.clear();
        mAdapter.setItemDataList(mWatchContactList);
        mRecyclerViewContact.getEmptyView().setVisibility(View.VISIBLE);
        mRecyclerViewContact.getRecyclerView().setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result codes reload the list; any other result, such as a cancel, leaves it as is.
        if (RESULT_OK == resultCode) {
            mRecyclerListHelper.onRefresh();
        }
        if (RESULT_CODE_CHANGE_TO_ADMIN == resultCode) {
            mRecyclerListHelper.onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        mIsDestroy = true;
    }

    @Override
    public void onItemClick(final int position) {
        // Rows of view type 1 only offer rejection here; acceptance goes through acceptApply
        // instead.
        if (mAdapter.getItemViewType(position) == 1) {
            // The entry is taken when the dialog is shown, so a reload while it is open does not
            // change whom it rejects.
            final WatchContact watchContact = mWatchContactList.get(position);
            DialogHelper.showRejectApplyDialog(context, new DialogHelper.OnChooseListener() {
                @Override
                public void onChooseConfirm() {
                    if (mDevice != null) {
                        mPresenter.dealApply(mDevice.deviceId, watchContact, false);
                    }
                }

                @Override
                public void onChooseCancel() {

                }
            });
        } else {
            if (mDevice == null) {
                ToastUtil.shortToast(R.string.please_select_device);
            } else {
                WatchContact watchContact = mWatchContactList.get(position);
                // A non-admin may edit only their own entry; an admin may edit any entry.
                if (!RoleUtils.isAdmin(mDevice.role) && !watchContact.userId.equals(UserManager.getUserId())) {
                    ToastUtil.shortToast(R.string.modify_contact_no_admin_hint);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ContactManagerActivity.class);
                    intent.putExtra(ContactManagerActivity.EXTRA_KEY_CURRENT_TYPE, ContactManagerActivity.CONTACT_MANAGER_TYPE_CHANGE_INFO);
                    intent.putExtra("contact", mWatchContactList.get(position));
                    // The whole current list is sent along with the chosen contact.
                    intent.putExtra("contactList", mWatchContactList);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        }
    }


    public String getDeviceName() {
        // Returns an empty string when no device is selected.
        return mDevice != null ? mDevice.deviceNickName : "";
    }


    /**
     * Does nothing unless both the contact and a selected device are present.
     */
    public void acceptApply(WatchContact watchContact) {
        if (watchContact != null && mDevice != null) {
            mPresenter.dealApply(mDevice.deviceId, watchContact, true);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // The menu opens only for admins; the null-device case passes this test only to show the
        // toast.
        if (mDevice == null || RoleUtils.isAdmin(mDevice.role)) {
            if (mDevice == null) {
                ToastUtil.shortToast(R.string.please_select_device);
            } else if (mWatchContactList != null && mWatchContactList.size() > position) {
                final WatchContact watchContact = mWatchContactList.get(position);
                DialogHelper.showStickContactDialog(this, watchContact.userId.equals(UserManager.getUserId()), mWatchContactList.get(position).nickName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works on a copy: every equal entry is removed and the contact is put
                        // first, then the new order is sent. The screen changes only when
                        // updateContactSucceed returns the list.
                        List<WatchContact> watchContacts = new ArrayList<>(mWatchContactList);
                        while (watchContacts.contains(watchContact)) {
                            watchContacts.remove(watchContact);
                        }
                        watchContacts.add(0, watchContact);
                        mContactManagerPresenter.updateContact(mDevice.deviceId, watchContacts);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the loading dialog shown here is dismissed by
                        // changeToAdminSucceed or changeToAdminFailure.
                        DialogHelper.showContactHintDialog(WatchContactActivity.this, String.format(ResUtil.getString(R.string.change_to_admin_hint), watchContact.nickName), new DialogHelper.OnChooseListener() {
                            @Override
                            public void onChooseConfirm() {
                                if (mDevice == null) {
                                    ToastUtil.shortToast(R.string.please_select_device);
                                } else {
                                    mContactManagerPresenter.changeToAdmin(mDevice.deviceId, watchContact);
                                    showLoadingDialog();
                                }
                            }

                            @Override
                            public void onChooseCancel() {

                            }
                        }, true, true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting yourself as a non-admin shows the self-delete hint. Deleting
                        // yourself as admin shows the admin hint. An admin deleting someone else
                        // sees a hint with that contact's name. The final toast branch is reached
                        // only if mDevice.role changed after the menu opened.
                        if (UserManager.getUserId().equals(watchContact.userId) && !RoleUtils.isAdmin(mDevice.role)) {
                            showDeleteContactDialog(ResUtil.getString(R.string.delete_self_hint), watchContact);
                        } else if (UserManager.getUserId().equals(watchContact.userId) && RoleUtils.isAdmin(mDevice.role)) {
                            showDeleteContactDialog(ResUtil.getString(R.string.delete_admin_hint), watchContact);
                        } else if (RoleUtils.isAdmin(mDevice.role)) {
                            showDeleteContactDialog(String.format(ResUtil.getString(R.string.delete_contact_hint), watchContact.nickName), watchContact);
                        } else {
                            ToastUtil.shortToast(R.string.modify_contact_no_admin_hint);
                        }
                    }
                });
            }
        }
    }

    /**
     * On confirm, the delete request is sent and a loading dialog shown; deleteSucceed or
     * deleteFailure closes it, except when you delete yourself and the screen finishes instead.
     */
    public void showDeleteContactDialog(String content, final WatchContact watchContact) {
        DialogHelper.showContactHintDialog(this, content, new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                if (watchContact != null) {
                    mContactManagerPresenter.delete(mDevice.deviceId, watchContact);
                    showLoadingDialog();
                }
            }

            @Override
            public void onChooseCancel() {

            }
        }, true, true);
    }

    @Override
    public void changeToAdminSucceed(WatchContact watchContact) {
        if (!mIsDestroy) {
            // Every current admin is demoted locally, the chosen contact promoted, and the current
            // user's device role lowered. This keeps one admin on screen without a reload.
            for (WatchContact item : mWatchContactList) {
                if (RoleUtils.isAdmin(item.role)) {
                    item.role = RoleUtils.getAuthorizedUserRole();
                }
            }
            watchContact.role = RoleUtils.getAdminRole();
            mDevice.role = RoleUtils.getAuthorizedUserRole();
            mAdapter.setItemDataList(mWatchContactList);
            mAdapter.notifyDataSetChanged();
            dismissDialog();
        }
    }

    @Override
    public void changeToAdminFailure(WatchContact watchContact) {
        if (!mIsDestroy) {
            dismissDialog();
        }
    }

    @Override
    public void addContactSucceed() {

    }


    @Override
    public void addContactFailure(boolean success) {

    }

    @Override
    public void deleteSucceed(WatchContact watchContact) {
        if (!mIsDestroy) {
            // Deleting your own entry removes the device locally and returns to the main screen
            // instead of updating the list.
            if (UserManager.getUserId().equals(watchContact.userId)) {
                if (mDevice != null) {
                    DeviceManager.delDevice(mDevice);
                }
                startActivity(MainActivity.class);
                finish();
            } else {
                mWatchContactList.remove(watchContact);
                mAdapter.setItemDataList(mWatchContactList);
                mAdapter.notifyDataSetChanged();
                dismissDialog();
            }
        }
    }

    @Override
    public void deleteFailure(WatchContact watchContact) {
        if (!mIsDestroy) {
            dismissDialog();
        }
    }

    @Override
    public void modifyContactInfoSucceed(String sign) {

    }

    @Override
    public void modifyContactInfoFailure() {

    }

    @Override
    public void updateContactFailure() {

    }

    @Override
    public void updateContactSucceed(List<WatchContact> watchContacts) {
        // Replaces the list with the order the server confirmed.
        mWatchContactList.clear();
        mWatchContactList.addAll(watchContacts);
        mAdapter.setItemDataList(mWatchContactList);
        mAdapter.notifyDataSetChanged();
    }


    public void onEventMainThread(NewContactEvent newContactEvent) {
        // Reloads only for events about this device that carry a non-empty message.
        if (mDevice != null && newContactEvent.getDeviceId().equals(mDevice.deviceId) && !TextUtils.isEmpty(newContactEvent.getMessage())) {
            mRecyclerListHelper.onRefresh();
        }

    }

}

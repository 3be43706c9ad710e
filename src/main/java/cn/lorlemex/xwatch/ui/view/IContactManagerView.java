/*
 * Callbacks a contact-management screen implements to hear back from the code doing the work.
 * Dialog methods show a blocking or cancellable loading dialog and dismiss it. Refreshing the
 * list, adding, deleting, promoting to admin and editing a contact each have a success and a
 * failure callback. Delete and admin results carry the affected WatchContact, and a failed add
 * says whether the person is already a friend.
 */
package cn.lorlemex.xwatch.ui.view;

import cn.lorlemex.xwatch.model.WatchContact;

import java.util.List;

public interface IContactManagerView {
    /**
     * 显示加载进度条
     * */
    void showLoadingDialog();
    /**
     * 显示可取消的数据加载进度条
     * */
    void showFinishableDialog();
    /**
     * 取消进度条
     * */
    void dismissDialog();
    /**
     * 数据更新成功
     * @param watchContacts 更新后的数据
     * */
    void updateContactSucceed(List<WatchContact> watchContacts);
    /**
     * 数据更新失败
     * */
    void updateContactFailure();
    /**
     * 添加亲友成功
     * */
    void addContactSucceed();
    /**
     * 添加亲友失败
     * @param isFriend 是否已为好友
     * */
    void addContactFailure(boolean isFriend);
    /**
     * 删除亲友成功
     * */
    void deleteSucceed(WatchContact contact);
    /**
     * 删除亲友失败
     * */
    void deleteFailure(WatchContact contact);
    /**
     * 设为管理员成功
     * */
    void changeToAdminSucceed(WatchContact contact);
    /**
     * 设为管理员失败
     * */
    void changeToAdminFailure(WatchContact contact);
    /**
     * 修改亲友昵称成功
     * @param headImageUrl 更新后的头像地址
     * */
    void modifyContactInfoSucceed(String headImageUrl);
    /**
     * 修改亲友昵称失败
     * */
    void modifyContactInfoFailure();
}

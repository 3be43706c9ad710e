/*
 * Watch address-book entry whose equality and hash use only contactId, so two entries with the
 * same contactId match in lists and sets even if their names or phones differ.
 */
package cn.lorlemex.xwatch.model;

/**
 * 手表通讯录里的一项：App 用户（userId 非空）或只是电话本联系人（userId 为 ""）。
 */
public class WatchContact extends BaseData {

    public String contactId;

    public String userId;

    public String nickName;

    public String phone;

    public String role;

    public String headImageId;

    public String headImageUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WatchContact)) return false;
        WatchContact that = (WatchContact) o;
        // Two entries with null contactId are equal; hashCode returns 0 for both, keeping the two
        // methods consistent.
        return contactId != null ? contactId.equals(that.contactId) : that.contactId == null;
    }

    @Override
    public int hashCode() {
        return contactId != null ? contactId.hashCode() : 0;
    }
}

/*
 * Tests role strings against the three role codes, and hands out the codes for requests that set a
 * role.
 */
package cn.lorlemex.xwatch.util;

/**
 * 用户在设备上的角色: "A" 管理员, "U" 已授权用户, "N" 未授权(申请中)用户
 */
public class RoleUtils {

    private static final String ROLE_ADMIN = "A";
    private static final String ROLE_AUTHORIZED_USER = "U";
    private static final String ROLE_UNAUTHORIZED_USER = "N";

    public static boolean isAdmin(String role) {
        // Comparing from the constant makes a null role false instead of throwing.
        return ROLE_ADMIN.equals(role);
    }

    /**
     * 已授权: 管理员或已授权用户
     */
    public static boolean isAuth(String role) {
        // "N", null and unknown codes all count as not authorized.
        return isAdmin(role) || isAuthorizedUser(role);
    }

    /**
     * 已授权的普通用户(不含管理员)
     */
    public static boolean isAuthorizedUser(String role) {
        return ROLE_AUTHORIZED_USER.equals(role);
    }

    public static boolean isUnauthorizedUser(String role) {
        return ROLE_UNAUTHORIZED_USER.equals(role);
    }

    public static String getAdminRole() {
        return ROLE_ADMIN;
    }

    public static String getAuthorizedUserRole() {
        return ROLE_AUTHORIZED_USER;
    }
}

/*
 * Password-change request with getters only: the target user ids and the original, new and
 * repeated passwords as plain text; the test sends a single id.
 */
package com.lc.ibps.register.vo;

public class ChangePasswdVo {
    private String[] userIds;
    private String primitivePassword;
    private String newPassword;
    private String repeatPassword;

    public String[] getUserIds() {
        return userIds;
    }

    public String getPrimitivePassword() {
        return primitivePassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getRepeatPassword() {
        return repeatPassword;
    }
}

/*
 * Registration form and row: mobile, password and code must be non-blank whenever validation runs
 * with the Create or Update group, and BeanPropertyRowMapper fills id, mobile and passWd from id,
 * mobile and pass_wd.
 */
package com.lc.ibps.register.persistence.entity;

import com.lc.ibps.base.framework.constraint.ValidationGroup;

import javax.validation.constraints.NotBlank;

public class RegDataPo {
    private String id;
    @NotBlank(groups = {ValidationGroup.Create.class, ValidationGroup.Update.class})
    private String mobile;
    @NotBlank(groups = {ValidationGroup.Create.class, ValidationGroup.Update.class})
    private String passWd;
    // 验证码, not stored.
    @NotBlank(groups = {ValidationGroup.Create.class, ValidationGroup.Update.class})
    private String validCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassWd() {
        return passWd;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }

    public String getValidCode() {
        return validCode;
    }
}

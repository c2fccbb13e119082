/*
 * Marker interfaces naming validation groups, used as the groups of RegDataPo's @NotBlank checks.
 */
package com.lc.ibps.base.framework.constraint;

public interface ValidationGroup {

    interface Create {
    }

    interface Update {
    }
}

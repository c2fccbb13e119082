/*
 * isBlank is true for null, empty or whitespace-only strings, e.g. "  ".
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

public class StringUtil {

    public static boolean isBlank(String str) {
        return !StringUtils.hasText(str);
    }
}

/*
 * Returns the message of the innermost cause, or of e itself when it has no cause; that message
 * may be null.
 */
package com.lc.ibps.base.core.util;

import org.springframework.core.NestedExceptionUtils;

public class ExceptionUtil {

    public static String analysisCause(Throwable e) {
        return NestedExceptionUtils.getMostSpecificCause(e).getMessage();
    }
}

/*
 * Builds a numeric code of the given length, one SecureRandom digit from 0 to 9 per position, so
 * leading zeros occur (length 6 may give "047213") and a length of 0 or less gives "".
 */
package com.lc.ibps.base.web.util;

import java.security.SecureRandom;

public class CaptchaUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateNum(int length) {
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < length; i++) {
            num.append(RANDOM.nextInt(10));
        }
        return num.toString();
    }
}

/*
 * Hashes text to the 64-character lowercase hex SHA-256 of its UTF-8 bytes.
 */
package com.lc.ibps.base.core.encrypt;

import org.apache.commons.codec.digest.DigestUtils;

public class EncryptUtil {

    public static String encryptSha256(String plain) {
        return DigestUtils.sha256Hex(plain);
    }
}

/*
 * Encrypts text with AES/ECB/PKCS5Padding under one fixed built-in key and returns Base64 text. A
 * new Cipher is made per call, so the shared instance holds no cipher state between calls.
 */
package com.seldaria.jmdata.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密，密文以Base64文本返回
 */
public class AESencryptUtil {
    private static final String DEFAULT_KEY = "JMDataDefaultKey"; // 16字节，AES-128;
    private static final AESencryptUtil defaultInstance = new AESencryptUtil(DEFAULT_KEY);

    private final SecretKeySpec keySpec;

    private AESencryptUtil(String key) {
        // The key bytes come from the platform default charset, and AES accepts only 16-, 24- or
        // 32-byte keys.
        keySpec = new SecretKeySpec(key.getBytes(), "AES");
    }

    public static AESencryptUtil getDefaultInstance() {
        return defaultInstance;
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // Text is encoded as UTF-8 and padded to 16-byte blocks. For example, 20 bytes of text
        // give 32 cipher bytes and 44 Base64 characters.
        return Base64.encode(cipher.doFinal(text.getBytes("UTF-8")));
    }
}

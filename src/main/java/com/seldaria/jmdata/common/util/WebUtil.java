/*
 * Signs request parameter lists and computes short digests. The encrypt and encryptSHA256
 * overloads fill in a default key pair and signature name, then sort the caller's list by name in
 * place. They join it as name=value& text with the key pair last, hash that text and append the
 * signature as a new pair. productSign instead joins raw values in call order and keeps part of an
 * MD5 hex string. ResultCallback is a callback shape declared here and not used elsewhere in this
 * file.
 */
package com.seldaria.jmdata.common.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebUtil {

    public static void encrypt(List<NameValuePair> paireList) {
        encrypt(paireList, new BasicNameValuePair("key", "SIGN_SECRET_PLACEHOLDER"));
    }

    public static void encrypt(List<NameValuePair> paireList, NameValuePair signKey) {
        encrypt(paireList, signKey, "sign");
    }

    /**
     * 按参数名排序拼接参数并追加密钥，取MD5大写作为签名加入参数列表
     *
     * @param signName  签名参数的名字
     */
    public static void encrypt(List<NameValuePair> paireList, NameValuePair signKey, String signName) {
        // A null list or key makes the call a no-op, so no signature pair is added.
        if (paireList == null || signKey == null) {
            return;
        }

        // The sort uses String.compareTo, which is case-sensitive, so "Zip" sorts before "app".
        // Collections.sort is stable, so pairs with equal names keep their order. The list must be
        // mutable because it is sorted in place.
        Collections.sort(paireList, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        Iterator<NameValuePair> paires = paireList.iterator();

        StringBuilder paramString = new StringBuilder();

        // For pairs b=2 and a=1 with key k=s, the text is "a=1&b=2&k=s". The key pair goes into
        // the text but is never added to the list. Signing the same list twice would include the
        // earlier sign pair in the new text.
        while (paires.hasNext()) {
            NameValuePair paire = paires.next();
            paramString.append(paire.getName());
            paramString.append("=");
            paramString.append(paire.getValue());
            paramString.append("&");
        }
        paramString.append(signKey.getName());
        paramString.append("=");
        paramString.append(signKey.getValue());

        // The MD5Util result is uppercased and then appended under signName, so it becomes the
        // last element of the list.
        String sign = MD5Util.getMD5String(paramString.toString()).toUpperCase();
        paireList.add(new BasicNameValuePair(signName, sign));
    }

    public static void encryptSHA256(List<NameValuePair> paireList) {
        encryptSHA256(paireList, new BasicNameValuePair("secret", "SIGN_SECRET_PLACEHOLDER"));
    }

    public static void encryptSHA256(List<NameValuePair> paireList, NameValuePair signKey) {
        encryptSHA256(paireList, signKey, "sign");
    }

    public static void encryptSHA256(List<NameValuePair> paireList, NameValuePair signKey, String signName) {
        if (paireList == null || signKey == null) {
            return;
        }

        Collections.sort(paireList, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        Iterator<NameValuePair> paires = paireList.iterator();

        StringBuilder paramString = new StringBuilder();

        while (paires.hasNext()) {
            NameValuePair paire = paires.next();
            paramString.append(paire.getName());
            paramString.append("=");
            paramString.append(paire.getValue());
            paramString.append("&");
        }
        paramString.append(signKey.getName());
        paramString.append("=");
        paramString.append(signKey.getValue());

        // bytesToHex emits uppercase hex, so toLowerCase turns the SHA-256 signature into 64
        // lowercase hex characters.
        String sign = tryHashStringSha256(paramString.toString()).toLowerCase();
        LogUtil.d("SHA256_after:" + sign);
        paireList.add(new BasicNameValuePair(signName, sign));
    }


    private static String tryHashStringSha256(String input) {
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("SHA-256");
            mDigest.reset();
            // The input is encoded as UTF-8 before hashing. If an exception is caught, the method
            // returns null.
            mDigest.update(input.getBytes("UTF-8"));
            return bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String bytesToHex(byte[] data) {
        String HEXES = "0123456789ABCDEF";
        char[] HEX_ARRAY = HEXES.toCharArray();

        // Each byte becomes two characters, high nibble first. For byte 0xA7 (stored as -89), v =
        // 167, giving 'A' then '7'. The & 0xFF stops sign extension, without which v >>> 4 would
        // index far outside the table.
        char[] hexChars = new char[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            int v = data[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }


    public interface ResultCallback {
        void onSucceed(String result);

        void onError(String errCode, int resultCode, String errMsg);
    }


    /**
     * 按传入参数的顺序拼接参数值（跳过null和"null"），
     * 取拼接结果MD5之后的[8,24)个字符作为签名
     */
    public static String productSign(String... values) {
        StringBuilder joinedValues = new StringBuilder();
        // Null values and any case of "null" are skipped, so ("a", null, "NULL", "b") joins to
        // "ab". No separator is added, so ("ab", "c") and ("a", "bc") produce the same sign.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && !"null".equalsIgnoreCase(values[i])) {
                joinedValues.append(values[i]);
            }
        }
        // The MD5 hex string has 32 characters, and substring(8, 24) keeps the middle 16, which
        // are lowercase because they come from hexChar.
        return getMD5String(joinedValues.toString()).substring(8, 24);
    }

    private static String getMD5String(String plainText) {
        // 获得MD5摘要算法的 MessageDigest 对象
        MessageDigest messageDigest = getMessageDigest();
        // 使用指定的字节更新摘要
        messageDigest.update(plainText.getBytes(StandardCharsets.UTF_8));
        // 完成哈希计算，获得密文
        byte[] bytes = messageDigest.digest();
        // 以上的messageDigest.digest()方法被调用后,此MessageDigest对象被重新设置成其初始状态。
        return toHexString(bytes);
    }


    private static MessageDigest getMessageDigest() {
        MessageDigest messageDigest = null;
        try {
            // A new MessageDigest is created on each call, so concurrent productSign calls share
            // no digest state.
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

        }
        return messageDigest;

    }


    /**
     * A lowercase table, unlike bytesToHex, which uses uppercase.
     */
    private static char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHexString(byte[] buf) {
        // The builder is presized to two characters per byte, which is the exact output length.
        StringBuilder builder = new StringBuilder(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            builder.append(hexChar[(buf[i] & 0xf0) >>> 4]);
            builder.append(hexChar[buf[i] & 0x0f]);
        }
        return builder.toString();
    }


}

/*
 * Builds request signatures. getSign sorts the parameters by key, joins them as key=value& with
 * URL-decoded values, appends a secret suffix, and returns the uppercase hex MD5 of that string.
 * sortParams produces the string and getMD5 hashes it. md5 and getRandomStr are standalone helpers
 * for lowercase digests and random alphanumeric strings. All state is static, and the random
 * source is one shared SecureRandom.
 */
package com.ke51.market.net.http.utils;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignMaker {
    private static final String NEW_KEY = "key=SIGN_KEY_PLACEHOLDER";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getSign(HashMap<String,String> map) {
        return getSign(map, NEW_KEY);
    }

    /**
     * 计算请求参数的sign
     * @param params
     */
    public static String getSign(HashMap<String,String> params,String secret_key){
        //1.先生成一个List对象并将params的所有键值放入该集合
        List<Map.Entry<String, String>> param = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        //2.接下来将该集合进行排序
        Collections.sort(param, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> firstMapEntry,
                               Map.Entry<String, String> lastMapEntry) {
                return (firstMapEntry.getKey()).compareTo(lastMapEntry.getKey());
            }
        });
        // The sort above only orders this logged key list; sortParams sorts its own copy again for
        // the signed string. A null key makes the comparator throw a NullPointerException there,
        // outside any catch.
        String temp = "";
        //3.遍历param,拼接成日志用的字符串（只记参数名，值里有密码、token）
        for (int i = 0; i < param.size(); i++) {
            Map.Entry<String, String> item = param.get(i);
            temp +=item.getKey()+ " & ";
        }
        // After logging the key names, the method signs: {b=2, a=1} with secret key=K gives
        // a=1&b=2&key=K, whose MD5 is returned as 32 uppercase hex characters.
        Log.i("请求参数--------",temp);
        //这里调用getMD5的方法
        return getMD5(sortParams(params, true,secret_key),false,true);
    }

    /**
     * 随机生成字符串的方法
     *
     * @param count 生成的字符串的长度
     * @return 返回生成字符串
     */

    public static String getRandomStr(int count) {
        StringBuffer sb = new StringBuffer();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < count; i++) {
            // The alphabet has 62 characters, so randomInt(61) draws from 0..61 and every
            // character can be picked; a count of zero or less returns an empty string.
            char ch = str.charAt(randomInt(str.length() - 1));
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 调用SecureRandom生成随机量的方法
     *
     * @param max 随机数最大值
     * @return 返回一个>=0的随机数（整型）
     */
    private static int randomInt(int max) {
        // nextInt excludes its bound, so adding one makes max itself reachable.
        return RANDOM.nextInt(max + 1);
    }

    /**
     * 计算字符串的MD5值
     *
     * @param original 原始字符串
     * @return 返回小写十六进制的MD5字符串，失败时返回null
     */
    public static String md5(String original) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            // Uses the platform default charset; a null input throws inside the try, and any
            // exception makes the method return null.
            mdTemp.update(original.getBytes());
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is sign-extended to int, but masking after the unsigned shift keeps
                // only the high nibble, so 0xFF (-1) becomes "ff".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];//向右移4位
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 使用MD5算法生成签名，并且处理
     *
     * @param encrypt          签名原始参数
     * @param isMiddle16       是否只截取中间16位（第8到24位）
     * @param isUpperCaseSign  是否把字符串转化为大写的，根据情况与后台进行交互
     * @return 返回签名字符串
     */
    public static String getMD5(String encrypt, boolean isMiddle16, boolean isUpperCaseSign) {
        String result = null;
        try {
            StringBuffer hexString = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(encrypt.getBytes());
            for (byte b : hash) {
                int i = (b & 0xFF);
                // Pads single-digit values: byte 0x0A gives i = 10 and appends "0" then "a";
                // without the pad the string would be shorter than 32 characters.
                if (i < 0x10) {
                    hexString.append(0);
                }
                hexString.append(Integer.toHexString(i));
            }

            result = hexString.toString();
            // An MD5 hex string is always 32 characters, so this keeps characters 8 through 23,
            // sixteen in all.
            if (isMiddle16 && !TextUtils.isEmpty(result) && result.length() > 24) {
                result = result.substring(8, 24);
            }
            if (isUpperCaseSign && !TextUtils.isEmpty(result)) {
                result = result.toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            // Only a missing MD5 algorithm lands here, leaving result null; a null encrypt string
            // throws a NullPointerException straight to the caller.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将参数进行排序操作，最后在后面拼接密钥
     *
     * @param params    map形式的请求参数
     * @param urlEncode 是否对参数值进行URL解码，编码采用“UTF-8”编码
     * @return 返回排序完成之后的字符串拼接
     */
    public static String sortParams(Map<String, String> params, boolean urlEncode,String secret_key) {
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> obj1, Map.Entry<String, String> obj2) {
                    return obj1.getKey().compareTo(obj2.getKey());
                }
            });
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, String> entry = list.get(i);
                // Entries with an empty key are skipped, so they never reach the signed string.
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                String value = entry.getValue();
                if (urlEncode) {
                    // When the flag is true the value is URL-decoded before joining, so "a%20b"
                    // and "a+b" both sign as "a b".
                    value = URLDecoder.decode(value, "UTF-8");
                }
                //拼接字符串的方法
                sb.append(entry.getKey() + "=" + value + "&");
            }
            // The secret goes last with no separator of its own; the trailing & of the final pair
            // joins it, as in a=1&key=K. With an empty map the string is just the secret.
            sb.append(secret_key);
            return sb.toString();
        } catch (Exception e) {
            // A null value or a malformed % sequence ends up here and is rethrown carrying only
            // the message, without the original cause.
            throw new RuntimeException(e.getMessage());
        }
    }
}

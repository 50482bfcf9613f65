/*
 * Builds a signed payment QR code URL for a finished order, together with the Base64, DES and MD5
 * helpers it relies on. genQrCodeUrl sums the order's payment amounts and picks a payment method
 * code. It formats the pay time as a base-64 number and joins the fields with '|' into a log
 * string. It then DES-encrypts that string with a key derived from the private key, and places the
 * upper-case 16-character MD5 of the ciphertext first in the URL's field list. The singleton holds
 * the public and private keys used for every URL.
 */
package com.ke51.market.util;

import android.text.TextUtils;

import com.ke51.market.bean.Order;
import com.ke51.market.bean.PayMethod;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MallCooUtil {

    private static final MallCooUtil ourInstance = new MallCooUtil();

    /**
     * Standard Base64 alphabet used by encode. ARRAY_64 below replaces the last two symbols with
     * '-' and '_' and is used for the base-64 number conversions.
     */
    private static final char[] LEGAL_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    private static final char[] ARRAY_64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
            .toCharArray();

    private String PUBLIC_KEY = "YOUR_MALLCOO_PUBLIC_KEY";
    private String PRIVATE_KEY = "YOUR_MALLCOO_PRIVATE_KEY";

    /**
     * NoPadding means the input must already be a multiple of 8 bytes, which padding() ensures
     * before encryption.
     */
    private static final String DES_MODE = "DES/ECB/NoPadding";

    private MallCooUtil() {
    }

    public static MallCooUtil get() {
        return ourInstance;
    }

    /**
     * Base64-encodes each group of three bytes into four characters, then handles the tail: two
     * leftover bytes give three characters and '=', one leftover byte gives two characters and
     * '=='. An 8-byte DES block therefore becomes two full groups plus a two-byte tail, 12
     * characters in all.
     */
    private static String encode(byte[] data) {
        int start = 0;
        int len = data.length;
        StringBuffer buf = new StringBuffer(data.length * 3 / 2);
        int end = len - 3;
        int i = start;
        int n = 0;
        while (i <= end) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 0x0ff) << 8)
                    | (((int) data[i + 2]) & 0x0ff);

            buf.append(LEGAL_CHARS[(d >> 18) & 63]);
            buf.append(LEGAL_CHARS[(d >> 12) & 63]);
            buf.append(LEGAL_CHARS[(d >> 6) & 63]);
            buf.append(LEGAL_CHARS[d & 63]);
            i += 3;
            if (n++ >= 14) {
                n = 0;
            }
        }
        if (i == start + len - 2) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 255) << 8);
            buf.append(LEGAL_CHARS[(d >> 18) & 63]);
            buf.append(LEGAL_CHARS[(d >> 12) & 63]);
            buf.append(LEGAL_CHARS[(d >> 6) & 63]);
            buf.append("=");
        } else if (i == start + len - 1) {
            int d = (((int) data[i]) & 0x0ff) << 16;
            buf.append(LEGAL_CHARS[(d >> 18) & 63]);
            buf.append(LEGAL_CHARS[(d >> 12) & 63]);
            buf.append("==");
        }
        return buf.toString();

    }

    /**
     * Zero-fills up to the next multiple of 8: 13 bytes become 16, while 16 bytes stay as they
     * are.
     */
    private static byte[] padding(String paddingData) {
        byte[] data = paddingData.getBytes();
        if (data.length % 8 != 0) {
            byte[] p = new byte[data.length + 8 - (data.length % 8)];
            System.arraycopy(data, 0, p, 0, data.length);
            data = p;
        }
        return data;
    }

    /**
     * DES needs an 8-byte key. Longer strings keep their first 8 characters and shorter ones are
     * right-padded with '0', so "abc" becomes "abc00000".
     */
    private static byte[] getKey(String key) {
        if (key.length() > 8) {
            key = key.substring(0, 8);
        } else if (key.length() != 8) {
            int len = key.length();
            String a = "";
            for (int i = 0; i < 8 - len; i++) {
                a = a + "0";
            }
            key = key + a;
        }
        return key.getBytes();
    }

    public static String desEncrypt(String data, String key) throws Exception {

        SecretKeySpec deskey = new SecretKeySpec(getKey(key), "DES");
        Cipher c = Cipher.getInstance(DES_MODE);
        c.init(Cipher.ENCRYPT_MODE, deskey);
        byte[] d = padding(data);

        return encode(c.doFinal(d));
    }

    public static String desDecrypt(String data, String key)
            throws Exception {
        SecretKeySpec deskey = new SecretKeySpec(getKey(key), "DES");
        Cipher c = Cipher.getInstance(DES_MODE);
        c.init(Cipher.DECRYPT_MODE, deskey);
        byte[] b = c.doFinal(data.getBytes());
        return new String(b);
    }

    /**
     * Type 32 returns the full hex digest and type 16 returns characters 8 to 23 of it. Any other
     * type leaves the result empty, as does a missing algorithm.
     */
    private static String MD5(String s, int type) {
        String result = "";
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            md.update(s.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negative values are shifted into 0..255 before hex
                // formatting, and values below 16 get a leading zero.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            if (type == 32) {
                result = buf.toString();
            } else if (type == 16) {
                result = buf.toString().substring(8, 24);

            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5EncryptTo32(String s) {
        return MD5(s, 32).toUpperCase();
    }

    public static String md5EncryptTo16(String s) {
        return MD5(s, 16).toUpperCase();
    }

    /**
     * Writes the number in base 64 using ARRAY_64 digits, most significant first. For example, 100
     * is 1*64 + 36, which gives "Bk". Zero or negative input skips the loop and returns an empty
     * string.
     */
    public static String long10ToStr64(long number) {
        Stack<Character> stack = new Stack<>();
        StringBuilder stringBuilder = new StringBuilder(0);
        long Div = number;
        while (Div >= 1) {
            stack.add(ARRAY_64[new Double(Div % 64).intValue()]);
            Div = Div / 64;
        }
        while (!stack.isEmpty()) {
            stringBuilder.append(stack.pop());

        }
        return stringBuilder.toString();
    }

    /**
     * Inverse of long10ToStr64: reads digits from the right with weights 1, 64, 4096 and so on, so
     * "Bk" gives 36 + 1*64 = 100. A character outside ARRAY_64 contributes -1 times its weight.
     */
    public static double Str64ToLong10(String str64) {
        double sum = 0L;
        long offset = 1;
        for (int i = 0; i < str64.length(); i++) {
            sum = sum + decodeChar(str64.charAt(str64.length() - i - 1)) * offset;
            offset = offset * 64;
        }
        return sum;
    }

    private static int decodeChar(Character sChar) {
        for (int i = 0; i < ARRAY_64.length; i++) {
            if (sChar == ARRAY_64[i]) {
                return i;
            }
        }
        return -1;
    }


    public String genQrCodeUrl(Order order) {
        String public_key = PUBLIC_KEY;
        String sign_key = PRIVATE_KEY;
        // Converting 0 yields an empty string, so the key branch below takes the 32-character
        // digest of the private key.
        String gzipId = long10ToStr64(0);

        float orderTotalPrice = 0;
        // Method defaults to 1. Each entry of the payment type whose name contains one of three
        // given names sets it to 2, 3 or 4, so the last matching entry wins; other entries leave
        // the previous value.
        int method = 1;
        for (PayMethod item : order.paymethod_list) {
            orderTotalPrice += item.price;
            if (item.type.equals("支付")) {
                if (item.name.contains("支付宝"))
                    method = 2;
                else if (item.name.contains("微信"))
                    method = 3;
                else if (item.name.contains("银行卡"))
                    method = 4;
            }
        }
        float payMoney = DecimalUtil.trim(orderTotalPrice);
        // Pay time is formatted as yyyyMMddHHmmss and parsed as a number, then shortened to base
        // 64 for the URL. The signed log keeps the 14-digit form.
        String payTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.finish_time_millis));
        long l = Long.parseLong(payTime);
        String payTime2 = long10ToStr64(l);
        String orderNo = order.getNo();
        String shopId = ShopInfoUtils.get().getMallcooShopId();
        String orderNote = TextUtils.isEmpty(order.remark) ? "" : order.remark;
        String payTradeNo = "";
        // This signed field list differs from the URL's: it has no leading signature, it puts 0
        // where the URL has the base-64 id, and it uses the decimal pay time.
        String payLog = String.format("?z=%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
                , public_key
                , 0L
                , ""
                , payMoney
                , payTime
                , orderNo
                , shopId
                , orderNote
                , payTradeNo
                , method
        );

        String key = "";
        // desEncrypt keeps only the first 8 characters of whichever upper-case hex key is chosen
        // here.
        if (TextUtils.isEmpty(gzipId)) {
            key = md5EncryptTo32(sign_key);
        } else {
            key = md5EncryptTo16(sign_key) + md5EncryptTo16(gzipId);
        }
        String desStr = "";
        try {
            // If encryption fails, desStr stays empty and the URL is still built with an empty
            // first field.
            desStr = md5EncryptTo16(desEncrypt(payLog, key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String qrString = String.format("https://m.mallcoo.cn/a/p/2/?z=%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
                , desStr
                , public_key
                , gzipId
                , ""
                , payMoney
                , payTime2
                , orderNo
                , shopId
                , orderNote
                , payTradeNo
                , method
        );

        return qrString;
    }

}

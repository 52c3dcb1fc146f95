/*
 * Derives a short, repeatable ID from an input and a salt by hashing them with SHA-256 and writing
 * the hash in base 34 over CHARSET.
 */
package com.global.base.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShortIDUtil {
    // 字符集：数字 + 大写字母（排除易混淆字符 0, O）
    private static final String CHARSET = "123456789ABCDEFGHIJKLMNPQRSTUVWXYZ";
    private static final int RADIX = CHARSET.length(); // 基数为34

    /**
     * 生成指定长度的短ID
     *
     * @param input  唯一标识输入。
     * @param outLen 范围6-16
     * @param salt   用来增强长短id质量
     * @return 短id
     */
    public static String genId(String input, int outLen, String salt) {
        try {
            if (salt == null) {
                salt = "";
            }
            // Lengths are clamped, so 3 becomes 6 and 20 becomes 16; a null salt counts as empty,
            // while a null input hashes as the text null.
            if (outLen < 6) {
                outLen = 6;
            } else if (outLen > 16) {
                outLen = 16;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((input + salt).getBytes(StandardCharsets.UTF_8));

            // 将哈希转换为正整数
            BigInteger bigInt = new BigInteger(1, hash);

            // 转换为自定义进制
            StringBuilder baseString = new StringBuilder();
            // Each remainder is prepended, so the string ends up most significant digit first; a
            // 256-bit hash gives up to 51 digits before the cut.
            while (bigInt.compareTo(BigInteger.ZERO) > 0) {
                BigInteger[] divAndRem = bigInt.divideAndRemainder(BigInteger.valueOf(RADIX));
                bigInt = divAndRem[0];
                baseString.insert(0, CHARSET.charAt(divAndRem[1].intValue()));
            }

            // 确保长度不足时补全
            while (baseString.length() < outLen) {
                // Padding with the first CHARSET character matters only when the hash has many
                // leading zero digits.
                baseString.insert(0, CHARSET.charAt(0));
            }

            // 截取所需长度
            return baseString.substring(0, outLen);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}

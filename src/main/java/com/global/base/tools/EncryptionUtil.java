/*
 * Provides DES and triple-DES encryption to Base64 text, both in ECB mode with PKCS5 padding, plus
 * hex digests by algorithm name. buildDesKey turns the key string into a key object. encodeDes and
 * decodeDes then look up the transformation in msMapDES2Mode by flag and run the cipher. Every
 * failure, from a missing key to bad input or a wrong key, is caught and printed; the DES methods
 * then return an empty string, while getHash returns null.
 */
package com.global.base.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptionUtil {

    private static final String DES_FLAG = "DES";
    private static final String DES3_FLAG = "DESede";

    /**
     * Maps each flag to its full transformation; filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> msMapDES2Mode = new HashMap<String, String>();

    static {
        msMapDES2Mode.put(DES_FLAG, (DES_FLAG + "/ECB/PKCS5Padding"));
        msMapDES2Mode.put(DES3_FLAG, (DES3_FLAG + "/ECB/PKCS5Padding"));
    }

    /*
     * DES密钥的长度是64位，每个字节的最低位是奇偶校验位，真正起作用的只有56位。
     * 3DES密钥取24字节，不足时后面补0，超出时截断。
     * 密钥为空时抛出异常，加密、解密失败。
     */
    private static SecretKey buildDesKey(String keyStr, String modeFlag) throws Exception {
        // The caller catches this exception and returns an empty string.
        if (null == keyStr || keyStr.isEmpty()) {
            throw new IllegalArgumentException("missing key");
        }
        if (DES3_FLAG.equals(modeFlag) ) {
            // Triple DES takes 24 key bytes in the platform default charset: a shorter key is
            // zero-filled, e.g. a 10-byte key leaves bytes 10 to 23 at 0, and a longer key is cut
            // at 24.
            byte[] key = new byte[24];    /*声明一个24字节的数组，默认里面都是0*/
            byte[] temp = keyStr.getBytes();    /*将字符串转成字节数组*/

            if (key.length > temp.length) {
                /*如果temp不够24字节，则拷贝temp数组整个长度的内容到key数组中*/
                System.arraycopy(temp, 0, key, 0, temp.length);
            } else {
                /*如果temp大于24字节，则拷贝temp数组24个长度的内容到key数组中*/
                System.arraycopy(temp, 0, key, 0, key.length);
            }

            return new SecretKeySpec(key, modeFlag);
        } else {
            // 构建密钥规则
            DESKeySpec keySpec = new DESKeySpec(keyStr.getBytes());
            // DESKeySpec reads the first 8 key bytes and throws when there are fewer, so a short
            // DES key fails and a longer one is truncated.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(modeFlag);
            return keyFactory.generateSecret(keySpec);
        }
    }

    private static String encodeDes(String key, String srcStr, String modeFlag) {

        try {
            // The plaintext here and the result in decodeDes use the platform default charset, so
            // for non-ASCII text both ends need the same one.
            byte[] srcByte = srcStr.getBytes();
            SecretKey desKey = buildDesKey(key, modeFlag);
            // 加密
            Cipher c1 = Cipher.getInstance(msMapDES2Mode.get(modeFlag));
            if (DES3_FLAG.equals(modeFlag)) {
                c1.init(Cipher.ENCRYPT_MODE, desKey);
            } else {
                // ECB takes no IV, so the SecureRandom only serves as the cipher's randomness
                // source and does not change the output.
                c1.init(Cipher.ENCRYPT_MODE, desKey, new SecureRandom());
            }

            byte[] cipherByte = c1.doFinal(srcByte);
            return Base64.encodeBase64String(cipherByte);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return "";
    }

    private static String decodeDes(String key, String desStr, String modeFlag) {
        try {
            // Decoded bytes that do not form whole 8-byte blocks with valid padding make doFinal
            // throw, which yields an empty string.
            byte[] desByte = Base64.decodeBase64(desStr);

            SecretKey desKey = buildDesKey(key, modeFlag);

            // 解密
            Cipher c1 = Cipher.getInstance(msMapDES2Mode.get(modeFlag));
            if (DES3_FLAG.equals(modeFlag)) {
                c1.init(Cipher.DECRYPT_MODE, desKey);
            } else {
                c1.init(Cipher.DECRYPT_MODE, desKey, new SecureRandom());
            }

            byte[] cipherByte = c1.doFinal(desByte);
            return new String(cipherByte);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return "";
    }

    /**
     * MD5 SHA1 公用函数
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Accepts any MessageDigest algorithm name; the text is hashed as UTF-8 and each byte becomes
     * two upper-case hex digits, so MD5 gives 32 characters.
     */
    public static String getHash(String source, String hashType) {
        try {
            MessageDigest md = MessageDigest.getInstance(hashType);
            byte[] bytes = md.digest(source.getBytes("utf-8"));
            StringBuilder ret = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // The mask undoes sign extension: byte 0xA3 (-93) shifted right is negative, but &
                // 0x0f leaves 0xA, giving "A3".
                ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
                ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
            }
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String MD5Hash(String source) {
        return getHash(source, "MD5");
    }

    public static String SHAHash(String source) {
        return getHash(source, "SHA");
    }

    public static String SHA1Hash(String source) {
        return getHash(source, "SHA1");
    }

    /**
     * 说明：3DES加密
     *
     * @param key    密钥
     * @param srcStr 原文
     * @return base64 编码的密文，失败时为空串
     */
    public static String Encode3Des(String key, String srcStr) {
        // The 3DES and DES entry points differ only in the flag, which selects both how the key is
        // built and which transformation is used.
        return encodeDes(key, srcStr, DES3_FLAG);
    }

    /**
     * 说明：DES加密
     *
     * @param key    密钥
     * @param srcStr 原文
     * @return base64 编码的密文，失败时为空串
     */
    public static String EncodeDes(String key, String srcStr) {
        return encodeDes(key, srcStr, DES_FLAG);
    }

    /**
     * 说明：3DES解密
     *
     * @param key    密钥
     * @param desStr base64 编码的密文
     * @return 原文，失败时为空串
     */
    public static String Decode3Des(String key, String desStr) {
        return decodeDes(key, desStr, DES3_FLAG);
    }

    /**
     * 说明：DES解密
     *
     * @param key    密钥
     * @param desStr base64 编码的密文
     * @return 原文，失败时为空串
     */
    public static String DecodeDes(String key, String desStr) {
        return decodeDes(key, desStr, DES_FLAG);
    }

}

/*
 * Encrypts and decrypts strings with AES under a chosen mode and padding, producing and reading
 * Base64 text. The public methods choose the IV from the key: a key of exactly 16 characters is
 * also used as the IV. For any other key, encryption draws a random 16-character upper-case IV and
 * prepends its bytes to the ciphertext, and decryption reads the IV back from the first 16 decoded
 * bytes. Both private routines catch every exception, print it and return null, so ZeroPadding, a
 * bad key length or malformed input all yield null rather than an exception.
 */
package com.global.base.tools;

import java.nio.charset.Charset;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 类描述：AES 加解密工具类
 * AES 分组加密，密钥一般需要16位（AES-128）、24位（AES-192）、32位（AES-256）
 * <p>
 * 模式：
 * ECB：电子密码本
 * CBC：密文分组链接
 * CFB：密文反馈
 * CTR：计数器
 * OFB：输出反馈
 * <p>
 * 填充：
 * PKCS7Padding：通过BouncyCastle的jar包使用。
 * NoPadding：不填充，加密内容的长度必须为块大小（16字节）的整数倍，此处用空格补齐。
 * ZeroPadding：不支持。
 */
public class AESUtil {
    /**
     * The name becomes the mode part of the transformation string, e.g. CBC gives "AES/CBC/...".
     */
    public enum Mode {
        CBC(0, "CBC"),
        ECB(1, "ECB"),
        CFB(2, "CFB"),
        CTR(3, "CTR"),
        OFB(4, "OFB");

        private String name;
        private int index;

        Mode(int index, String name) {
            this.name = name;
            this.index = index;
        }

        public int toIntValue() {
            return this.index;
        }

        public String toStrValue() {
            return this.name;
        }
    }

    /**
     * The name becomes the padding part of the transformation; ZERO_PADDING is rejected by both
     * routines before any cipher is created.
     */
    public enum Padding {
        NO_PADDING(0, "NoPadding"),
        ZERO_PADDING(1, "ZeroPadding"),
        PKCS5_PADDING(2, "PKCS5Padding"),
        PKCS7_PADDING(3, "PKCS7Padding"),
        ISO10126Padding(4, "ISO10126Padding");

        private String name;
        private int index;

        Padding(int index, String name) {
            this.name = name;
            this.index = index;
        }

        public int toIntValue() {
            return this.index;
        }

        public String toStrValue() {
            return this.name;
        }
    }

    private static final Charset CHARSET_U8 = Charset.forName("UTF-8");
    private static final String CHARSET_U8_STR = "UTF-8";

    //Private method
    //AES 加密实现
    private static String encrypt(Mode aesMode, Padding padding, String secretKey, String ivKey, String content) {

        // E.g. CBC with PKCS5_PADDING builds "AES/CBC/PKCS5Padding".
        String encryptMode = "AES/" + aesMode.toStrValue() + "/" + padding.toStrValue();
        String encryptContent = null;

        try {
            switch (padding) {
                case NO_PADDING:
                    //采用原始数据用空格补齐的方法
                    int len = content.getBytes(CHARSET_U8_STR).length;// 得到字节长度
                    // NoPadding needs whole 16-byte blocks, so the text is extended with spaces: a
                    // 20-byte UTF-8 string has m = 4 and gets 12 spaces, reaching 32 bytes;
                    // decryption does not strip them.
                    int m = len % 16;
                    if (m != 0) {
                        for (int i = 0; i < (16 - m); i++) {
                            content += " ";
                        }
                    }
                    break;
                case ZERO_PADDING:
                    throw new IllegalArgumentException("Not Support:" + Padding.ZERO_PADDING.toStrValue());

                case PKCS7_PADDING:/*需要外部导入*/
                    // PKCS7Padding comes from the BouncyCastle provider, so it is registered
                    // before Cipher.getInstance; adding a provider that is already installed
                    // leaves the provider list unchanged.
                    Security.addProvider(new BouncyCastleProvider());
                    break;
                default:
                    break;
            }

            // The key's UTF-8 bytes are used as is, so their count must be 16, 24 or 32, or init
            // fails and null is returned.
            SecretKeySpec keyspec = new SecretKeySpec(secretKey.getBytes(CHARSET_U8), "AES");// 密钥
            //指定加密类型，加密模式，填充方式
            Cipher cipher = Cipher.getInstance(encryptMode);// 创建密码器
            //ECB 以外的模式下需要一个向量iv
            switch (aesMode) {
                case ECB:
                    //ECB 电子密码本模式 不需要提供向量
                    cipher.init(Cipher.ENCRYPT_MODE, keyspec);// 初始化
                    break;
                case CFB:
                case OFB:
                case CBC:
                default:
                    // CTR also takes this branch, and ivKey's UTF-8 bytes become the IV.
                    IvParameterSpec iv = new IvParameterSpec(ivKey.getBytes(CHARSET_U8));
                    cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
                    break;
            }

            byte[] byte_encode = content.getBytes(CHARSET_U8_STR);
            byte_encode = cipher.doFinal(byte_encode);
            // 随机向量放在密文前面，解密时从密文中取出
            if (aesMode != Mode.ECB && !ivKey.equals(secretKey)) {
                byte_encode = ArrayUtils.addAll(ivKey.getBytes(CHARSET_U8), byte_encode);
            }

            //此处使用BASE64做转码。
            encryptContent = new String(Base64.encodeBase64(byte_encode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptContent;
    }

    //AES 解密实现
    private static String decrypt(Mode aesMode, Padding padding, String secretKey, String ivKey, String content) {
        String encryptMode = "AES/" + aesMode.toStrValue() + "/" + padding.toStrValue();
        String decryptContent = null;

        try {
            switch (padding) {
                case NO_PADDING:
                    //采用原始数据用空格补齐的方法
                    int len = content.getBytes(CHARSET_U8_STR).length;// 得到字节长度
                    int m = len % 16;
                    if (m != 0) {
                        for (int i = 0; i < (16 - m); i++) {
                            content += " ";
                        }
                    }
                    break;
                case ZERO_PADDING:
                    throw new IllegalArgumentException("Not Support:" + Padding.ZERO_PADDING.toStrValue());
                case PKCS7_PADDING:/*需要外部导入*/
                    Security.addProvider(new BouncyCastleProvider());
                    break;
                default:
                    break;
            }

            //将加密并编码后的内容解码成字节数组
            byte[] byte_content = Base64.decodeBase64(content);

            SecretKeySpec keyspec = new SecretKeySpec(secretKey.getBytes(CHARSET_U8), "AES");// 密钥
            //指定加密类型，加密模式，填充方式
            Cipher cipher = Cipher.getInstance(encryptMode);// 创建密码器
            //ECB 以外的模式下需要一个向量iv
            switch (aesMode) {
                case ECB:
                    //ECB 电子密码本模式 不需要提供向量
                    cipher.init(Cipher.DECRYPT_MODE, keyspec);// 初始化
                    break;
                case CFB:
                case OFB:
                case CBC:
                default:
                    // A null ivKey (key not 16 characters) takes the IV from decoded bytes 0 to
                    // 15, matching the prefix written by encrypt.
                    IvParameterSpec iv = (null == ivKey) ? new IvParameterSpec(byte_content, 0, 16)
                            : new IvParameterSpec(ivKey.getBytes(CHARSET_U8));
                    cipher.init(Cipher.DECRYPT_MODE, keyspec, iv);
                    break;
            }

            if (aesMode != Mode.ECB && null == ivKey) {
                // Drops the 16 IV bytes so only the ciphertext reaches doFinal.
                byte_content = ArrayUtils.subarray(byte_content, 16, byte_content.length);
            }
            byte_content = cipher.doFinal(byte_content);

            decryptContent = new String(byte_content, CHARSET_U8_STR);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptContent;
    }

    //Public method
    /**
     * 说明：按不同模式、填充方式加密内容。
     * 参数：aesMode 加密模式，padding 填充模式，key 秘钥，content 加密内容串
     * 返回：加密后，base64 转码后的内容串
     */
    public static String AESEncrypt(Mode aesMode, Padding padding, String key, String content) {
        // 密钥为16字节时用密钥作向量，否则使用随机向量，随机向量放在密文前面
        String encrypt_ivKey = (StringUtils.length(key) != 16 ? RandomUtil.getRandomStr(16).toUpperCase() : key);

        // Each call with a non-16-character key gets a fresh IV, so the same input encrypts to
        // different text each time.
        return encrypt(aesMode, padding, key, encrypt_ivKey, content);
    }

    /**
     * 说明：按不同模式、填充方式解密内容。
     * 参数：aesMode 加密模式，padding 填充模式，key 秘钥，content base64 编码的加密内容串
     * 返回：解密后的内容串
     */
    public static String AESDecrypt(Mode aesMode, Padding padding, String key, String content) {
        // 密钥为16字节时用密钥作向量，否则向量取自密文的前16字节
        String decrypt_ivKey = (StringUtils.length(key) != 16 ? null : key);

        // Must mirror AESEncrypt's IV choice for the same key, or the IV and the data offset will
        // not match.
        return decrypt(aesMode, padding, key, decrypt_ivKey, content);
    }
}

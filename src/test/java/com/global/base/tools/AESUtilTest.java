/*
 * Round-trip tests for AESUtil over modes, paddings and key lengths of 16, 24 and 32 bytes. Each
 * case encrypts, checks that the cipher text differs from the input, decrypts, and compares the
 * result with the input. ZERO_PADDING makes both directions return null.
 */
package com.global.base.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.global.base.tools.AESUtil.Mode;
import com.global.base.tools.AESUtil.Padding;

import org.junit.jupiter.api.Test;

class AESUtilTest {
    /**
     * 16 ASCII characters give a 16-byte key. Adding "01234567" makes it 24 bytes, and doubling it
     * makes 32.
     */
    private static final String KEY16 = "0123456789abcdef";

    /**
     * Asserts that encryption changed the text, then returns the decryption so the caller can
     * compare it with the original.
     */
    private static String roundTrip(Mode mode, Padding padding, String key, String text) {
        String cipher = AESUtil.AESEncrypt(mode, padding, key, text);
        assertNotEquals(text, cipher);
        return AESUtil.AESDecrypt(mode, padding, key, cipher);
    }

    @Test
    void encryptThenDecryptGivesTheTextBack() {
        assertEquals("hello AES", roundTrip(Mode.CBC, Padding.PKCS5_PADDING, KEY16, "hello AES"));
    }

    @Test
    void ecbTakes16_24And32ByteKeys() {
        assertEquals("ecb text", roundTrip(Mode.ECB, Padding.PKCS5_PADDING, KEY16, "ecb text"));
        assertEquals("ecb text", roundTrip(Mode.ECB, Padding.PKCS5_PADDING, KEY16 + "01234567", "ecb text"));
        assertEquals("ecb text", roundTrip(Mode.ECB, Padding.PKCS5_PADDING, KEY16 + KEY16, "ecb text"));
    }

    @Test
    void feedbackModesWithA16ByteKey() {
        assertEquals("cfb text", roundTrip(Mode.CFB, Padding.PKCS5_PADDING, KEY16, "cfb text"));
        assertEquals("ofb text", roundTrip(Mode.OFB, Padding.PKCS5_PADDING, KEY16, "ofb text"));
    }

    @Test
    void modesWithAnIvTake24And32ByteKeys() {
        assertEquals("cbc text", roundTrip(Mode.CBC, Padding.PKCS5_PADDING, KEY16 + "01234567", "cbc text"));
        assertEquals("ofb text", roundTrip(Mode.OFB, Padding.PKCS5_PADDING, KEY16 + KEY16, "ofb text"));
    }

    @Test
    void paddings() {
        assertEquals("pkcs7 text", roundTrip(Mode.CBC, Padding.PKCS7_PADDING, KEY16, "pkcs7 text"));
        // NoPadding fills the text up to a block with spaces
        assertEquals("hello" + " ".repeat(11), roundTrip(Mode.ECB, Padding.NO_PADDING, KEY16, "hello"));
        // With ZERO_PADDING, both encrypt and decrypt give null instead of a result.
        assertNull(AESUtil.AESEncrypt(Mode.ECB, Padding.ZERO_PADDING, KEY16, "hello"));
        assertNull(AESUtil.AESDecrypt(Mode.ECB, Padding.ZERO_PADDING, KEY16, "aGVsbG8="));
    }
}

/*
 * Tests EncryptionUtil: DES and 3DES round trips; an empty string when the key is empty or null or
 * when the input is not cipher text; and upper-case hex MD5 and SHA-1 digests of "abc".
 */
package com.global.base.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class EncryptionUtilTest {

    @Test
    void desAndTripleDesRoundTrips() {
        // The key has 8 characters, the length of a DES key.
        String des = EncryptionUtil.EncodeDes("k3y-8byt", "hello DES");
        assertNotEquals("", des);
        assertEquals("hello DES", EncryptionUtil.DecodeDes("k3y-8byt", des));
        // The 3DES key is 17 characters, longer than the DES key.
        String des3 = EncryptionUtil.Encode3Des("a-longer-3des-key", "hello 3DES");
        assertEquals("hello 3DES", EncryptionUtil.Decode3Des("a-longer-3des-key", des3));
    }

    @Test
    void emptyOrNullKeyFails() {
        assertEquals("", EncryptionUtil.EncodeDes("", "plain"));
        assertEquals("", EncryptionUtil.Encode3Des(null, "plain"));
        // Decrypting with an empty key gives "" even for valid cipher text made with a real key.
        assertEquals("", EncryptionUtil.Decode3Des("", EncryptionUtil.Encode3Des("12345678", "plain")));
    }

    @Test
    void hashesOfAKnownInput() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", EncryptionUtil.MD5Hash("abc"));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", EncryptionUtil.SHAHash("abc"));
        // SHAHash and SHA1Hash give the same 40-hex-digit digest, which is 160 bits.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", EncryptionUtil.SHA1Hash("abc"));
    }

    @Test
    void decodingTextThatIsNoCipherGivesEmpty() {
        assertEquals("", EncryptionUtil.DecodeDes("k3y-8byt", "not a cipher"));
        assertEquals("", EncryptionUtil.Decode3Des("k3y-8byt", "not a cipher"));
    }
}

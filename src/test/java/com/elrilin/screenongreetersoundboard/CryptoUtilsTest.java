/*
 * Checks that CryptoUtils.decrypt recovers the plaintext of a cipher text, delimiter and IV answer
 * under the key CoreWrapper derives from the free list's identifier. It also checks that decrypt
 * returns null when the input has no delimiter text or when a key from another source is used.
 */
package com.elrilin.screenongreetersoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    /** "{}" encrypted with the free list's native key and the IV 0, 1, ... 15. */
    private static final String ANSWER = "UH3r3KLWRdZvpcXkVQN2QA==-7641203539446175131AAECAwQFBgcICQoLDA0ODw==";

    @Test
    public void decryptGivesNullForABadAnswer() {
        String key = new CoreWrapper().generateNativeKey("-7641203191553824155");
        assertEquals("{}", CryptoUtils.decrypt(key, ANSWER));
        assertNull(CryptoUtils.decrypt(key, "bm8gZGVsaW1pdGVy"));
        assertNull(CryptoUtils.decrypt(new CoreWrapper().generateNativeKey("other"), ANSWER));
    }
}

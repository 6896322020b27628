package com.elrilin.screenongreetersoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tipsserver.TipsServer;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void decryptGivesNullForABadAnswer() throws Exception {
        String key = new CoreWrapper().generateNativeKey("-7641203191553824155");
        String answer = TipsServer.encrypt(key, "{}");
        assertEquals("{}", CryptoUtils.decrypt(key, answer));
        assertNull(CryptoUtils.decrypt(key, "bm8gZGVsaW1pdGVy"));
        assertNull(CryptoUtils.decrypt(new CoreWrapper().generateNativeKey("other"), answer));
    }
}

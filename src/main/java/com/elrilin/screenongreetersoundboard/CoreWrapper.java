/*
 * Loads a native library at class load and exposes a native key lookup by identifier.
 */
package com.elrilin.screenongreetersoundboard;

import app.text.ObfuscatedStrings;

public class CoreWrapper {

    static {
        System.loadLibrary(ObfuscatedStrings.decodeString(-7641201194394031515L));
    }

    public native String generateNativeKey(String identifier);
}

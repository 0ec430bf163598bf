/*
 * Returns the config text unchanged to any caller that expects it decrypted.
 */
package com.dralelix.util;

public class AESHelp {

    /**
     * Hands the text back as it is: the hardcoded config's decoding is not part of this build.
     */
    public static String decrypt(String text) {
        return text;
    }
}

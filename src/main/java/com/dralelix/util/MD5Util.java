/*
 * Computes MD5 digests as 32-character lower-case hex. Both the text and the file variant share
 * one digest factory and one hex formatter. The file form streams the file in 8 KB chunks, so
 * large files are never held in memory whole.
 */
package com.dralelix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * @return the lower-case hex MD5 of the UTF-8 text, 32 characters
     */
    public static String md5(String text) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5(File file) throws IOException {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop. With a non-empty buffer it
            // never returns 0.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            // Every Java platform must provide MD5, so this failure is not expected in practice.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] hash) {
        // Signum 1 reads the bytes as unsigned. %032x pads back the leading zeros that BigInteger
        // drops: a hash starting with byte 0x0f gives "0f…", not "f…".
        return String.format("%032x", new BigInteger(1, hash));
    }
}

/*
 * Computes MD5 digests as lowercase hex, either of a string's UTF-8 bytes or of a file's contents
 * compared against an expected digest.
 */
package cn.m4399.operate.support.security;

import cn.m4399.operate.support.persist.SdkIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Sign {

    public static String md5(String text) {
        MessageDigest digest = newMd5();
        return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return true when the file at path exists and its md5 is md5, in any case.
     */
    public static boolean equalMd5(String path, String md5) {
        File file = new File(path);
        // A null expected digest, a missing path or a directory all give false without any
        // reading.
        if (md5 == null || !file.isFile()) {
            return false;
        }
        MessageDigest digest = newMd5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Streams the file in 8 KB chunks, so a large file is never held in memory whole.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return md5.equalsIgnoreCase(hex(digest.digest()));
        } catch (Exception e) {
            return false;
        } finally {
            SdkIO.close(in);
        }
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // Java platforms are required to provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it: byte -1
            // becomes "ff" and 5 becomes "05", giving 32 characters for a 16-byte digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

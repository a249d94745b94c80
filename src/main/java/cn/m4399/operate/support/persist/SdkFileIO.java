/*
 * File path helpers: joining path parts, and creating a file or folder only when it is missing.
 */
package cn.m4399.operate.support.persist;

import java.io.File;
import java.io.IOException;

public class SdkFileIO {

    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Adds a separator only between parts and only when the text so far does not end with
            // one: join("a", "b") and join("a/", "b") both give a/b on a system whose separator is
            // a slash.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
                sb.append(File.separatorChar);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Creates the file, and its parent folders, when it does not exist yet.
     */
    public static boolean touchIfNeed(String path) {
        File file = new File(path);
        mkdirsIfNeed(file.getParent());
        try {
            // True when the file already existed or was just created; an IO error gives false
            // rather than throwing.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean mkdirsIfNeed(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }
}

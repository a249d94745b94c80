package cn.m4399.operate.support.persist;

import java.io.Closeable;

public class SdkIO {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Nothing more to do with a stream that fails to close.
        }
    }
}

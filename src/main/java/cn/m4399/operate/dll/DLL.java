package cn.m4399.operate.dll;

import android.content.Context;
import android.util.Log;

import cn.m4399.operate.support.AlProgress;
import cn.m4399.operate.support.network.Http;

/**
 * The entry of the implementation loading: External when a platform server is set, Internal when
 * the assets hold a descriptor, else Builtin.
 */
public final class DLL {
    public static final Logger log = new Logger("operate.dll");

    public static void load(Context context, AlProgress<DLLImplApk> progress) {
        LoadStrategy strategy;
        if (Http.url(DllSource.DESCRIPTOR_PATH) != null) {
            strategy = LoadStrategy.External;
        } else if (DllAssets.readDescriptor(context) != null) {
            strategy = LoadStrategy.Internal;
        } else {
            strategy = LoadStrategy.Builtin;
        }
        log.v("load implementation by {0}", strategy);
        strategy.load(context, progress);
    }

    /**
     * Writes "{0}", "{1}", ... of a message with the arguments; a Throwable argument also logs
     * its stack trace.
     */
    public static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void v(String msg, Object... args) {
            Log.v(tag, format(msg, args), throwable(args));
        }

        public void e(String msg, Object... args) {
            Log.e(tag, format(msg, args), throwable(args));
        }

        private static String format(String msg, Object... args) {
            for (int i = 0; i < args.length; i++) {
                msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
            }
            return msg;
        }

        private static Throwable throwable(Object... args) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
            return null;
        }
    }
}

/*
 * Helpers the tests share: they drive Robolectric's main looper until a condition holds, point the
 * app's platform server meta-data at a local server, write fixture files, hash bytes and reach
 * private fields by reflection. Reflection and interrupt failures come back as an AssertionError.
 */
package testing;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: the main looper, the platform server setting, files and private fields.
 */
public final class Env {

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The real-time sleep gives background threads, such as the server's, time to
                // progress between idles; the final assert checks once more, so a condition met
                // right at the deadline still passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The application meta-data, as the package manager hands it out. */
    public static ApplicationInfo appInfo() {
        // The package manager's own info is returned, so a meta-data value put here is seen by
        // later lookups of the app's meta-data.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
    }

    /** Serves root and points the app's platform server setting at it. */
    public static PlatformServer serve(File root) throws IOException {
        // Port 0 lets the system pick a free port; url() reports the port actually bound.
        PlatformServer server = new PlatformServer(root, 0);
        appInfo().metaData.putString("m4399_ope_server", server.url());
        return server;
    }

    public static File folder() throws IOException {
        return Files.createTempDirectory("env").toFile();
    }

    public static File write(File root, String path, byte[] data) throws IOException {
        File file = new File(root, path);
        // Creates any missing parent folders, so a path such as a/b.txt works; an existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    public static File write(File root, String path, String text) throws IOException {
        return write(root, path, text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Writes two lowercase hex digits per byte, with a negative byte taken as unsigned: -1
            // gives ff and 10 gives 0a, for 32 characters in all.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            return (T) declared(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        // Looks only at the owner's exact class, so a field declared in a superclass is not found
        // and ends in an AssertionError.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

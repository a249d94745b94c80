/*
 * Exercises how AdGame.init picks the implementation that DLLImplApk.singleton() then reports. A
 * descriptor served over HTTP gives strategy External, a descriptor with an apk inside the host
 * activity's assets gives Internal, and anything missing or failing gives Builtin. Each test
 * builds a fresh AssetsActivity, idles the main looper until the init callback sets finished, then
 * checks strategy, versionCode, implObject and the copy written under DllImplLoader.getDllDir().
 * setUp clears the static asset path and the server meta-data, and tearDown stops any server a
 * test started, so one test's server or assets do not carry into the next.
 */
package cn.m4399.operate.dll;

import android.app.Activity;
import android.content.res.AssetManager;

import cn.m4399.operate.AdGame;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.main.QuitGame;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import platform.PlatformServer;
import testing.Env;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    /**
     * JSON template with two %s slots that String.format fills in order, artMd5 first and url
     * second; versionCode 660 and workspace v660 are what the External and Internal tests expect
     * back as versionCode and as the v660 subfolder.
     */
    private static final String DESCRIPTOR = "{\"sdkName\":\"operate\",\"versionName\":\"3.17.0\",\"versionCode\":660,"
            + "\"implApkName\":\"impl.apk\",\"implPkg\":\"cn.m4399.operate.main\",\"implClass\":\"QuitGame\","
            + "\"workspace\":\"v660\",\"artMd5\":\"%s\",\"url\":\"%s\"}";

    /**
     * A zip holding one entry of 4000 zero bytes, so it is a readable archive; its exact bytes and
     * its md5 are what the tests compare against the downloaded or extracted copy.
     */
    private final byte[] apk = zip("assets/impl.txt", new byte[4000]);
    /**
     * Set by serveDescriptor or by the test that serves a descriptor itself, so that tearDown can
     * stop it; stays null when a test serves nothing.
     */
    private PlatformServer server;
    /**
     * Set to true by the AdGame.init callback; init() resets it first and idles until it turns
     * true.
     */
    private boolean finished;

    /** The game's activity whose assets may hold an embedded implementation. */
    public static class AssetsActivity extends Activity {
        /**
         * Static because Robolectric creates the activity itself; a test sets it to a host apk
         * path before init(), and setUp clears it.
         */
        static String assetsApk;

        @Override
        public AssetManager getAssets() {
            // With no path, the real assets are used, as in every test except the two Internal
            // ones; otherwise a new AssetManager is pointed at the zip through addAssetPath, so
            // entries under its assets/ folder read as assets, and a reflection failure fails the
            // test.
            if (assetsApk == null) {
                return super.getAssets();
            }
            try {
                AssetManager assets = AssetManager.class.newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, assetsApk);
                return assets;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() {
        AssetsActivity.assetsApk = null;
        // Overwrites the m4399_ope_server meta-data so that a value left by an earlier test is not
        // read.
        Env.appInfo().metaData.putString("m4399_ope_server", "");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static byte[] zip(String name, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The entry is written inside try-with-resources, and closing the ZipOutputStream writes
        // the archive's central directory, which is why out is read only after the try block.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    private DLLImplApk init() {
        // A new activity on every call means getAssets sees the current assetsApk; the loader
        // result is read from the singleton after each call.
        Activity activity = Robolectric.buildActivity(AssetsActivity.class).setup().get();
        finished = false;
        AdGame.init(activity, new OperateConfig.Builder(activity).setGameKey("key").build(), () -> finished = true);
        Env.idleUntil(() -> finished);
        return DLLImplApk.singleton();
    }

    /**
     * Writes the apk and a descriptor whose url is the relative name impl.apk under dll/, then
     * serves the folder; the md5 argument lets a test pass either the apk's real checksum or a
     * mismatching one.
     */
    private File serveDescriptor(String md5) throws Exception {
        File root = Env.folder();
        Env.write(root, "dll/impl.apk", apk);
        Env.write(root, "dll/descriptor.json", String.format(DESCRIPTOR, md5, "impl.apk"));
        server = Env.serve(root);
        return root;
    }

    @Test
    public void initLoadsTheBuiltinWithoutServerOrDescriptor() {
        DLLImplApk impl = init();
        // With no descriptor anywhere, the built-in QuitGame is used, and it reports its own
        // version 653, not the descriptor's 660.
        assertEquals("Builtin", impl.strategy);
        assertTrue(impl.implObject instanceof QuitGame);
        assertEquals(653, impl.versionCode);
    }

    @Test
    public void externalLoadsTheServedApk() throws Exception {
        serveDescriptor(Env.md5(apk));
        DLLImplApk impl = init();
        assertEquals("External", impl.strategy);
        assertEquals(660, impl.versionCode);
        assertTrue(impl.implObject instanceof QuitGame);
        // The download is stored under the workspace folder v660 with the implApkName, byte for
        // byte equal to what was served.
        assertArrayEquals(apk, Files.readAllBytes(new File(DllImplLoader.getDllDir(), "v660/impl.apk").toPath()));
    }

    @Test
    public void externalResumesAHalfDownloadedApk() throws Exception {
        serveDescriptor(Env.md5(apk));
        init();
        // The first init leaves a full copy, which is replaced here by only its first half, so the
        // second init finds a partial file.
        File local = new File(DllImplLoader.getDllDir(), "v660/impl.apk");
        local.delete();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(Arrays.copyOf(apk, apk.length / 2));
        }
        // A corrupt second half would fail the md5 and fall back to Builtin.
        assertEquals("External", init().strategy);
        // After the second init the local file must be the whole apk again.
        assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void wrongMd5FallsBackToBuiltin() throws Exception {
        // A well-formed but wrong md5 makes the downloaded apk fail the check, so loading falls
        // back to Builtin.
        serveDescriptor("0123456789abcdef0123456789abcdef");
        assertEquals("Builtin", init().strategy);
    }

    @Test
    public void apkWithoutContentLengthFallsBackToBuiltin() throws Exception {
        // A second server on a free loopback port answers every request with status 200, length -1
        // and no body; the descriptor keeps the correct md5, so only this response can cause the
        // fallback.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        bare.start();
        try {
            File root = Env.folder();
            // An absolute url sends the apk request to the bare server while the descriptor itself
            // comes from Env.serve.
            String apkUrl = "http://127.0.0.1:" + bare.getAddress().getPort() + "/impl.apk";
            Env.write(root, "dll/descriptor.json", String.format(DESCRIPTOR, Env.md5(apk), apkUrl));
            server = Env.serve(root);
            assertEquals("Builtin", init().strategy);
        } finally {
            // Stopped in finally because tearDown stops only server, not bare.
            bare.stop(0);
        }
    }

    @Test
    public void internalLoadsTheApkInTheAssets() throws Exception {
        File assets = Env.folder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The host apk's assets/ hold the descriptor under the name DllAssets.DESCRIPTOR plus
            // the implementation apk; no server is started, so only the embedded copy can be
            // loaded.
            zip.putNextEntry(new ZipEntry("assets/" + DllAssets.DESCRIPTOR));
            zip.write(String.format(DESCRIPTOR, Env.md5(apk), "").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("assets/impl.apk"));
            zip.write(apk);
        }
        // This zip's path becomes the asset path that AssetsActivity.getAssets loads.
        AssetsActivity.assetsApk = Env.write(assets, "host.apk", out.toByteArray()).getPath();
        DLLImplApk impl = init();
        assertEquals("Internal", impl.strategy);
        assertTrue(impl.implObject instanceof QuitGame);
        // The embedded apk is copied out to the same v660 location that the External path
        // downloads to.
        assertArrayEquals(apk, Files.readAllBytes(new File(DllImplLoader.getDllDir(), "v660/impl.apk").toPath()));
    }

    @Test
    public void internalWithoutTheApkFallsBackToBuiltin() throws Exception {
        // The assets hold only a descriptor and no impl.apk entry, so the Internal strategy has
        // nothing to load and Builtin is used.
        AssetsActivity.assetsApk = Env.write(Env.folder(), "host.apk",
                zip("assets/" + DllAssets.DESCRIPTOR, String.format(DESCRIPTOR, "", "").getBytes("UTF-8"))).getPath();
        assertEquals("Builtin", init().strategy);
    }
}

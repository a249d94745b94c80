package cn.m4399.operate.dll;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkFileIO;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DllImplLoader {
    private static final String DLL_DIR = "dll";
    private static final String JNI_LIBS_DIR = "jniLibs";

    /**
     * Get root directory of dex and jniLibs. eg: `xxx/files/dll/`.
     *
     * @return The absolute path of root directory.
     */
    static String getDllDir() {
        return AlContext.appContext().getFileStreamPath(DLL_DIR).getAbsolutePath();
    }

    /**
     * @param context    The host context to support implementation obtained from DLL.
     * @param descriptor The meta information of the implementation.
     * @return A new implement apk.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws SecurityException
     */
    public static DLLImplApk createImplApk(Context context, DllDescriptor descriptor)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, SecurityException {
        String implApkPath = descriptor.getImplApkPath();
        String workspace = descriptor.workspace;
        String dllDir = getDllDir();
        String jniDir = SdkFileIO.join(dllDir, workspace, JNI_LIBS_DIR);
        // Create jniLibs directory if not exists
        SdkFileIO.mkdirsIfNeed(jniDir);

        // Create assets and resources.
        AssetManager assetManager = AssetManager.class.newInstance();
        // Add the impl apk to the asset paths.
        Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, implApkPath);
        // Create resources instance which contains impl specific assets.
        Resources cr = context.getResources();
        Resources resources = new Resources(assetManager, cr.getDisplayMetrics(), cr.getConfiguration());

        // Mark the impl apk read-only on Android 14 and above.
        File implApk = new File(implApkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean applied = implApk.setReadOnly();
            DLL.log.v("set impl apk readonly: {0}", applied);
        }

        // Create class loader
        DexClassLoader loader = new DexClassLoader(implApkPath, SdkFileIO.join(dllDir, workspace),
                jniDir, context.getClassLoader());

        return DLLImplApk.singleton().supply(descriptor.implPkg, loader, assetManager, resources);
    }

    /**
     * Create a new instance of the implementation class.
     *
     * @param classLoader The class loader who load the implementation class.
     * @param implClass   The reflective implementation entrance class.
     * @return a new implementation object instance.
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static Object newImplObject(ClassLoader classLoader, String implClass)
            throws ClassNotFoundException, InvocationTargetException, IllegalAccessException,
            InstantiationException {
        Class<?> implClz = classLoader.loadClass(implClass);
        Constructor<?>[] ctors = implClz.getDeclaredConstructors();
        Constructor<?> ctor = ctors[0];
        ctor.setAccessible(true);
        return ctor.newInstance();
    }
}

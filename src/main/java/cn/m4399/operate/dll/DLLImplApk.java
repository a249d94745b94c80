/*
 * One shared instance records where the implementation's classes, assets and resources come from,
 * set through supply, and what was loaded, set through setImplInfo. toString puts both together
 * for logging.
 */
package cn.m4399.operate.dll;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The loaded implementation: where its classes and resources come from, and the object made
 * from it.
 */
public class DLLImplApk {
    /**
     * All strategies get this same instance, so each supply or setImplInfo call overwrites the
     * last one.
     */
    private static final DLLImplApk INSTANCE = new DLLImplApk();

    String implPkg;
    ClassLoader classLoader;
    AssetManager assetManager;
    Resources resources;

    String strategy;
    String versionName;
    int versionCode;
    String trackId;
    Object implObject;

    static DLLImplApk singleton() {
        return INSTANCE;
    }

    /**
     * The builtin implementation lives in the host itself.
     */
    DLLImplApk supply(Context context) {
        // The builtin form takes the host's own package name, class loader, assets and resources.
        return supply(context.getPackageName(), context.getClassLoader(), context.getAssets(),
                context.getResources());
    }

    DLLImplApk supply(String implPkg, ClassLoader classLoader, AssetManager assetManager, Resources resources) {
        this.implPkg = implPkg;
        this.classLoader = classLoader;
        this.assetManager = assetManager;
        this.resources = resources;
        // Returns this, so a call can supply and pass the instance on in one step.
        return this;
    }

    ClassLoader getClassLoader() {
        return classLoader;
    }

    void setImplInfo(String strategy, String versionName, int versionCode, String trackId, Object implObject) {
        this.strategy = strategy;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.trackId = trackId;
        this.implObject = implObject;
    }

    @Override
    public String toString() {
        return "DLLImplApk{strategy=" + strategy + ", version=" + versionName + "(" + versionCode + ")"
                + ", implPkg='" + implPkg + "', implObject=" + implObject + ", trackId=" + trackId + '}';
    }
}

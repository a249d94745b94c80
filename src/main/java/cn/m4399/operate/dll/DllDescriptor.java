/*
 * Holds the metadata of one implementation apk: SDK name, version, checksum and size, apk file
 * name, entry package and class, and the workspace subdirectory. It derives two values from these
 * fields, the apk's location under the dll directory and the entry class's fully qualified name.
 * createDefault fills only the name, version and entry class, describing the implementation
 * compiled into the host.
 */
package cn.m4399.operate.dll;

import cn.m4399.operate.main.QuitGame;
import cn.m4399.operate.support.persist.SdkFileIO;

/**
 * DLL descriptor is the bridge between the host sdk and the implementation apk.
 */
class DllDescriptor {
    String sdkName;
    String versionName;
    int versionCode;
    String createdAt;
    String artMd5;    // Md5 of the implementation apk.
    long artSize;

    String implApkName;
    String implPkg;
    protected String implClass;
    /**
     * Subdirectory of the dll directory that holds the apk; the loader also puts the dex output
     * and jniLibs there.
     */
    String workspace;

    String getImplApkPath() {
        return SdkFileIO.join(DllImplLoader.getDllDir(), workspace, implApkName);
    }

    String getImplClassName() {
        return implPkg + "." + implClass;
    }

    static DllDescriptor createDefault() {
        DllDescriptor descriptor = new DllDescriptor();
        descriptor.sdkName = "operate";
        descriptor.versionName = "3.16.0";
        descriptor.versionCode = 653;

        String fqn = QuitGame.class.getName();
        descriptor.implClass = "QuitGame";
        // Example: "cn.m4399.operate.main.QuitGame" gives the index of 'Q', and minus one drops
        // the dot, leaving "cn.m4399.operate.main", so getImplClassName rebuilds the original
        // class name.
        descriptor.implPkg = fqn.substring(0, fqn.lastIndexOf("QuitGame") - 1);
        return descriptor;
    }

    @Override
    public String toString() {
        // getImplApkPath goes through getDllDir, so printing a descriptor needs the application
        // context to be available.
        return "Descriptor{"
                + "sdk='" + sdkName + '\''
                + ", versionName='" + versionName + '\''
                + ", versionCode=" + versionCode
                + ", createdAt='" + createdAt + '\''
                + ", artMd5='" + artMd5 + '\''
                + ", artSize=" + artSize
                + ", implApk='" + implApkName + '\''
                + ", implPkg='" + implPkg + '\''
                + ", implClass='" + implClass + '\''
                + ", workspace='" + workspace + '\''
                + ", implApkAbsPath='" + getImplApkPath() + '\''
                + '}';
    }
}

package cn.m4399.operate.dll;

import android.content.Context;

import cn.m4399.operate.support.persist.SdkFileIO;
import cn.m4399.operate.support.persist.SdkIO;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The implementation that the sdk embeds in the assets: a descriptor and its apk.
 */
class DllAssets {
    static final String DESCRIPTOR = "m4399_ope_dll.json";

    /**
     * @return the descriptor in the assets, or null when there is none.
     */
    static DllDescriptor readDescriptor(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(DESCRIPTOR);
            return parse(new JSONObject(new String(readAll(in), "UTF-8")), new DllDescriptor());
        } catch (Exception e) {
            return null;
        } finally {
            SdkIO.close(in);
        }
    }

    /**
     * Fills a descriptor from its JSON, whose names are the descriptor's fields.
     */
    static <T extends DllDescriptor> T parse(JSONObject json, T d) {
        d.sdkName = json.optString("sdkName");
        d.versionName = json.optString("versionName");
        d.versionCode = json.optInt("versionCode");
        d.createdAt = json.optString("createdAt");
        d.artMd5 = json.optString("artMd5");
        d.artSize = json.optLong("artSize");
        d.implApkName = json.optString("implApkName");
        d.implPkg = json.optString("implPkg");
        d.implClass = json.optString("implClass");
        d.workspace = json.optString("workspace");
        return d;
    }

    /**
     * Copies the embedded apk to the workspace under the dll folder.
     *
     * @return true when the apk stands there.
     */
    static boolean extractAssets(Context context, String apkName, String workspace) {
        File dest = new File(SdkFileIO.join(DllImplLoader.getDllDir(), workspace, apkName));
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(apkName);
            SdkFileIO.mkdirsIfNeed(dest.getParent());
            // A loaded apk is read-only, so the old copy goes before the new one is written.
            if (dest.exists() && !dest.delete()) {
                return false;
            }
            out = new FileOutputStream(dest);
            out.write(readAll(in));
            return true;
        } catch (IOException e) {
            DLL.log.e("extract {0} failed: {1}", apkName, e.getMessage());
            return false;
        } finally {
            SdkIO.close(in);
            SdkIO.close(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}

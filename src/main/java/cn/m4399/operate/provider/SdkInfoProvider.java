package cn.m4399.operate.provider;

import android.app.Activity;

import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.UUID;

/**
 * What the sdk knows of this install, the game's activity and its user.
 */
public class SdkInfoProvider {
    private static final String KEY_INSTALL_ID = "key_install_id";
    private static final SdkInfoProvider sInstance = new SdkInfoProvider();

    private final User user = new User();
    private Activity activity;
    private OperateConfig config;

    public static SdkInfoProvider getInstance() {
        return sInstance;
    }

    public void setup(Activity activity, OperateConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * @return an id made once for this install and kept since.
     */
    public String id() {
        String id = SdkPreference.get(KEY_INSTALL_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SdkPreference.set(KEY_INSTALL_ID, id);
        }
        return id;
    }

    public Activity getActivity() {
        return activity;
    }

    public OperateConfig getConfig() {
        return config;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        /**
         * Empty until the platform names the user.
         */
        public String uid = "";
    }
}

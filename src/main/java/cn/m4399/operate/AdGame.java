package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.coupon.CouponManager;
import cn.m4399.operate.dll.DLL;
import cn.m4399.operate.dll.DLLImplApk;
import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlProgress;
import cn.m4399.operate.support.AlResult;

/**
 * The entry of the operate sdk.
 */
public class AdGame {

    /**
     * Loads the implementation, then checks the user's coupons; the listener hears when the
     * coupon flow has finished.
     */
    public static void init(Activity activity, OperateConfig config, final OpeInitedListener listener) {
        AlContext.setContext(activity);
        SdkInfoProvider.getInstance().setup(activity, config);
        DLL.log.v("init with {0}", config);

        DLL.load(activity, new AlProgress<DLLImplApk>() {
            @Override
            public void onFinished(AlResult<DLLImplApk> result) {
                DLL.log.v("implementation loaded: {0}", result.data());
                CouponManager.getInstance().check(listener);
            }
        });
    }
}

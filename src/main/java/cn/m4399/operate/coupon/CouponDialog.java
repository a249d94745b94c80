package cn.m4399.operate.coupon;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.EventReporter;
import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.Http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the coupon dialogs.
 */
class CouponDialog extends AbsDialog {
    private static final String TAG = "operate.coupon";
    static final String CLAIM_PATH = "coupon/claim";

    CouponDialog(Activity activity, Builder builder, CouponData.CouponInfo info) {
        super(activity, builder);
    }

    @Override
    protected void initContent() {
        // The layout draws its own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initActions() {
        setClick(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initCommonActions();
    }

    /**
     * The flow goes on through the dialogs' buttons only, not the back key or a touch outside.
     */
    protected void initCommonActions() {
        setCancelable(false);
    }

    /**
     * Paints the text of the view with a vertical gradient between two colour resources.
     */
    protected void setTextGradient(int viewId, int startColor, int endColor) {
        TextView view = (TextView) findViewById(viewId);
        if (view == null) {
            return;
        }
        view.getPaint().setShader(new LinearGradient(0, 0, 0, view.getTextSize(),
                Res.getColor(startColor), Res.getColor(endColor), Shader.TileMode.CLAMP));
        view.invalidate();
    }

    protected void report(int action, String key, String label) {
        EventReporter.report(action, key, label);
    }

    /**
     * Sends the claim of the coupon to the platform server; login asks the platform to sign the
     * user in for it.
     */
    protected void claim(CouponData.CouponInfo.Item item, String reportKey, String claimData, boolean login) {
        String url = Http.url(CLAIM_PATH);
        Log.v(TAG, "claim " + (item == null ? "" : item.id) + " " + reportKey + (url == null ? " (no server)" : ""));
        if (url == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("coupon", item == null ? "" : item.id);
        params.put("key", reportKey);
        params.put("claim_data", claimData);
        params.put("login", login ? "1" : "0");
        params.put("uid", SdkInfoProvider.getInstance().getUser().uid);
        Http.send(url, params);
    }
}

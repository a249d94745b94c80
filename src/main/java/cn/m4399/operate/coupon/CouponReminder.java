/*
 * Ends the coupon flow with the expiring-coupon dialog. After the enabled check,
 * showExpiringCoupon needs expiring coupons and no active per-user "don't remind" record in
 * SdkPreference. Every exit that shows no dialog dismisses all dialogs and calls onFlowFinished,
 * and the shown dialog does the same when it is dismissed. Ticking the checkbox makes dismiss
 * write that record and append the value 4 to the "not_reminding" field of the stored CouponData
 * JSON. ExpiringInfo supplies the titles, text and day count. ExpiringItemView hides the
 * description and draws the expiry text with a gradient.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.DialogManager;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.persist.SdkPreference;

import org.json.JSONObject;

/*
 * 到期代金卷礼包展示
 */
class CouponReminder {

    // 显示到期礼包
    static void showExpiringCoupon() {
        // 礼包服务未开启
        if (!CouponManager.getInstance().isEnabled()) {
            // A disabled service returns here without dismissAll or onFlowFinished, unlike the
            // later exits.
            return;
        }
        if (CouponManager.getInstance().getCoupons().expiringCoupons != null) {
            // 有到期礼包
            String reminder = SdkPreference.get(reminderKey(), "");
            if (!TextUtils.isEmpty(reminder)) {
                // Example with record "1000_3": at now 200000 s, 199000 < 3*86400 = 259200, so the
                // dialog is suppressed. At now 300000 s, 299000 ≥ 259200, so it shows again. A
                // record without "_" splits into one part and also suppresses. The days are
                // multiplied as a long.
                String[] parts = reminder.split("_");
                // 记录无效，或仍在用户选择的不提示天数内，则不显示
                if (parts.length <= 1
                        || ((System.currentTimeMillis() / 1000) - Long.parseLong(parts[0]))
                        < Integer.parseInt(parts[1]) * 86400L) {
                    // 不显示礼包，直接关闭
                    DialogManager.dismissAll(SdkInfoProvider.getInstance().getActivity());
                    CouponManager.getInstance().onFlowFinished();
                    return;
                }
            }
            ExpiringCouponDialog dialog =
                    new ExpiringCouponDialog(SdkInfoProvider.getInstance().getActivity(),
                            CouponManager.getInstance().getCoupons().expiringCoupons);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // dismiss所有界面
                    DialogManager.dismissAll(SdkInfoProvider.getInstance().getActivity());
                    CouponManager.getInstance().onFlowFinished();
                }
            });
            dialog.show();

        } else {
            // 不显示礼包，直接关闭
            DialogManager.dismissAll(SdkInfoProvider.getInstance().getActivity());

            CouponManager.getInstance().onFlowFinished();
        }
    }

    static String reminderKey() {
        // The key includes the current user's uid, so each account keeps its own record. A current
        // user must exist here.
        return "key_coupon_login_reminder_" + SdkInfoProvider.getInstance().getUser().uid;
    }

    private static class ExpiringCouponDialog extends CouponDialog {

        private final ExpiringInfo info;

        private ExpiringCouponDialog(Activity activity, ExpiringInfo info) {
            super(activity,
                    new AbsDialog.Builder().width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                            .layout(Res.layout("m4399_ope_coupon_expiring_dialog")), info);
            this.info = info;
        }

        @Override
        protected void initActions() {
            // Does not call super.initActions. It wires its own three controls and then calls
            // initCommonActions.
            setClick(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    report(178, info.reportKey, "");
                    // 领取并登陆
                    claim(info.coupons.size() == 0 ? null : info.coupons.get(0), info.reportKey, info.claimData, true);
                }
            });
            // Both the get and close buttons go through the overridden dismiss, so the checkbox
            // choice is saved either way.
            setClick(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    EventReporter.report(179);
                }
            });
            // 切换“不再提示”的选中状态
            setClick(Res.id("m4399_ope_id_coupon_select_container"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView checkbox =
                            (ImageView) findViewById(Res.id("m4399_ope_id_coupon_select_not_tip"));
                    // This only flips the selected state. Nothing is stored until dismiss reads
                    // it.
                    checkbox.setSelected(!checkbox.isSelected());
                }
            });

            initCommonActions();
        }

        @Override
        public void dismiss() {
            // Runs on every dismissal while the checkbox is selected. With now 200000 s and
            // notRemindingDays 3, it stores "200000_3".
            if (((ImageView) findViewById(Res.id("m4399_ope_id_coupon_select_not_tip")))
                    .isSelected()) {
                EventReporter.report(209);
                // 选中不再提示，存储当前时间和不提示天数
                String notTip = (System.currentTimeMillis() / 1000) + "_" + info.notRemindingDays;
                SdkPreference.set(reminderKey(), notTip);

                // 记录不再提示(不再提示对应的值为4)
                if (!TextUtils.isEmpty(SdkPreference.get(CouponData.preferenceKey(), ""))) {
                    try {
                        JSONObject json =
                                new JSONObject(SdkPreference.get(CouponData.preferenceKey(), null));
                        String notReminding = json.optString("not_reminding");
                        if (TextUtils.isEmpty(notReminding)) {
                            json.put("not_reminding", 4);
                        } else {
                            json.put("not_reminding", notReminding + ",4");
                        }
                        SdkPreference.set(CouponData.preferenceKey(), json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The record is written before super.dismiss, so the dismiss listener runs after it is
            // saved.
            super.dismiss();
        }

        @Override
        protected void initContent() {
            super.initContent();
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_left"), info.titleFirst);
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"), info.titleSecond);
            // The gradient targets a separate combined title id, not the two halves set above.
            setTextGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title"),
                    Res.color("m4399_ope_coupon_title_expire_start"),
                    Res.color("m4399_ope_coupon_title_expire_end"));
            // 不再提示文案
            setViewText(Res.id("m4399_ope_id_coupon_no_reminding"), info.notReminding);

            GridView listView = (GridView) findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
            AlAdapter adapter =
                    new AlAdapter<>(listView, info.coupons, ExpiringItemView.class,
                            Res.layout("m4399_ope_coupon_new_item"));
            // One coupon changes nothing. Two set a 28dp top margin on the checkbox row. Three or
            // more also cap the list height. The cast requires the row's parent to be a
            // RelativeLayout.
            if (info.coupons.size() >= 2) {
                // 代金券多于2张时限制列表最大高度
                if (info.coupons.size() > 2) {
                    ((CouponExpandedLayout) findViewById(
                            Res.id("m4399_ope_coupon_expiring_el"))).setMaxHeight(
                            Res.dimen("m4399_ope_coupon_expiring_max_height"));
                }
                // 调整“不再提示”区域的上边距
                LinearLayout checkbox = (LinearLayout) findViewById(
                        Res.id("m4399_ope_id_coupon_select_container"));
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) checkbox.getLayoutParams();
                lp.setMargins(0, Res.dip2px(28), 0, 0);
                checkbox.setLayoutParams(lp);
            }
            listView.setAdapter(adapter);

            // The report passes an empty third argument, where the new-coupon dialogs pass a
            // label. The markShown value here is 4.
            report(177, info.reportKey, "");

            CouponManager.getInstance().markShown(4);
        }
    }

    private static class ExpiringItemView extends CouponItemView {
        private RelativeLayout quotaBg;
        private RelativeLayout itemRight;
        private TextView desc;
        private TextView expireDesc;

        @Override
        protected void bindItem(int position, CouponData.CouponInfo.Item item) {
            super.bindItem(position, item);
            // There are no null checks because every item uses m4399_ope_coupon_new_item, which
            // must contain these views.
            quotaBg.setBackground(
                    Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_expiring_content_bg_left")));
            itemRight.setBackground(Res.getDrawable(
                    Res.drawable("m4399_ope_coupon_layer_expiring_content_bg_right")));
            // 隐藏代金券描述
            desc.setVisibility(View.GONE);
            expireDesc.setText(item.expireDesc);
            applyGradient(expireDesc);
        }

        @Override
        protected void initView(View convertView) {
            super.initView(convertView);
            quotaBg = (RelativeLayout) convertView.findViewById(Res.id("m4399_ope_id_ll_coupon_quota_bg"));
            itemRight = (RelativeLayout) convertView.findViewById(
                    Res.id("m4399_ope_coupon_new_item_right"));
            desc = (TextView) convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_desc"));
            expireDesc = (TextView) convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_expire_desc"));
        }

        void applyGradient(TextView view) {
            if (view == null) {
                return;
            }

            // The gradient runs from (0,0) to (16dp,48dp) and is clamped beyond that, so most of
            // the text takes the end colour. Setting it on the paint affects text drawing, and
            // invalidate forces a redraw.
            Shader shader = new LinearGradient(0, 0, Res.dip2px(16), Res.dip2px(48),
                    Res.getColor(Res.color("m4399_ope_coupon_expire_time_start")),
                    Res.getColor(Res.color("m4399_ope_coupon_expire_time_end")), Shader.TileMode.CLAMP);

            view.getPaint().setShader(shader);
            view.invalidate();
        }
    }

    static class ExpiringInfo extends CouponData.CouponInfo {
        String titleFirst;
        String titleSecond;
        String notReminding;
        int notRemindingDays;

        /**
         * optString gives "" and optInt gives 0 for missing keys. With notRemindingDays 0 the
         * stored record suppresses nothing, because elapsed seconds are compared with 0.
         */
        @Override
        public void parse(JSONObject payload) {
            super.parse(payload);

            if (extra == null) {
                return;
            }
            titleFirst = extra.optString("title_1");
            titleSecond = extra.optString("title_2");
            notReminding = extra.optString("not_reminding");
            notRemindingDays = extra.optInt("not_reminding_days");
        }
    }
}

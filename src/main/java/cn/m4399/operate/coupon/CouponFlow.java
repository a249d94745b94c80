/*
 * Runs the chain of new-coupon dialogs and hands off to the expiring-coupon reminder when the
 * chain ends. showCoupons shows the priority list if there is one, otherwise the ordinary list,
 * and with neither it goes straight to CouponReminder. Each dialog's dismiss listener stores
 * whether it was the priority dialog in the static primaryShown flag. If the service is still
 * enabled, the listener then opens the ordinary dialog after a priority one, or the expiring
 * reminder otherwise. showRecheck resumes the same chain from that flag. The nested dialog picks
 * its layout, title colours, grid shape and item style from autoMode and the coupon count.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.app.AbsDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 代金卷弹框流程控制
 */
class CouponFlow {

    // 首次界面显示变量
    private static boolean primaryShown;

    // 显示优惠券
    static void showCoupons() {
        // 礼包服务未开启
        if (!CouponManager.getInstance().isEnabled()) {
            return;
        }
        // 显示代金券
        if (CouponManager.getInstance().getCoupons().priorityCoupons != null) {
            // Priority coupons take precedence. When both lists exist, the ordinary list is
            // reached later from the priority dialog's dismiss listener, not from here.
            showDialog(CouponManager.getInstance().getCoupons().priorityCoupons, true);
        } else if (CouponManager.getInstance().getCoupons().ordinaryCoupons != null) {
            showDialog(CouponManager.getInstance().getCoupons().ordinaryCoupons, false);
        } else {
            // 显示到期礼包
            CouponReminder.showExpiringCoupon();
        }
    }

    // 再次检查并显示礼包
    static void showRecheck() {
        // 已经显示过首个礼包，继续显示下一个
        if (primaryShown && CouponManager.getInstance().getCoupons().ordinaryCoupons != null) {
            // Shows ordinary coupons only when the last dismissed dialog was the priority one.
            // When no dialog has closed yet, or the last one was ordinary, it falls through to the
            // expiring reminder.
            showDialog(CouponManager.getInstance().getCoupons().ordinaryCoupons, false);
        } else {
            // 显示到期大礼包
            CouponReminder.showExpiringCoupon();
        }
    }

    // 依次显示不同种类的代金卷
    private static void showDialog(CouponTitles info, final boolean primary) {
        NewCouponDialog dialog =
                new NewCouponDialog(SdkInfoProvider.getInstance().getActivity(), info);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // primaryShown is static and tracks the most recently dismissed dialog: true after
                // the priority dialog and false after an ordinary one. Once the ordinary dialog
                // closes, showRecheck therefore skips it and goes to the expiring reminder.
                primaryShown = primary;
                // 关闭后需再次判断礼包服务是否开启
                if (!CouponManager.getInstance().isEnabled()) {
                    // The service can be switched off while the dialog is open. Returning here
                    // skips CouponReminder, so this listener never calls dismissAll or
                    // onFlowFinished.
                    return;
                }
                // Priority dialog dismissed with ordinary coupons present opens the ordinary
                // dialog. That dialog's own dismissal has primary false, so it moves on to the
                // expiring reminder. This path chains at most two new-coupon dialogs.
                if (primary && CouponManager.getInstance().getCoupons().ordinaryCoupons != null) {
                    showDialog(CouponManager.getInstance().getCoupons().ordinaryCoupons, false);
                } else {
                    // 显示到期礼包
                    CouponReminder.showExpiringCoupon();
                }
            }
        });
        dialog.show();
    }

    private static class NewCouponDialog extends CouponDialog {
        private final CouponTitles info;

        private NewCouponDialog(Activity activity, CouponTitles info) {
            // autoMode 1 selects the auto layout and any other value selects the other one.
            // initContent casts and uses the expanded layout and the grid by id without null
            // checks, so both layouts must contain them.
            super(activity, new AbsDialog.Builder()
                            .width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                            .layout(Res.layout(
                                    info.autoMode == 1 ? "m4399_ope_coupon_new_dialog_auto" :
                                            "m4399_ope_coupon_new_dialog_auto_none")),
                    info);
            this.info = info;
        }

        @Override
        protected void initActions() {
            super.initActions();
            setClick(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The event code depends on whether CouponManager holds a pending login. The
                    // claim receives the first coupon, or null when the list is empty.
                    report(CouponManager.getInstance().getPendingLogin() == null ? 39 : 176, info.reportKey,
                            Res.getString(Res.string("m4399_ope_coupon_report_ordinary")));
                    // 领取并登陆
                    claim(info.coupons.size() == 0 ? null : info.coupons.get(0), info.reportKey, info.claimData, true);
                }
            });
        }

        @Override
        protected void initContent() {
            super.initContent();

            // The titles come from CouponTitles.parse. They stay null when the payload has no
            // extra object or no title array.
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_left"), info.titleLeft);
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"), info.titleRight);

            // 渐变颜色设置
            if (info.autoMode == 1) {
                // In auto mode only the right title gets a gradient. Other modes give the left and
                // right halves separate gradients.
                setTextGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"),
                        Res.color("m4399_ope_coupon_title_new_auto_start"),
                        Res.color("m4399_ope_coupon_title_new_auto_end"));
            } else {
                setTextGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"),
                        Res.color("m4399_ope_coupon_title_new_start"),
                        Res.color("m4399_ope_coupon_title_new_end"));
                setTextGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title_left"),
                        Res.color("m4399_ope_coupon_title_new_left_start"),
                        Res.color("m4399_ope_coupon_title_new_left_end"));
            }
            // 限制代金卷列表最大高度
            ((CouponExpandedLayout) findViewById(Res.id("m4399_ope_coupon_new_fl"))).setMaxHeight(
                    Res.dimen(info.autoMode == 1 ? "m4399_ope_coupon_new_auto_max_height" :
                            "m4399_ope_coupon_new_max_height"));

            // Before this, the expanded layout caps the grid's height, using a different dimension
            // for each mode.
            GridView listView =
                    (GridView) findViewById(Res.id("m4399_ope_coupon_new_gv_list"));

            // 代金卷多于2张时显示三列
            boolean threeColumns = info.coupons.size() > 2;
            // Two coupons keep the layout's own column count and the regular item layout. Three or
            // more switch to three columns with the "more" item layout. Auto mode binds plain
            // CouponItemView, while other modes use NewCouponItemView, which restyles the
            // backgrounds.
            AlAdapter adapter = new AlAdapter<>(listView, info.coupons,
                    info.autoMode == 1 ?
                            CouponItemView.class : NewCouponItemView.class,
                    Res.layout(threeColumns ?   "m4399_ope_coupon_new_item_more" :
                                            "m4399_ope_coupon_new_item"));
            if (threeColumns) {
                listView.setNumColumns(3);
            }

            listView.setAdapter(adapter);

            // 1张或3张时让列表居中
            if (info.autoMode != 1 && (info.coupons.size() == 1 || info.coupons.size() == 3)) {
                // Applies outside auto mode only, when the coupon count is 1 or 3. With 3 coupons
                // in three columns the single row is centred. The cast requires the grid's parent
                // to be a FrameLayout.
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) listView.getLayoutParams();
                lp.gravity = Gravity.CENTER;
                listView.setLayoutParams(lp);
            }

            // The dialog reports that it was shown, then passes 3 to markShown. The expiring
            // dialog passes 4 and the VIP dialog passes 2.
            report(174, info.reportKey, Res.getString(Res.string("m4399_ope_coupon_report_ordinary")));
            CouponManager.getInstance().markShown(3);
        }
    }

    private static class NewCouponItemView extends CouponItemView {
        private RelativeLayout quotaBg;
        private RelativeLayout itemRight;
        private RelativeLayout quotaBgTop;
        private TextView nameView;

        @Override
        protected void bindItem(int position, CouponData.CouponInfo.Item item) {
            super.bindItem(position, item);
            // findViewById returns null for ids the inflated item layout lacks, so whichever of
            // the two background containers exists decides the style. If neither exists, the item
            // keeps the styling from super.bindItem.
            if (quotaBg != null) {
                // 黄色样式
                quotaBg.setBackground(Res.getDrawable(
                        Res.drawable(
                                "m4399_ope_coupon_layer_manual_content_bg_left_yellow")));
                itemRight.setBackground(Res.getDrawable(
                        Res.drawable("m4399_ope_coupon_layer_manual_content_bg_right")));
            } else if (quotaBgTop != null) {
                quotaBgTop.setBackground(Res.getDrawable(
                        Res.drawable("m4399_ope_coupon_layer_manual_content_bg_top_white")));
                nameView.setBackground(Res.getDrawable(
                        Res.drawable("m4399_ope_coupon_layer_manual_content_bg_bottom")));
            }
        }

        @Override
        protected void initView(View convertView) {
            super.initView(convertView);
            quotaBg = (RelativeLayout) convertView.findViewById(
                    Res.id("m4399_ope_id_ll_coupon_quota_bg"));
            itemRight = (RelativeLayout) convertView.findViewById(
                    Res.id("m4399_ope_coupon_new_item_right"));
            quotaBgTop = (RelativeLayout) convertView.findViewById(
                    Res.id("m4399_ope_id_ll_coupon_quota_bg_top"));
            nameView = (TextView) convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_name"));
        }
    }

    static class CouponTitles extends CouponData.CouponInfo {
        String titleLeft;
        String titleRight;

        /**
         * The base parse fills extra, and then the first two entries of its "title" array become
         * the two halves. optString gives "" for a missing index, so a one-element array leaves
         * titleRight as "".
         */
        @Override
        public void parse(JSONObject payload) {
            super.parse(payload);
            if (extra == null) {
                return;
            }
            JSONArray title = extra.optJSONArray("title");
            if (title == null) {
                return;
            }
            titleLeft = title.optString(0);
            titleRight = title.optString(1);
        }
    }
}

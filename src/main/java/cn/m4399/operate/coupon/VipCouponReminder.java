/*
 * Shows the VIP coupon dialog when the data holds VIP coupons, then continues the display sequence
 * through CouponSequence.showNext. showNext runs from the dismiss listener, or at once when there
 * are no VIP coupons, so the sequence moves on in both cases. This entry point does not check
 * isEnabled. The dialog fills a rotated level badge, the month title, a gradient title and the
 * coupon grid, reports that it was shown and passes 2 to markShown. VipCouponItemView picks
 * backgrounds by the item layout it finds. VipCouponInfo reads both titles from extra.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.app.AbsDialog;

import org.json.JSONObject;

/*
 * VIP代金卷礼包
 */
public class VipCouponReminder {

    // 显示vip代金卷
    public static void showVipCoupon() {
        if (CouponManager.getInstance().getCoupons().vipCoupons != null) {
            VipCouponDialog dialog =
                    new VipCouponDialog(SdkInfoProvider.getInstance().getActivity(),
                            CouponManager.getInstance().getCoupons().vipCoupons);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CouponSequence.showNext();
                }
            });
            dialog.show();
        } else {
            CouponSequence.showNext();
        }
    }

    private static class VipCouponDialog extends CouponDialog {
        private final VipCouponInfo info;

        private VipCouponDialog(Activity activity, VipCouponInfo info) {
            super(activity, new AbsDialog.Builder()
                    .width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                    .layout(Res.layout("m4399_ope_coupon_vip_dialog")), info);
            this.info = info;
        }

        @Override
        protected void initActions() {
            super.initActions();
            setClick(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Uses the same pending-login choice of event code as the new-coupon dialog,
                    // with the VIP label.
                    report(CouponManager.getInstance().getPendingLogin() == null ? 39 : 176, info.reportKey,
                            Res.getString(Res.string("m4399_ope_coupon_report_vip")));
                    // 领取并登陆
                    claim(info.coupons.size() == 0 ? null : info.coupons.get(0), info.reportKey, info.claimData, true);
                }
            });
        }

        @Override
        protected void initContent() {
            super.initContent();
            TextView view = (TextView) findViewById(Res.id("m4399_ope_id_tv_coupon_dialog_title_level"));
            view.setText(info.vipTitle);

            // 开启软件渲染
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG |
                    Paint.DITHER_FLAG);
            // The view and its parent get software layers composited with a filtering,
            // anti-aliased, dithered paint. The badge rotated below is drawn through these layers.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            ((View) view.getParent()).setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

            view.setBackgroundResource(Res.drawable("m4399_ope_coupon_vip_dialog_level_bg"));
            // Rotates the badge 8 degrees counterclockwise about its pivot.
            view.setRotation(-8);

            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_month"), info.monthTitle);

            setTextGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title"), Res.color("m4399_ope_coupon_title_vip_start"),
                    Res.color("m4399_ope_coupon_title_vip_end"));

            // Two coupons use the layout's column count and the regular item. Three or more use
            // three columns and the "more" item layout.
            GridView listView =
                    (GridView) findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
            // 代金卷多于2张时显示三列
            boolean threeColumns = info.coupons.size() > 2;
            String contentLayout = threeColumns ? "m4399_ope_coupon_new_item_more" :
                    "m4399_ope_coupon_new_item";
            AlAdapter adapter = new AlAdapter<>(listView, info.coupons,
                    VipCouponItemView.class,
                    Res.layout(contentLayout));
            if (threeColumns) {
                listView.setNumColumns(3);
            }

            // 代金卷多于6张时限制列表最大高度
            if (info.coupons.size() > 6) {
                ((CouponExpandedLayout) findViewById(
                        Res.id("m4399_ope_coupon_vip_fl")))
                        .setMaxHeight(Res.dimen("m4399_ope_coupon_vip_max_height"));
            }
            // The height cap above starts at 7 coupons, which in three columns is the first count
            // needing a third row (7 → 3 rows).
            listView.setAdapter(adapter);

            report(174, info.reportKey, Res.getString(Res.string("m4399_ope_coupon_report_vip")));
            // The report uses the VIP label, and the markShown value here is 2.
            CouponManager.getInstance().markShown(2);
        }
    }

    private static class VipCouponItemView extends CouponItemView {
        private RelativeLayout quotaBg;
        private RelativeLayout itemRight;
        private RelativeLayout quotaBgTop;
        private TextView nameView;

        @Override
        protected void bindItem(int position, CouponData.CouponInfo.Item item) {
            super.bindItem(position, item);
            // The style follows whichever background container the inflated layout has. If neither
            // is found, super.bindItem's styling stays.
            if (quotaBg != null) {
                // 黄色样式
                quotaBg.setBackground(Res.getDrawable(
                        Res.drawable("m4399_ope_coupon_layer_vip_content_bg_left_yellow")));
                itemRight.setBackground(Res.getDrawable(
                        Res.drawable("m4399_ope_coupon_layer_vip_content_bg_right")));
            } else if (quotaBgTop != null) {
                quotaBgTop.setBackground(Res.getDrawable(
                        Res.drawable("m4399_ope_coupon_layer_vip_content_bg_top_white")));
                nameView.setBackground(Res.getDrawable(
                        Res.drawable("m4399_ope_coupon_layer_vip_content_bg_bottom")));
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

    static class VipCouponInfo extends CouponData.CouponInfo {
        String monthTitle;
        String vipTitle;

        /**
         * The base parse fills extra first. Missing keys give "", and with no extra object both
         * titles stay null.
         */
        @Override
        public void parse(JSONObject payload) {
            super.parse(payload);

            if (extra == null) {
                return;
            }
            monthTitle = extra.optString("title_month");
            vipTitle = extra.optString("title_vip");
        }
    }
}

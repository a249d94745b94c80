/*
 * Holds one coupon row's four text views, found once in initView and filled again in bindItem for
 * each item shown.
 */
package cn.m4399.operate.coupon;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;

/**
 * One coupon of a list: the views that every item layout holds.
 */
class CouponItemView extends AlAdapter.ItemView<CouponData.CouponInfo.Item> {
    private TextView quota;
    private TextView condition;
    private TextView name;
    private TextView desc;

    @Override
    protected void initView(View convertView) {
        // Views are looked up by resource name through Res.id, so every item layout must hold
        // views with these four names.
        quota = (TextView) convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_quota"));
        condition = (TextView) convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_condition"));
        name = (TextView) convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_name"));
        desc = (TextView) convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_desc"));
    }

    @Override
    protected void bindItem(int position, CouponData.CouponInfo.Item item) {
        // Fields that the JSON lacked arrive as "", so their views show empty text, not "null".
        quota.setText(item.quota);
        condition.setText(item.condition);
        name.setText(item.name);
        desc.setText(item.desc);
    }
}

/*
 * Callback that CouponManager runs when its coupon flow finishes.
 */
package cn.m4399.operate;

public interface OpeInitedListener {
    void onInitFinished();
}

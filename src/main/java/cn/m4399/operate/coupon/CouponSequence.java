package cn.m4399.operate.coupon;

/**
 * The step after the VIP coupons: the new coupons, or on a later check the ones still to show.
 */
class CouponSequence {
    static boolean firstShown;

    static void showNext() {
        if (!firstShown) {
            firstShown = true;
            CouponFlow.showCoupons();
        } else {
            CouponFlow.showRecheck();
        }
    }
}

/*
 * A FrameLayout that caps its measured height at maxHeight, or measures as usual while maxHeight
 * is 0 or less.
 */
package cn.m4399.operate.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that grows with its content up to a maximum height.
 */
public class CouponExpandedLayout extends FrameLayout {
    private int maxHeight;

    public CouponExpandedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new cap only takes effect on the next measure, so a layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced, not combined. With maxHeight 600, the content
            // measures up to 600 whatever height the parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

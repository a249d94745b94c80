/*
 * Draws a draggable logo in its own window-manager window and, on tap, opens a vertical menu in a
 * second window, with a full-screen transparent mask window that closes the menu on a press
 * outside it. Touches on the logo move mWmParams, clamp it to the screen and, on release, slide it
 * to the nearer side edge; the menu window's x and y are set only in updateMenuWindowPosition,
 * from mWmParams and the cached logo and menu heights. Menu rows come from setMenuItems, and each
 * tap hides the menu, runs an action picked by the item's type (text dialog, image dialog,
 * TapTapRep link or external link) and then notifies the listener. After three idle seconds the
 * logo swaps to a translucent image pushed half off its edge, and dragging, opening the menu or
 * show() restores it. show() adds the logo window, while hide() and destroy() remove the mask,
 * menu and logo windows.
 */
package com.dranodex.clsdk.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranodex.clsdk.utils.LogUtil;
import com.dranodex.clsdk.utils.ResourceUtil;
import com.taptap.sdk.rep.TapTapRep;
import com.taptap.sdk.rep.internal.TapRepResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮窗悬浮窗自定义View
 */
public class FloatingView extends FrameLayout implements View.OnTouchListener {

    /**
     * Length in milliseconds of the menu's scale-and-fade animations, used for both expand and
     * collapse.
     */
    private static final long MENU_ANIM_DURATION = 300L;
    /**
     * Time in milliseconds the logo must stay untouched, with the menu closed, before
     * mLogoIdleRunnable makes it translucent and half hidden.
     */
    private static final long LOGO_IDLE_DELAY = 3000L;

    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Params of the logo window; because gravity is LEFT|TOP, x and y are its top-left corner in
     * screen pixels, and every drag, snap and menu placement reads or writes them.
     */
    private WindowManager.LayoutParams mWmParams;
    /**
     * Built lazily by ensureMenuWindowParams; x follows the logo and y is computed in
     * updateMenuWindowPosition.
     */
    private WindowManager.LayoutParams mMenuWmParams;
    /**
     * Built lazily; full-screen params for the transparent mask window that catches presses
     * outside the menu.
     */
    private WindowManager.LayoutParams mMaskWmParams;

    private int mScreenWidth;
    private int mScreenHeight;

    private FrameLayout mFlFloatLogo;
    private ImageView mIvFloatLogo;
    private LinearLayout mLlFloatMenu;
    private View mOutsideTouchMaskView;
    /**
     * True while an expand or collapse animation runs; showMenu checks it so that opening during a
     * running animation restarts the expand.
     */
    private boolean mMenuAnimating;
    /**
     * mTouchStartX/Y hold the window position at ACTION_DOWN and mTouchStartRawX/Y the finger's
     * screen position, so each move sets the window to its start position plus the finger offset.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchStartRawX;
    private int mTouchStartRawY;
    /**
     * Movement in pixels, about 8dp, that a touch must exceed on either axis before it counts as a
     * drag rather than a click.
     */
    private int mClickSlop;
    /**
     * Heights cached by updateMenuMetrics; mMenuContentHeight is never below mLogoContentHeight.
     */
    private int mLogoContentHeight;
    private int mMenuContentHeight;
    /**
     * Side the logo last snapped to; switchToTransparentLogo shifts the image toward this edge.
     */
    private boolean mAttachedToRight;
    /**
     * Set once a touch passes mClickSlop; while it is true, the click listener and the idle
     * runnable do nothing.
     */
    private boolean mDragging;
    /**
     * Whether the menu opens downward from the logo's top or upward to the logo's bottom; it also
     * picks the animation pivot.
     */
    private boolean mMenuExpandDown = true;
    /**
     * True while the translucent image is shown, so each image swap happens once in each
     * direction.
     */
    private boolean mTransparentLogoShown;
    private int mLogoSizePx;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private OnMenuItemClickListener mMenuItemClickListener;
    /**
     * Touch listener of the mask window. Only ACTION_DOWN is examined: a press outside the open
     * menu's screen rectangle closes the menu and is consumed, and every other event returns
     * false.
     */
    private final View.OnTouchListener mOutsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                LogUtil.i("onTouch, event is not ACTION_DOWN");
                return false;
            }

            // With no visible menu there is nothing to close, so the press is left unconsumed.
            if (mLlFloatMenu == null || mLlFloatMenu.getVisibility() != VISIBLE) {
                LogUtil.e("onTouch, mLlFloatMenu = null or mLlFloatMenu is invisible");
                return false;
            }

            float touchX = event.getRawX();
            float touchY = event.getRawY();
            // Raw coordinates are needed because the mask covers the whole screen and the menu
            // lives in another window; a menu that is not attached or not yet laid out counts as
            // outside.
            if (!isTouchInsideMenu(touchX, touchY)) {
                LogUtil.i("onTouch, not touch inside menu");
                hideMenu();
                return true;
            }

            LogUtil.i("onTouch...");
            return false;
        }
    };
    /**
     * Runs LOGO_IDLE_DELAY after scheduleLogoIdleIfNeeded posts it. It does nothing during a drag
     * or while the menu is visible, and otherwise swaps in the translucent, half-hidden logo.
     */
    private final Runnable mLogoIdleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDragging) {
                return;
            }

            if (mLlFloatMenu == null || mLlFloatMenu.getVisibility() == VISIBLE) {
                return;
            }

            switchToTransparentLogo();
        }
    };

    /**
     * Reads the real display size, which includes the system bar areas, sets up the logo window
     * params and builds the child views; nothing is added to the window manager until show().
     */
    public FloatingView(Context context) {
        super(context);

        this.mContext = context;
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(metrics);

        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // Converts 8dp to pixels with rounding, e.g. at density 2.75: 8*2.75+0.5 = 22.5, truncated
        // to 22 px.
        mClickSlop = (int) (8 * metrics.density + 0.5f);

        mWmParams = new WindowManager.LayoutParams();
        // The window manager accepts TYPE_APPLICATION windows only with an activity window token,
        // so addView succeeds only for such a context; a failure is caught and logged in
        // addFloatingViewToWindow.
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input and focus to the window beneath while touches still
        // reach this one; LAYOUT_IN_SCREEN and FULLSCREEN let x and y act as screen coordinates.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // On Android P and later the window may extend into a short-edge display cutout, so the
        // logo can sit flush against the edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mWmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWmParams.x = 0;
        // Starts on the left edge with its top at half the screen height, e.g. y = 1170 on a 2340
        // px tall display.
        mWmParams.y = mScreenHeight / 2;
        mWmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        constructChildView();
    }

    /**
     * 浮窗具体的子View
     */
    private void constructChildView() {
        // Only the logo frame becomes a child of this view; the menu LinearLayout stays separate
        // and is later added as its own window by addMenuViewToWindow.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touches go through onTouch, which calls performClick on a release that was not a drag,
        // so the click listener below toggles the menu.
        setOnTouchListener(this);

        int logoSize = dpToPx(50);
        mLogoSizePx = logoSize;

        mFlFloatLogo = new FrameLayout(mContext);
        FrameLayout.LayoutParams flFloatLogoParams = new FrameLayout.LayoutParams(logoSize, logoSize);
        flFloatLogoParams.gravity = Gravity.CENTER_VERTICAL;
        mFlFloatLogo.setLayoutParams(flFloatLogoParams);
        mFlFloatLogo.setVisibility(VISIBLE);

        mIvFloatLogo = new ImageView(mContext);
        FrameLayout.LayoutParams ivFloatLogoParams = new FrameLayout.LayoutParams(logoSize, logoSize);
        ivFloatLogoParams.gravity = Gravity.LEFT;
        mIvFloatLogo.setLayoutParams(ivFloatLogoParams);
        // The image is looked up by resource name; restoreNormalLogoIfNeeded uses the same name to
        // undo the translucent swap.
        mIvFloatLogo.setImageResource(ResourceUtil.getDrawableId(mContext, "cl_single_floating_logo"));
        mFlFloatLogo.addView(mIvFloatLogo);

        addView(mFlFloatLogo);

        mLlFloatMenu = new LinearLayout(mContext);
        mLlFloatMenu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLlFloatMenu.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "cl_single_floating_menu_bg"));
        mLlFloatMenu.setGravity(Gravity.CENTER);
        mLlFloatMenu.setOrientation(LinearLayout.VERTICAL);
        // The menu starts INVISIBLE rather than GONE, and toggleMenu and hideMenu test its
        // visibility to decide whether it is open.
        mLlFloatMenu.setVisibility(View.INVISIBLE);
        mLlFloatMenu.setAlpha(1f);
        mLlFloatMenu.setScaleY(1f);

        // mMenuItems is still empty here, so the menu has no rows until setMenuItems runs.
        buildDynamicMenuItems();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("click floating");
                // A release that ended a drag must not also toggle the menu.
                if (mDragging) {
                    return;
                }
                toggleMenu();
            }
        });

        // Measuring now gives sizes before the first layout, so the measured-size fallbacks in the
        // getters work and updateMenuMetrics can cache heights.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        updateMenuMetrics();
        // With y at half the screen, the logo's center is below the midline, so this starts as
        // false (open upward).
        mMenuExpandDown = shouldExpandDownFromLogo();
        // A delayed post made before the view is attached is held until attachment and then runs
        // after the delay.
        scheduleLogoIdleIfNeeded();
    }

    /**
     * Rounds to the nearest pixel: 50dp at density 2.75 is 137.5+0.5, truncated to 138.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 完全显示浮窗
     */
    public void show() {
        // The window is added before the logo is restored and the idle timer started, so the
        // three-second wait counts from this call; scheduleLogoIdleIfNeeded also replaces any
        // pending switch.
        setVisibility(VISIBLE);
        addFloatingViewToWindow();
        restoreNormalLogoIfNeeded();
        scheduleLogoIdleIfNeeded();
    }

    /**
     * 隐藏浮窗，收起菜单并将浮窗从Window移除
     */
    public void hide() {
        // Removes the mask first, then collapses the menu without animation and removes its
        // window, then removes the logo window; show() can add it again later.
        cancelLogoIdleSwitch();
        unregisterOutsideTouchListener();
        resetToLogoState();
        removeFloatingViewFromWindow();
    }

    /**
     * 销毁浮窗
     */
    public void destroy() {
        // Runs the same teardown as hide(): the pending idle switch is cancelled and the mask,
        // menu and logo windows are removed.
        cancelLogoIdleSwitch();
        unregisterOutsideTouchListener();
        resetToLogoState();
        removeFloatingViewFromWindow();
    }

    /**
     * 浮窗触摸事件处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the window itself moves during a drag, which
        // would shift view-relative coordinates.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the idle switch and records both the finger and the window start;
                // returning true is needed to receive the MOVE and UP events that follow.
                cancelLogoIdleSwitch();
                mDragging = false;
                mTouchStartRawX = rawX;
                mTouchStartRawY = rawY;
                mTouchStartX = mWmParams.x;
                mTouchStartY = mWmParams.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaX = rawX - mTouchStartRawX;
                int deltaY = rawY - mTouchStartRawY;

                // A drag begins only once either axis passes mClickSlop; e.g. with a slop of 22, a
                // 15 px move is still a click, while 23 px starts a drag and restores the normal
                // logo.
                if (!mDragging && (Math.abs(deltaX) > mClickSlop || Math.abs(deltaY) > mClickSlop)) {
                    mDragging = true;
                    restoreNormalLogoIfNeeded();
                }

                if (mDragging) {
                    // An open menu is closed as soon as a drag starts.
                    if (mLlFloatMenu != null && mLlFloatMenu.getVisibility() == VISIBLE) {
                        hideMenu();
                    }

                    // Position is the start plus the finger offset, then clamped: on a 1080x2340
                    // screen with a 138 px logo, x stays in 0..942 and y in 0..2202.
                    mWmParams.x = mTouchStartX + deltaX;
                    mWmParams.y = mTouchStartY + deltaY;

                    int maxX = mScreenWidth - getWidth();
                    int minY = getDragMinY();
                    int maxY = getDragMaxY(getLogoContentHeight());

                    // These guards keep the ranges non-empty if the view is wider or taller than
                    // the screen.
                    if (maxX < 0) {
                        maxX = 0;
                    }
                    if (maxY < minY) {
                        maxY = minY;
                    }

                    if (mWmParams.x < 0) {
                        mWmParams.x = 0;
                    } else if (mWmParams.x > maxX) {
                        mWmParams.x = maxX;
                    }

                    if (mWmParams.y < minY) {
                        mWmParams.y = minY;
                    } else if (mWmParams.y > maxY) {
                        mWmParams.y = maxY;
                    }

                    updateLayout();
                }
                return true;
            // After a drag the side is chosen by the view's center: x = 500 with width 138 gives a
            // center of 569, which is at least 540, so the logo snaps right.
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    int currentCenterX = mWmParams.x + getFloatingContentWidth() / 2;
                    snapToEdge(currentCenterX >= mScreenWidth / 2);
                    // mDragging stays true for 80 ms after the drop, so the click listener and the
                    // idle runnable still ignore it; then the idle timer is restarted.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDragging = false;
                            scheduleLogoIdleIfNeeded();
                        }
                    }, 80L);
                    return true;
                }

                // A release without a drag is a click; performClick runs the click listener and
                // the accessibility handling.
                v.performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still snaps to an edge, and the idle switch is scheduled again.
                if (mDragging) {
                    snapToEdge(mWmParams.x + getFloatingContentWidth() / 2 >= mScreenWidth / 2);
                    mDragging = false;
                }
                scheduleLogoIdleIfNeeded();
                return true;
            default:
                return false;
        }
    }

    /** 
     * 设置浮窗菜单项及其点击监听
     */
    public void setMenuItems(List<MenuItem> menuItems, OnMenuItemClickListener listener) {
        // The items are copied into mMenuItems, so later changes to the caller's list have no
        // effect, and null clears every item. The rebuild is followed by a re-measure so the
        // cached menu height matches the new rows.
        mMenuItems.clear();
        if (menuItems != null) {
            mMenuItems.addAll(menuItems);
        }
        mMenuItemClickListener = listener;
        buildDynamicMenuItems();
        updateMenuMetrics();
    }

    /** 将浮窗添加到Window */
    private void addFloatingViewToWindow() {
        try {
            // The view is only added when it is not already attached, so repeated show() calls do
            // not add it twice. The parent is set by addView, before the first layout gives a token.
            if (getParent() == null) {
                mWindowManager.addView(this, mWmParams);
            }
        } catch (Exception e) {
            LogUtil.e("addFloatingViewToWindow error, exception: " + e.getMessage());
        }
    }

    /** 移除浮窗 */
    private void removeFloatingViewFromWindow() {
        // removeViewImmediate detaches at once, so getParent and the window tokens are already
        // cleared for the checks that follow; the menu window is removed in the same try.
        try {
            if (getParent() != null) {
                mWindowManager.removeViewImmediate(this);
            }
            removeMenuViewFromWindow();
        } catch (Exception e) {
            LogUtil.e("removeFloatingViewFromWindow error, exception: " + e.getMessage());
        }
    }

    /** 重置悬浮窗到默认状态，不使其消失 */
    private void resetToLogoState() {
        // Returns to a collapsed menu and a visible, normal logo without animation; hide() and
        // destroy() call it before removing the windows.
        if (mLlFloatMenu == null) {
            return;
        }

        cancelLogoIdleSwitch();
        restoreNormalLogoIfNeeded();
        mMenuAnimating = false;
        mLlFloatMenu.animate().cancel();
        mLlFloatMenu.setVisibility(INVISIBLE);
        mLlFloatMenu.setScaleY(1f);
        mLlFloatMenu.setAlpha(1f);
        removeMenuViewFromWindow();
        setVisibility(VISIBLE);
        if (mFlFloatLogo != null) {
            mFlFloatLogo.setVisibility(VISIBLE);
        }
    }

    /** 移除菜单界面
     */
    private void removeMenuViewFromWindow() {
        if (mLlFloatMenu == null) {
            return;
        }

        try {
            // A window token exists only while the menu is attached as a window, so
            // removeViewImmediate is never called on a detached menu.
            if (mLlFloatMenu.getWindowToken() != null) {
                mWindowManager.removeViewImmediate(mLlFloatMenu);
            }
        } catch (Exception e) {
            LogUtil.e("removeMenuViewFromWindow error, exception: " + e.getMessage());
        }
    }

    /** 显示浮窗菜单 */
    private void showMenu() {
        if (mLlFloatMenu == null) {
            return;
        }

        // A visible menu that is not animating is already open; a visible one that is animating is
        // restarted from scale 0.
        if (mLlFloatMenu.getVisibility() == VISIBLE && !mMenuAnimating) {
            return;
        }

        // The idle switch is cancelled and the normal logo restored before the menu opens.
        cancelLogoIdleSwitch();
        restoreNormalLogoIfNeeded();
        mMenuAnimating = false;
        mLlFloatMenu.animate().cancel();
        // Heights and direction are recomputed from the current logo position before the pivot and
        // the window position are set.
        updateMenuMetrics();
        mMenuExpandDown = shouldExpandDownFromLogo();
        applyMenuPivot(mMenuExpandDown);
        // Start state for the expand: flat and transparent, but already VISIBLE, so toggleMenu
        // treats the menu as open.
        mLlFloatMenu.setScaleY(0f);
        mLlFloatMenu.setAlpha(0f);
        mLlFloatMenu.setVisibility(VISIBLE);
        updateMenuWindowPosition();
        // The full-screen mask is added just before the menu window, so outside presses reach
        // mOutsideTouchListener while the menu is open.
        registerOutsideTouchListener();
        addMenuViewToWindow();

        // Posting defers the animation until the menu window has been attached and laid out; the
        // check skips it if the menu was hidden in the meantime.
        mLlFloatMenu.post(new Runnable() {
            @Override
            public void run() {
                if (mLlFloatMenu.getVisibility() != VISIBLE) {
                    return;
                }

                mMenuAnimating = true;
                mLlFloatMenu.animate()
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(MENU_ANIM_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // When fully expanded, this view and the logo frame become
                                // INVISIBLE, leaving only the menu on screen; hideMenu makes them
                                // visible again.
                                mMenuAnimating = false;
                                setVisibility(INVISIBLE);
                                if (mFlFloatLogo != null) {
                                    mFlFloatLogo.setVisibility(INVISIBLE);
                                }
                                // A view's ViewPropertyAnimator is reused, so the listener is
                                // cleared to keep it from firing on later animations.
                                mLlFloatMenu.animate().setListener(null);
                            }
                        })
                        .start();
            }
        });
    }

    /** 隐藏浮窗菜单 */
    private void hideMenu() {
        if (mLlFloatMenu == null) {
            return;
        }

        // The mask is removed first, so no more outside presses arrive during the collapse.
        unregisterOutsideTouchListener();

        // An already hidden menu only needs its window removed and the logo shown and rescheduled,
        // with no animation.
        if (mLlFloatMenu.getVisibility() != VISIBLE) {
            removeMenuViewFromWindow();
            setVisibility(VISIBLE);
            if (mFlFloatLogo != null) {
                mFlFloatLogo.setVisibility(VISIBLE);
            }
            scheduleLogoIdleIfNeeded();
            return;
        }

        cancelLogoIdleSwitch();
        restoreNormalLogoIfNeeded();
        mMenuAnimating = false;
        mLlFloatMenu.animate().cancel();
        // The collapse uses the same pivot as the expand, so the menu shrinks back toward the logo
        // edge it grew from.
        applyMenuPivot(mMenuExpandDown);
        mLlFloatMenu.setScaleY(1f);
        mLlFloatMenu.setAlpha(1f);
        mMenuAnimating = true;
        mLlFloatMenu.animate()
                .scaleY(0f)
                .alpha(0f)
                .setDuration(MENU_ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMenuAnimating = false;
                        // Scale and alpha go back to 1 after hiding, so the menu is full size the
                        // next time it is shown or measured.
                        mLlFloatMenu.setVisibility(INVISIBLE);
                        mLlFloatMenu.setScaleY(1f);
                        mLlFloatMenu.setAlpha(1f);
                        removeMenuViewFromWindow();
                        setVisibility(VISIBLE);
                        if (mFlFloatLogo != null) {
                            mFlFloatLogo.setVisibility(VISIBLE);
                        }
                        scheduleLogoIdleIfNeeded();
                        mLlFloatMenu.animate().setListener(null);
                    }
                })
                .start();
    }

    /** 切换浮窗菜单 */
    private void toggleMenu() {
        // Visibility decides the branch, so a menu in the middle of its expand is VISIBLE and gets
        // collapsed.
        if (mLlFloatMenu.getVisibility() == VISIBLE) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    /**
     * 更新视图布局
     */
    private void updateLayout() {
        try {
            // Only attached windows are updated: the logo window first, then the menu window once
            // its position has been re-derived from the new logo position; exceptions are logged.
            if (getWindowToken() != null) {
                mWindowManager.updateViewLayout(this, mWmParams);
            }
            if (mLlFloatMenu != null && mLlFloatMenu.getWindowToken() != null) {
                updateMenuWindowPosition();
                mWindowManager.updateViewLayout(mLlFloatMenu, mMenuWmParams);
            }
        } catch (Exception e) {
            LogUtil.e("updateLayout error, exception: " + e.getMessage());
        }
    }

    /**
     * Width falls back from the laid-out width to the measured width, then to the logo size, and
     * to 40dp if even that is unset.
     */
    private int getFloatingContentWidth() {
        int width = getWidth();
        if (width <= 0) {
            width = getMeasuredWidth();
        }
        if (width <= 0) {
            width = mLogoSizePx > 0 ? mLogoSizePx : dpToPx(40);
        }
        return width;
    }

    /**
     * Returns the cached height once updateMenuMetrics has run; before that it tries the laid-out
     * height, then the measured height, then 50dp.
     */
    private int getLogoContentHeight() {
        if (mLogoContentHeight > 0) {
            return mLogoContentHeight;
        }

        int height = 0;
        if (mFlFloatLogo != null) {
            height = mFlFloatLogo.getHeight();
        }
        if (height <= 0 && mFlFloatLogo != null) {
            height = mFlFloatLogo.getMeasuredHeight();
        }
        if (height <= 0) {
            height = dpToPx(50);
        }
        return height;
    }

    /**
     * Falls back to the logo height when no menu height is cached.
     */
    private int getMenuContentHeight() {
        if (mMenuContentHeight > 0) {
            return mMenuContentHeight;
        }
        return getLogoContentHeight();
    }

    private int getDragMinY() {
        return 0;
    }

    /**
     * Largest top y that keeps contentHeight pixels on screen, never below 0; e.g. 2340 - 138 =
     * 2202.
     */
    private int getDragMaxY(int contentHeight) {
        return Math.max(0, mScreenHeight - contentHeight);
    }

    /**
     * Built once: a full-screen, transparent, non-focusable window at 0,0 with the same type and
     * cutout mode as the logo window.
     */
    private void ensureMaskWindowParams() {
        if (mMaskWmParams != null) {
            return;
        }

        mMaskWmParams = new WindowManager.LayoutParams();
        mMaskWmParams.type = mWmParams.type;
        mMaskWmParams.format = PixelFormat.TRANSPARENT;
        mMaskWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mMaskWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mMaskWmParams.x = 0;
        mMaskWmParams.y = 0;
        mMaskWmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mMaskWmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mMaskWmParams.layoutInDisplayCutoutMode = mWmParams.layoutInDisplayCutoutMode;
        }
    }

    /**
     * Built once by copying type, format, flags and cutout mode from the logo window; x and y are
     * filled in by updateMenuWindowPosition.
     */
    private void ensureMenuWindowParams() {
        if (mMenuWmParams != null) {
            return;
        }

        mMenuWmParams = new WindowManager.LayoutParams();
        mMenuWmParams.type = mWmParams.type;
        mMenuWmParams.format = mWmParams.format;
        mMenuWmParams.flags = mWmParams.flags;
        mMenuWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mMenuWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mMenuWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mMenuWmParams.layoutInDisplayCutoutMode = mWmParams.layoutInDisplayCutoutMode;
        }
    }

    /**
     * Created once; this plain transparent view exists only to route presses to
     * mOutsideTouchListener.
     */
    private void ensureOutsideTouchMaskView() {
        if (mOutsideTouchMaskView != null) {
            return;
        }

        mOutsideTouchMaskView = new View(mContext);
        mOutsideTouchMaskView.setBackgroundColor(Color.TRANSPARENT);
        mOutsideTouchMaskView.setOnTouchListener(mOutsideTouchListener);
    }

    private void registerOutsideTouchListener() {
        ensureOutsideTouchMaskView();
        ensureMaskWindowParams();
        try {
            // With no window token the mask is not attached, so it is added; otherwise its params
            // are re-applied.
            if (mOutsideTouchMaskView.getWindowToken() == null) {
                mWindowManager.addView(mOutsideTouchMaskView, mMaskWmParams);
            } else {
                mWindowManager.updateViewLayout(mOutsideTouchMaskView, mMaskWmParams);
            }
        } catch (Exception e) {
            LogUtil.e("registerOutsideTouchListener error, exception: " + e.getMessage());
        }
    }

    private void unregisterOutsideTouchListener() {
        if (mOutsideTouchMaskView == null) {
            return;
        }

        try {
            if (mOutsideTouchMaskView.getWindowToken() != null) {
                mWindowManager.removeViewImmediate(mOutsideTouchMaskView);
            }
        } catch (Exception e) {
            LogUtil.e("unregisterOutsideTouchListener error, exception: " + e.getMessage());
        }
    }

    private void addMenuViewToWindow() {
        if (mLlFloatMenu == null) {
            return;
        }

        ensureMenuWindowParams();
        try {
            // An attached menu window only has its params re-applied, which picks up the position
            // set by updateMenuWindowPosition.
            if (mLlFloatMenu.getWindowToken() == null) {
                mWindowManager.addView(mLlFloatMenu, mMenuWmParams);
            } else {
                mWindowManager.updateViewLayout(mLlFloatMenu, mMenuWmParams);
            }
        } catch (Exception e) {
            LogUtil.e("addMenuViewToWindow error, exception: " + e.getMessage());
        }
    }

    /**
     * True when the logo's center is at or above the screen midline; e.g. y = 100 with a 138 px
     * logo gives 169 <= 1170, so the menu opens downward.
     */
    private boolean shouldExpandDownFromLogo() {
        int topY = mWmParams.y;
        int screenCenterY = mScreenHeight / 2;
        return topY + (getLogoContentHeight() / 2) <= screenCenterY;
    }

    /**
     * The pivot is the top edge when opening down and the bottom edge when opening up; the
     * measured height is used before the first layout.
     */
    private void applyMenuPivot(boolean expandDown) {
        float menuHeight = mLlFloatMenu.getHeight();
        if (menuHeight <= 0) {
            menuHeight = mLlFloatMenu.getMeasuredHeight();
        }
        mLlFloatMenu.setPivotY(expandDown ? 0f : menuHeight);
    }

    /**
     * Caches the logo height (laid-out, else measured, else 50dp) and the menu's unconstrained
     * measured height, raised to at least the logo height.
     */
    private void updateMenuMetrics() {
        if (mLlFloatMenu == null) {
            return;
        }

        int logoHeight = 0;
        if (mFlFloatLogo != null) {
            logoHeight = mFlFloatLogo.getHeight();
        }
        if (logoHeight <= 0 && mFlFloatLogo != null) {
            logoHeight = mFlFloatLogo.getMeasuredHeight();
        }
        if (logoHeight <= 0) {
            logoHeight = dpToPx(50);
        }

        // A GONE menu is set INVISIBLE only for this measure, and its old visibility is restored
        // afterward.
        int oldVisibility = mLlFloatMenu.getVisibility();
        if (oldVisibility == GONE) {
            mLlFloatMenu.setVisibility(INVISIBLE);
        }
        mLlFloatMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredHeight = mLlFloatMenu.getMeasuredHeight();
        mLlFloatMenu.setVisibility(oldVisibility);

        mLogoContentHeight = logoHeight;
        mMenuContentHeight = measuredHeight >= logoHeight ? measuredHeight : logoHeight;
    }

    /**
     * Opening down, the menu's top aligns with the logo's top; opening up, its bottom aligns with
     * the logo's bottom. E.g. logo y 2000, logo 138, menu 600 gives 2000+138-600 = 1538, which is
     * then clamped to 0..1740 on a 2340 px screen.
     */
    private void updateMenuWindowPosition() {
        ensureMenuWindowParams();
        int baseY = mWmParams.y;
        int logoHeight = getLogoContentHeight();
        int menuHeight = getMenuContentHeight();
        int menuY = mMenuExpandDown ? baseY : (baseY + logoHeight - menuHeight);

        int minY = getDragMinY();
        int maxY = getDragMaxY(menuHeight);
        if (menuY < minY) {
            menuY = minY;
        } else if (menuY > maxY) {
            menuY = maxY;
        }

        // The menu shares the logo's x, so it appears in the logo's column.
        mMenuWmParams.x = mWmParams.x;
        mMenuWmParams.y = menuY;
    }

    /**
     * Rows are rebuilt from scratch. Each tap hides the menu, runs the action for the item's type,
     * then reports the index to the listener; the exit row is appended only when there is at least
     * one item.
     */
    private void buildDynamicMenuItems() {
        if (mLlFloatMenu == null) {
            return;
        }

        mLlFloatMenu.removeAllViews();

        if (mMenuItems.isEmpty()) {
            return;
        }

        for (int i = 0; i < mMenuItems.size(); i++) {
            final MenuItem item = mMenuItems.get(i);
            // Copied into final locals so each listener keeps its own item and index.
            final int position = i;
            MenuItemConfig config = new MenuItemConfig(item.text, item.iconResName, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenu();
                    handleMenuItemAction(item);
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onMenuItemClick(position, item);
                    }
                }
            });
            mLlFloatMenu.addView(createMenuItemView(config));
        }

        // The exit row only closes the menu; it is not reported to the listener and is not counted
        // in positions.
        MenuItemConfig exitConfig = new MenuItemConfig("退出", "cl_single_floating_menu_quit", new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        mLlFloatMenu.addView(createMenuItemView(exitConfig));
    }

    private TextView createMenuItemView(MenuItemConfig config) {
        TextView textView = new TextView(mContext);
        // Each row is a sixth of the shorter screen side and at least 1 px wide; e.g. 1080 / 6 =
        // 180 px.
        int itemWidth = Math.max(1, Math.min(mScreenWidth, mScreenHeight) / 6);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(itemParams);

        int itemPadding = dpToPx(2);
        textView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        textView.setText(config.text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setGravity(Gravity.CENTER);

        // A zero resource id is treated as a missing icon: the row shows text only and the case is
        // logged.
        int iconResId = ResourceUtil.getDrawableId(mContext, config.iconResName);
        if (iconResId != 0) {
            Drawable icon = mContext.getResources().getDrawable(iconResId);
            int iconSize = dpToPx(50);
            // setCompoundDrawables draws with the drawable's bounds, so they are set to a 50dp
            // square first; the icon sits above the text.
            icon.setBounds(0, 0, iconSize, iconSize);
            textView.setCompoundDrawables(null, icon, null, null);
        } else {
            LogUtil.e("floating menu item [" + config.text + "] icon not exists");
        }

        textView.setOnClickListener(config.clickListener);
        return textView;
    }

    /**
     * Holds one row's label, icon resource name and click listener for createMenuItemView.
     */
    private static class MenuItemConfig {
        final String text;
        final String iconResName;
        final View.OnClickListener clickListener;

        MenuItemConfig(String text, String iconResName, View.OnClickListener clickListener) {
            this.text = text;
            this.iconResName = iconResName;
            this.clickListener = clickListener;
        }
    }

    /**
     * Dispatches on item.type, where value is the text, the image resource name or the link; type
     * 0 from the two-argument constructor and unknown types do nothing.
     */
    private void handleMenuItemAction(MenuItem item) {
        if (item == null) {
            return;
        }

        switch (item.type) {
            case MenuItem.TYPE_TEXT:
                showTextDialog(item.text, item.value);
                break;
            case MenuItem.TYPE_IMAGE:
                showImageDialog(item.text, item.value);
                break;
            case MenuItem.TYPE_REP_LINK:
                openRepLink(item.value);
                break;
            case MenuItem.TYPE_LINK:
                openExternalLink(item.value);
                break;
            default:
                break;
        }
    }

    /**
     * Empty content shows nothing. Otherwise the text sits in a ScrollView so long content can
     * scroll, with a default title when none is given and a Close button that dismisses the
     * dialog.
     */
    private void showTextDialog(String title, String content) {
        if (TextUtils.isEmpty(content)) {
            LogUtil.e("Text content is empty");
            return;
        }

        ScrollView scrollView = new ScrollView(mContext);
        int horizontalPadding = dpToPx(16);
        int verticalPadding = dpToPx(16);

        TextView textView = new TextView(mContext);
        textView.setText(content);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF222222);
        textView.setLineSpacing(dpToPx(4), 1.0f);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        scrollView.addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(mContext)
                .setTitle(TextUtils.isEmpty(title) ? "Text Content" : title)
                .setView(scrollView)
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * value names a drawable resource; an unknown name (id 0) is logged and no dialog opens.
     * FIT_CENTER with adjustViewBounds keeps the image's aspect ratio inside the scrolling dialog.
     */
    private void showImageDialog(String title, String imageResName) {
        int imageResId = ResourceUtil.getDrawableId(mContext, imageResName);
        if (imageResId == 0) {
            LogUtil.e("Unable to load image: " + imageResName);
            return;
        }

        ScrollView scrollView = new ScrollView(mContext);
        int padding = dpToPx(16);
        ImageView imageView = new ImageView(mContext);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageResource(imageResId);
        scrollView.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(mContext)
                .setTitle(TextUtils.isEmpty(title) ? "Image Content" : title)
                .setView(scrollView)
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * Passes a non-empty link to TapTapRep.open; the callback only logs success, or the error code
     * and message.
     */
    private void openRepLink(String link) {
        if (TextUtils.isEmpty(link)) {
            LogUtil.e("REP link is empty");
            return;
        }

        TapTapRep.open(link, new TapRepResultCallback() {
            @Override
            public void onRepFail(int errorCode, String errorMessage) {
                LogUtil.e("REP Link open failed, errorCode: " + errorCode + ", errorMessage: " + errorMessage);
            }

            @Override
            public void onRepSuccess() {
                LogUtil.i("REP Link open success");
            }
        });
    }

    /**
     * Opens the link with an ACTION_VIEW intent; when nothing can handle it, the failure is only
     * logged.
     */
    private void openExternalLink(String link) {
        if (TextUtils.isEmpty(link)) {
            LogUtil.e("Link is empty");
            return;
        }

        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!startActivitySafely(linkIntent)) {
            LogUtil.e("No app can handle this link");
        }
    }

    /**
     * Returns false when no activity resolves the intent or startActivity throws, and true once
     * the activity has been started.
     */
    private boolean startActivitySafely(Intent intent) {
        try {
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                return false;
            }
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e("Failed to open intent: " + intent + ", exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Compares raw screen coordinates with the menu's on-screen rectangle; a menu that is not
     * attached or has zero size never contains the point.
     */
    private boolean isTouchInsideMenu(float rawX, float rawY) {
        if (mLlFloatMenu == null || mLlFloatMenu.getWindowToken() == null) {
            return false;
        }

        if (mLlFloatMenu.getWidth() <= 0 || mLlFloatMenu.getHeight() <= 0) {
            return false;
        }

        int[] location = new int[2];
        mLlFloatMenu.getLocationOnScreen(location);
        Rect menuRect = new Rect(
                location[0],
                location[1],
                location[0] + mLlFloatMenu.getWidth(),
                location[1] + mLlFloatMenu.getHeight()
        );
        return menuRect.contains((int) rawX, (int) rawY);
    }

    private void cancelLogoIdleSwitch() {
        removeCallbacks(mLogoIdleRunnable);
    }

    /**
     * Any pending switch is cancelled first, so at most one is queued; nothing is posted while the
     * menu is visible or the logo frame is hidden.
     */
    private void scheduleLogoIdleIfNeeded() {
        cancelLogoIdleSwitch();
        if (mLlFloatMenu != null && mLlFloatMenu.getVisibility() == VISIBLE) {
            return;
        }
        if (mFlFloatLogo == null || mFlFloatLogo.getVisibility() != VISIBLE) {
            return;
        }
        postDelayed(mLogoIdleRunnable, LOGO_IDLE_DELAY);
    }

    /**
     * The translation is reset even when the image was not swapped, which also clears any leftover
     * offset.
     */
    private void restoreNormalLogoIfNeeded() {
        if (mIvFloatLogo == null) {
            return;
        }

        if (mTransparentLogoShown) {
            mIvFloatLogo.setImageResource(ResourceUtil.getDrawableId(mContext, "cl_single_floating_logo"));
            mTransparentLogoShown = false;
        }
        mIvFloatLogo.setTranslationX(0f);
    }

    /**
     * Shifts the image by half the logo width toward the attached edge; e.g. a 138 px logo on the
     * left edge moves by -69 px, so half of it is clipped.
     */
    private void switchToTransparentLogo() {
        if (mIvFloatLogo == null || mTransparentLogoShown) {
            return;
        }

        mIvFloatLogo.setImageResource(ResourceUtil.getDrawableId(mContext, "cl_single_floating_logo_translucent"));
        mTransparentLogoShown = true;

        int hiddenWidth = Math.max(1, mLogoSizePx / 2);
        mIvFloatLogo.setTranslationX(mAttachedToRight ? hiddenWidth : -hiddenWidth);
    }

    /**
     * Slides x linearly over 180 ms to 0 or to the screen width minus the view width, keeping y;
     * e.g. from 300 to 942, after 90 ms x is 300 + 321 = 621. The first step is posted, later
     * steps run on each animation frame, and the last step sets x exactly to the target.
     */
    private void snapToEdge(final boolean toRight) {
        final int startX = mWmParams.x;
        final int startY = mWmParams.y;
        final int targetX = toRight ? Math.max(0, mScreenWidth - getFloatingContentWidth()) : 0;
        final long startTime = SystemClock.uptimeMillis();
        final int duration = 180;
        // Recorded at once, so the translucent logo later shifts toward this edge.
        mAttachedToRight = toRight;

        post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float progress = elapsed / (float) duration;
                if (progress >= 1f) {
                    mWmParams.x = targetX;
                    mWmParams.y = startY;
                    updateLayout();
                    return;
                }

                int currentX = startX + (int) ((targetX - startX) * progress);
                mWmParams.x = currentX;
                mWmParams.y = startY;
                updateLayout();
                postOnAnimation(this);
            }
        });
    }

    /**
     * Receives the tapped item and its index in the list given to setMenuItems.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, MenuItem item);
    }

    /**
     * One menu row: label, icon resource name, action type and the value that action uses.
     */
    public static class MenuItem {
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_IMAGE = 2;
        public static final int TYPE_REP_LINK = 3;
        public static final int TYPE_LINK = 4;

        public final String text;
        public final String iconResName;
        public final int type;
        public final String value;

        /**
         * Type 0 matches no action, so such an item only notifies the listener; value repeats the
         * label.
         */
        public MenuItem(String text, String iconResName) {
            this(text, iconResName, 0, text);
        }

        public MenuItem(String text, String iconResName, int type, String value) {
            this.text = text;
            this.iconResName = iconResName;
            this.type = type;
            this.value = value;
        }
    }
}

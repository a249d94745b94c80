/*
 * Resolves sdk resources by name at run time in the application's own package, through the context
 * held by AlContext, then reads strings, drawables, colors and sizes by id; every call needs
 * AlContext.setContext to have run first.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the sdk's resources by name in the app's package.
 */
public class Res {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and the id, layout,
     * string, color and drawable lookups pass that 0 on unchanged.
     */
    private static int identifier(String name, String type) {
        Context context = AlContext.appContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    /**
     * @return the size of the dimension in pixels.
     */
    public static int dimen(String name) {
        // Resolves the name to an id first, then converts the dimension to whole pixels for the
        // current screen density.
        return AlContext.appContext().getResources().getDimensionPixelSize(identifier(name, "dimen"));
    }

    public static String getString(int id) {
        return AlContext.appContext().getString(id);
    }

    public static Drawable getDrawable(int id) {
        return AlContext.appContext().getDrawable(id);
    }

    public static int getColor(int id) {
        return AlContext.appContext().getColor(id);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.5 + 0.5 = 16, and at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * AlContext.appContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}

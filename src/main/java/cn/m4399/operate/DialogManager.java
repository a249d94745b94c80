/*
 * Keeps a list of dialogs for each activity in a WeakHashMap, so an entry can go once its activity
 * is no longer strongly held, and dismisses the whole list at once.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The sdk's dialogs that show on each activity.
 */
public class DialogManager {
    private static final Map<Activity, List<Dialog>> SHOWING = new WeakHashMap<>();

    public static void register(Activity activity, Dialog dialog) {
        List<Dialog> dialogs = SHOWING.get(activity);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            SHOWING.put(activity, dialogs);
        }
        // Registering the same dialog twice keeps a single entry.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public static void unregister(Activity activity, Dialog dialog) {
        List<Dialog> dialogs = SHOWING.get(activity);
        if (dialogs != null) {
            dialogs.remove(dialog);
        }
    }

    public static void dismissAll(Activity activity) {
        // The entry is removed before dismissing, so a later register for this activity starts a
        // new list.
        List<Dialog> dialogs = SHOWING.remove(activity);
        if (dialogs == null) {
            return;
        }
        // Walks a copy, so changes to the list during dismiss do not disturb the loop.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}

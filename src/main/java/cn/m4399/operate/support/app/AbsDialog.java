/*
 * Base for the sdk's dialogs, which take their layout and width from a Builder. onCreate drops the
 * title, sets the layout and width, optionally extends into the display cutout, then calls
 * initContent before initActions, so handlers are attached to views that already hold their
 * content. show and dismiss keep DialogManager informed of the dialog under its activity.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.DialogManager;
import cn.m4399.operate.provider.SdkInfoProvider;

/**
 * A dialog of the sdk: its layout and width come from the {@link Builder}; once created it
 * builds its content, then its actions. It is known to {@link DialogManager} while it shows.
 */
public abstract class AbsDialog extends Dialog {
    private final Activity activity;
    private final Builder builder;

    public AbsDialog(Activity activity, Builder builder) {
        super(activity);
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.layout);
        Window window = getWindow();
        // The height always wraps the content; only the width is chosen, WRAP_CONTENT unless the
        // Builder sets one.
        window.setLayout(builder.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && SdkInfoProvider.getInstance().getConfig().isCompatNotch()) {
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        initContent();
        initActions();
    }

    protected abstract void initContent();

    protected abstract void initActions();

    @Override
    public void show() {
        super.show();
        // Registered after super.show and unregistered before super.dismiss, so DialogManager
        // lists the dialog only between those two calls.
        DialogManager.register(activity, this);
    }

    @Override
    public void dismiss() {
        DialogManager.unregister(activity, this);
        super.dismiss();
    }

    protected void setClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        // A layout without this id is skipped without error.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected void setViewText(int id, CharSequence text) {
        // The cast fails if the id belongs to a view that is not a TextView.
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    public static class Builder {
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Must be set before the dialog is created; its default 0 names no layout resource.
         */
        private int layout;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }
    }
}

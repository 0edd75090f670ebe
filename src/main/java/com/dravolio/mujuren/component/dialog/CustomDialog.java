/*
 * Builds a two-button message dialog from a fixed layout. Builder collects the title, message,
 * button texts and listeners, and create inflates the layout, fills it and wires the buttons.
 * Every dismissal clears the builder the application holds, then calls the caller's dismiss
 * listener. create does not register the builder with WebApplication itself; whoever shows the
 * dialog must do that.
 */
package com.dravolio.mujuren.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravolio.mujuren.R;
import com.dravolio.mujuren.WebApplication;

/**
 * 【模块】自定义提示框：标题、内容、取消与确定按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder for chaining; values are read only in create, so setters
     * called after create change nothing already built.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, since Android rejects window features requested
            // once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
            // Empty or null text hides a button, so a dialog given only setPositiveButton shows a
            // single button.
            initButton(dialog, R.id.btn_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            initButton(dialog, R.id.btn_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            // This replaces any dismiss listener set on the dialog itself; callers pass theirs
            // through setDismissListener so that it runs after the release.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The application holds this builder while the dialog shows. Releasing it lets
                    // the next dialog show.
                    ((WebApplication) context.getApplicationContext()).setmCustomDialogBuilder(null);
                    // Reached on every dismissal, whether from a button or any other way the
                    // dialog closes.
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialogInterface);
                    }
                }
            });
            return dialog;
        }

        /**
         * A button without text is hidden. Any click dismisses the dialog after the listener, if
         * one was given, has run.
         */
        private void initButton(final CustomDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(id);
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, so
                        // one listener can serve both buttons.
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}

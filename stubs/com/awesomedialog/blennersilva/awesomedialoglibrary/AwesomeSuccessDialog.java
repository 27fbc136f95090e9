/*
 * Stand-in for the success dialog library (not served by Maven Central): a plain dialog with an
 * icon on a coloured circle, a title, a message and one positive button. Only the members this
 * app calls.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

/**
 * Builds an untitled Dialog holding a vertical stack of icon, title, message and a positive
 * button, which stays hidden until setPositiveButtonText gives it text. Each setter changes those
 * views and returns the same object for chaining, and colours are read from resource ids through
 * ContextCompat. A button click dismisses the dialog before running the closure, and nothing
 * appears until show().
 */
public class AwesomeSuccessDialog {

    private final Context context;
    private final Dialog dialog;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;

    public AwesomeSuccessDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        messageView = new TextView(context);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        layout.addView(iconView);
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(positiveButton);
        dialog.setContentView(layout);
    }

    public AwesomeSuccessDialog setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public AwesomeSuccessDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public AwesomeSuccessDialog setColoredCircle(int colorRes) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, colorRes));
        iconView.setBackground(circle);
        return this;
    }

    public AwesomeSuccessDialog setDialogIconAndColor(int iconRes, int colorRes) {
        iconView.setImageResource(iconRes);
        iconView.setColorFilter(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public AwesomeSuccessDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int colorRes) {
        positiveButton.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonTextColor(int colorRes) {
        positiveButton.setTextColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonClick(final Closure closure) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closure.exec();
            }
        });
        return this;
    }

    public AwesomeSuccessDialog show() {
        dialog.show();
        return this;
    }
}

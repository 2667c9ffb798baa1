/*
 * Shows and closes the blocking loader dialog that Http puts up while a request runs.
 */
package com.drasazo.boostwsvpn.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.drasazo.boostwsvpn.R;

import java.util.Objects;

public class AlertDialogUtil {

    /**
     * Returns a dialog that is already showing. The caller must keep it and pass it to close,
     * because setCancelable(false) stops the back button from dismissing it.
     */
    public Dialog loader(Context context) {

        Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This must come before setContentView, since Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
        dialog.setContentView(R.layout.loader_fragment);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;

    }

    public void close(Dialog dialog) {

        dialog.dismiss();

    }
}

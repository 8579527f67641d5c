/*
 * Shows a text toast at once for a given context, text and duration through one static call.
 */
package com.melsavia.stk.personal;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

}

/*
 * Builds alert dialogs in the app's AppAlertDialog style through COUIAlertDialog.Builder, and
 * creates the save-exit warning dialog straight from that builder with no title, message or
 * buttons set.
 */
package com.oplus.heartrate.detect.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.oplus.heartrate.detect.R;

public class DialogHelper {

    public static AlertDialog createSaveExitWarningDialog(Context context) {
        AlertDialog.Builder builder = getDialogBuilder(context);
        return builder.create();
    }

    public static AlertDialog.Builder getDialogBuilder(Context context) {
        AlertDialog.Builder builder = null;
        // A null context yields a null builder.
        if (context != null) {
            builder = new COUIAlertDialog.Builder(context, R.style.AppAlertDialog);
        }
        return builder;
    }
}

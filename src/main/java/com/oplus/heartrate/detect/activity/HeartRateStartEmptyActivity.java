/*
 * Gates launch on a stored user-agreement flag. When the flag is already true, it starts the main
 * activity at once and finishes. Otherwise it shows a dialog that cannot be cancelled: agreeing
 * stores the flag and continues, and exiting just finishes. After the dialog is shown, the button
 * colors are set, and outside night mode the title and message colors are set too, with those
 * views reached by reflection.
 */
package com.oplus.heartrate.detect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.base.BaseTabActivity;
import com.oplus.heartrate.detect.db.SharedPrefHelper;
import com.oplus.heartrate.detect.utils.DialogHelper;
import com.oplus.heartrate.detect.utils.OplusLog;
import com.oplus.heartrate.detect.utils.OplusTrackUtil;
import com.oplus.heartrate.detect.utils.ReflectUtils;
import com.oplus.heartrate.detect.utils.StatusBarUtil;
import com.oplus.heartrate.detect.utils.Util;

public class HeartRateStartEmptyActivity extends BaseTabActivity {
    public static final String TAG = "HeartRateStartEmptyActivity";

    /**
     * Value passed to the launch report in startAndFinish; it is never changed here.
     */
    private int start = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OplusLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_heart_rate_start_empty);
        StatusBarUtil.setStatusBarTransparentAndBlackFont(this);
        if (SharedPrefHelper.getHelper().readBoolean(SharedPrefHelper.USER_AGREE, false)) {
            startAndFinish();
        } else {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Clearing the translucent-status and fullscreen flags only on the dialog path gives
            // the agreement dialog a normal window with a visible status bar.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(layoutParams);
            // Cancelling is disabled, so back presses and outside touches cannot dismiss the
            // dialog; the user must agree or exit.
            AlertDialog agreeDialog = DialogHelper.getDialogBuilder(this)
                    .setTitle(R.string.heart_rate_user_must_know)
                    .setMessage(R.string.heart_rate_user_must_know_content)
                    .setNegativeButton(R.string.heart_rate_user_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.heart_rate_user_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPrefHelper.getHelper().writePref(SharedPrefHelper.USER_AGREE, true);
                            startAndFinish();
                        }
                    }).setCancelable(false)
                    .create();
            agreeDialog.show();
            // Buttons are looked up only after show(), because an AlertDialog creates its buttons
            // when it is first shown and getButton returns null before that.
            Button positiveButton = agreeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(getResources().getColor(R.color.gray_70, null));
            }
            Button negativeButton = agreeDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.gray_70, null));
            }
            if (!Util.isNightMode(this)) {
                // The title and message views are read through the dialog's internal fields by
                // reflection, and each result is null-checked before use.
                TextView title = (TextView) ReflectUtils.reflect(agreeDialog).field("mAlert").field("mTitleView").get();
                if (title != null) {
                    title.setTextColor(getResources().getColor(R.color.gray_70, null));
                }
                TextView message = (TextView) ReflectUtils.reflect(agreeDialog).field("mAlert").field("mMessageView").get();
                if (message != null) {
                    message.setTextColor(getResources().getColor(R.color.gray_70, null));
                }
            }
        }
    }

    private void startAndFinish() {
        Intent secondIntent = new Intent(this, HeartRateMainActivity.class);
        // SINGLE_TOP reuses the main activity if it is already on top. This activity then
        // finishes, so back does not return to the gate, and the launch is reported afterwards.
        secondIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(secondIntent);
        finish();
        OplusTrackUtil.onLauncherReport(start);
    }
}

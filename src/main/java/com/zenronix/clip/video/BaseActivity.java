package com.zenronix.clip.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Asks Android for the permission, first showing the rationale where Android says one should
     * be shown. The answer reaches onRequestPermissionsResult with requestCode.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // Android answers true only after the user has refused this permission before without
        // asking not to be asked again, so a first request goes straight to the system dialog.
        if (shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request waits for OK, so the rationale is read before the system
                            // dialog appears.
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }
}

package com.telrito.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.telrito.R;

/**
 * The Class LicenseManager.
 */
public class LicenseManager {

    // Generate 20 random bytes, and put them here.
    /** The Constant SALT. */
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /** The m handler. */
    private Handler mHandler;

    /** The current activity. */
    private Activity currentActivity;

    /** The m checker. */
    // Checker that checks if it is a valid customer
    private LicenseChecker mChecker;

    /** The m license checker callback. */
    // Call back that are used by method doCheck()
    private LicenseCheckerCallback mLicenseCheckerCallback;

    /**
     * Instantiates a new license manager.
     *
     * @param activity the activity
     */
    public LicenseManager(Activity activity) {
        // Try to use more data here. ANDROID_ID is a single point of attack.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The no-argument Handler binds to the looper of the constructing thread, so the manager
        // must be built on the UI thread for the dialogs that displayDialog posts to appear there.
        mHandler = new Handler();
        currentActivity = activity;
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(
                currentActivity, new ServerManagedPolicy(currentActivity,
                new AESObfuscator(SALT, activity.getPackageName(), deviceId)),

                LibSettings.sharedInstance().getCallback().getBase64EncodedPublicKey()

        );

    }

    /**
     * On create dialog.
     *
     * @param id the id
     * @return the dialog
     */
    protected Dialog onCreateDialog(int id) {
        // Only id 1 selects the retry variant, and any other id gives the buy variant; the choice
        // changes both the message and the positive button.
        final boolean bRetry = id == 1;
        return new AlertDialog.Builder(currentActivity)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
                .setPositiveButton(bRetry ? R.string.retry_button : R.string.buy_button, new DialogInterface.OnClickListener() {
                    // The listener keeps its own copy of the choice that was made when the dialog
                    // was built.
                    boolean mRetry = bRetry;

                    public void onClick(DialogInterface dialog, int which) {
                        if (mRetry) {
                            // Retrying reruns the whole check, which may again end in dontAllow
                            // and post a new dialog.
                            doCheck();
                        } else {
                            String url = "http://market.android.com/details?id=";
                            // Opens the store listing for this app by appending the package name
                            // to the details URL.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + currentActivity.getPackageName()));
                            currentActivity.startActivity(marketIntent);
                        }
                    }
                }).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit finishes the hosting activity instead of only dismissing the
                        // dialog.
                        currentActivity.finish();
                    }
                }).create();
    }

    /**
     * Do check.
     */
    // Begin checking the license
    public void doCheck() {
        // The outcome arrives later through mLicenseCheckerCallback, not as a return value.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Shows the unlicensed dialog on the handler's thread when access is not allowed.
     */
    private void displayDialog(final boolean showRetry) {
        // Checker callbacks may arrive off the UI thread, so dialog creation is posted to
        // mHandler's thread.
        mHandler.post(new Runnable() {
            public void run() {
                // Maps the flag to onCreateDialog's id: true gives 1 (the retry dialog) and false
                // gives 0 (the buy dialog).
                Dialog d = onCreateDialog(showRetry ? 1 : 0);
                d.show();
            }
        });
    }

    /**
     * On destroy.
     */
    protected void onDestroy() {
        // Releases the checker, so it belongs in the activity's teardown.
        mChecker.onDestroy();
    }

    /**
     * The Class MyLicenseCheckerCallback.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        /* (non-Javadoc)
         * @see com.android.vending.licensing.LicenseCheckerCallback#allow(int)
         */
        public void allow(int policyReason) {
            if (currentActivity.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
        }
        /* (non-Javadoc)
         * @see com.android.vending.licensing.LicenseCheckerCallback#dontAllow(int)
         */
        public void dontAllow(int policyReason) {
            // Trace: reason 291 leads to displayDialog(true), then onCreateDialog(1) and the retry
            // dialog; any other reason leads to id 0 and the buy dialog.
            if (currentActivity.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should not allow access; 291 is the policy's retry reason
            displayDialog(policyReason == 291);
        }

        /* (non-Javadoc)
         * @see com.android.vending.licensing.LicenseCheckerCallback#applicationError(int)
         */
        public void applicationError(int errorCode) {
            // The error code is formatted into the application_error string resource.
            if (currentActivity.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // This is a polite way of saying the developer made a mistake
            // while setting up or configuring Market.
            String result = String.format(currentActivity.getString(R.string.application_error), errorCode);
        }
    }
}

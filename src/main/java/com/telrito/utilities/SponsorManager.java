/*
 * A process-wide singleton that runs a one-product in-app purchase, records the purchase on the
 * device and asks the user to rate the app. prepare must be called first with the hosting
 * activity: it stores the activity and callback, creates an IabHelper and, once setup succeeds,
 * can schedule consumeALLHandler to consume an owned sponsor item and mark the device as
 * sponsored. sponsor starts the purchase flow, and the host must forward its activity results
 * through handleActivityResult. The sponsored flag, the encrypted device marker and the rated flag
 * all live in the SharedPreferences file named by the LibSettings storage path, which is opened
 * through currentActivity.
 */
package com.telrito.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telrito.R;
import com.telrito.iap.IabHelper;
import com.telrito.iap.IabResult;
import com.telrito.iap.Inventory;
import com.telrito.iap.Purchase;
import com.telrito.utilities.encryption.NewAES;

import java.util.UUID;

import org.apache.log4j.Logger;

public class SponsorManager
{

	// KEYS for shared preferences
	public static final String KEY_SPONSORED_FLAG = "KEY_SPONSORED_FLAG";
	public static final String KEY_SPONSORED = "KEY_SPONSORED";
	public static final String KEY_RATED = "KEY_RATED";

	private static final String logTag = SponsorManager.class.getName();

	
	
	private SponsorManagerCallback callback;


	public interface SponsorManagerCallback {
		
		public void SponsorManagerDidBought();
	}
	
	
	private static SponsorManager instance;
	/**
	 * Static so that repeated calls to checkAndRate open at most one rating dialog; every rating
	 * button resets it.
	 */
	private static boolean prompting = false;
	// IAB Class
	IabHelper mHelper;
	// Regular Activity as current and future reference
	Activity currentActivity;
	/** Toggle for log details */
	boolean keepLog = true;
	/** For the consume all bought goods */
	Handler consumeALLHandler = new Handler() {
		// The message content is ignored, and any message triggers an inventory query. If the
		// sponsor SKU is owned, its purchase is consumed, the device is recorded as sponsored and
		// the callback is told, so a purchase found in the inventory becomes the local sponsored
		// record.
		@Override
		public void handleMessage(Message msg) {
			try {
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result,
							Inventory inv) {

						Purchase p = inv.getPurchase(LibSettings.sharedInstance().getCallback().getSponsorSKU());
						if (p != null) {
							if (keepLog)
								Log.d(logTag, "Start asyn consume");
							// A null listener means the consume result is not awaited, and
							// sponsored() runs immediately afterwards.
							mHelper.consumeAsync(p, null);
							sponsored();
							
							if(callback!=null){
								callback.SponsorManagerDidBought();
							}
							
						} else {
							if (keepLog)
								Log.d(logTag, "Inventory null");
						}
						
					}
				});

			} catch (Exception e) {
				// Exceptions thrown while starting the query are only logged.
				Log.e(logTag, e.getMessage(), e);
			}
		}
	};

	private SponsorManager() {
		keepLog = LibSettings.sharedInstance().getCallback().keepLog();
	}

	/**
	 * Created on the first call, and every later call returns the same instance, so its fields are
	 * shared by every activity that uses it.
	 */
	public static SponsorManager sharedInstance() {
		if (instance == null) {
			instance = new SponsorManager();
		}

		return instance;
	}

	public void prepare(final Activity activity, final boolean consumeALL, SponsorManagerCallback callback) {
		
		
		Logger log = Logger.getLogger(SponsorManager.class);
		this.callback=callback;
		log.info("PocketSpace(FTP) Created");

		// Advoid to create dup helper
		if (currentActivity != null && activity != currentActivity) {

			// When prepare gets a different activity, the helper bound to the previous one is
			// disposed first.
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = null;
		}

		currentActivity = activity;

		if (keepLog)
			Log.d(logTag, "Creating IAB helper.");
		// A new helper is created on every prepare call, using the public key from the LibSettings
		// callback.
		mHelper = new IabHelper(activity,
				LibSettings.sharedInstance().getCallback().getBase64EncodedPublicKey());

		mHelper.enableDebugLogging(LibSettings.sharedInstance().getCallback().IAPDebug());

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (keepLog)
					Log.d(logTag, "Setup finished.");

				// If setup fails, the user sees a toast and no consumption is scheduled.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(currentActivity,
							"Problem setting up in-app billing: " + result,
							Toast.LENGTH_LONG).show();
					return;
				}

				if (consumeALL) {
					if (keepLog)
						Log.d(logTag, "Consume All start");

					// Sends message code 1000 after a 1000 ms delay; handleMessage ignores the
					// code.
					consumeALLHandler.sendEmptyMessageDelayed(1000, 1000);
				}
			}
		});

	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// Without this forwarding, the helper never receives the result of the purchase flow
			// that sponsor starts.
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void destroy(Activity activity) {
		// Only the activity that last called prepare disposes the helper; calls from any other
		// activity are ignored.
		if (currentActivity == activity) {
			if (keepLog)
				Log.d(logTag, "Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = null;
		}
	}

	public void sponsor(IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {

		// Requires a prepared helper; 1001 is the request code that comes back through
		// handleActivityResult.
		mHelper.launchPurchaseFlow(currentActivity, LibSettings.sharedInstance().getCallback().getSponsorSKU(), 1001,
				mPurchaseFinishedListener);

	}

	// Stores the device id, padded with random text on both sides and encrypted
	public void sponsored() {
		try {

			// Example: for device id "ID1", the plaintext is 10 random characters, then "ID1",
			// then 10 more, 23 characters in all; isSponsored strips exactly 10 from each end.
			String newVal = UUID.randomUUID().toString().substring(0, 10) + Device.getID()
					+ UUID.randomUUID().toString().substring(0, 10);

			// Uses the same key string that isSponsored decrypts with; if only one of them
			// changes, no stored marker will match.
			newVal = NewAES.encrypt("SPONSOR_KEY_PLACEHOLDER", newVal);

			// We need an Editor object to make preference changes.
			SharedPreferences settings = currentActivity.getSharedPreferences(
					LibSettings.sharedInstance().getCallback().getStoragePath(), 0);

			SharedPreferences.Editor editor = settings.edit();
			// Both the flag and the encrypted marker are written, and isSponsored needs both.
			editor.putBoolean(KEY_SPONSORED_FLAG, true);
			editor.putString(KEY_SPONSORED, newVal);
			// Commit the edits!
			editor.commit();
		} catch (Exception ex) {
			// A failure is only logged and leaves the previous preference values in place.
			Log.e(logTag, ex.getMessage(), ex);
		}

	}

	public boolean isSponsored() {

		try {
			SharedPreferences settings = currentActivity.getSharedPreferences(
					LibSettings.sharedInstance().getCallback().getStoragePath(), 0);

			// Mode 0 equals MODE_PRIVATE, so all methods here open the same preference file.
			boolean sponsored = settings.getBoolean(KEY_SPONSORED_FLAG, false);

			if (sponsored) {

				String myValue = settings.getString(KEY_SPONSORED, "");

				String decryptedValue = NewAES.decrypt("SPONSOR_KEY_PLACEHOLDER", myValue);
				// Trace: a 23-character plaintext loses its first 10 characters here, leaving 13,
				// and the next line drops the last 10, leaving "ID1" to compare with
				// Device.getID().
				decryptedValue = decryptedValue.substring(10);
				decryptedValue = decryptedValue.substring(0, decryptedValue.length() - 10);

				if (decryptedValue.equals(Device.getID())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		} catch (Exception ex) {
			Log.e(logTag, ex.getMessage(), ex);

			// Any failure, such as a decryption error or a marker too short to trim, counts as not
			// sponsored.
			return false;
		}
	}

	public void promptSponsorAlert(final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {
		// Relies on currentActivity set by prepare; the dialog cannot be cancelled, so the user
		// must press a button.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
		alertDialogBuilder.setTitle(R.string.sponsor_title);

		alertDialogBuilder.setMessage(R.string.sponsor_content).setCancelable(false)
				.setPositiveButton(R.string.sponsor_yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						sponsor(mPurchaseFinishedListener);

					}
				}).setNegativeButton(R.string.sponsor_no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// no need to do anything, let it go
						dialog.cancel();
					}
				});

		// show it
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void rated() {

		// We need an Editor object to make preference changes.
		SharedPreferences settings = currentActivity.getSharedPreferences(
				LibSettings.sharedInstance().getCallback().getStoragePath(), Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(KEY_RATED, true);

		editor.commit();

	}

	public void checkAndRate(final Activity activity) {

		// The preferences and the dialog use currentActivity from prepare, while the store intent
		// uses the activity argument.
		SharedPreferences settings = currentActivity.getSharedPreferences(
				LibSettings.sharedInstance().getCallback().getStoragePath(), Activity.MODE_PRIVATE);

		boolean rated = settings.getBoolean(KEY_RATED, false);
		// The prompt shows only if the user has not yet rated or declined and no rating dialog is
		// already open.
		if (rated == false && prompting == false) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
			alertDialogBuilder.setTitle(R.string.rating_title);

			alertDialogBuilder.setMessage(R.string.rating_content).setCancelable(false)
					.setPositiveButton(R.string.rating_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// Opens the store page through the market scheme and then records the
							// app as rated.
							Intent goToMarket = new Intent(Intent.ACTION_VIEW);
							goToMarket.setData(Uri.parse("market://details?id="
									+ activity.getPackageName()));

							activity.startActivity(goToMarket);

							rated();
							dialog.cancel();
							prompting = false;
						}
					}).setNegativeButton(R.string.rating_no, new DialogInterface.OnClickListener() {

						// Declining also records the app as rated, so the prompt never appears
						// again.
						public void onClick(DialogInterface dialog, int id) {

							// no more prompting
							rated();

							dialog.cancel();
							prompting = false;
						}
					}).setNeutralButton(R.string.rating_nexttime, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							// "Next time" leaves the rated flag unset, so a later call shows the
							// prompt again.
							dialog.cancel();
							prompting = false;
						}
					});

			// show it
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			// Set after show, so a second call before any button is pressed does nothing.
			prompting = true;
		}
	}

}

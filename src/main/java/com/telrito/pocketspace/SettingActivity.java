/*
 * Settings screen that loads the guest flag, account name, password and root path from the app's
 * private preferences and writes every change straight back. The guest checkbox switches the two
 * account fields between fixed read-only "guest" text and the stored credentials. The text
 * watchers save only while the checkbox is unchecked, so stored credentials survive guest mode.
 * The root path comes either from typing or from DialogChooseDirectory, which reports back through
 * onChooseDirectory. The sponsor button is driven by SponsorManager: it is prepared in onStart and
 * onResume, released in onDestroy, fed activity results, and hides the button once a purchase
 * succeeds.
 */
package com.telrito.pocketspace;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrito.iap.DialogChooseDirectory;
import com.telrito.iap.IabHelper;
import com.telrito.iap.IabResult;
import com.telrito.iap.Purchase;
import com.telrito.pocketspaceFTP.R;
import com.telrito.utilities.Sharing;
import com.telrito.utilities.SponsorManager;

public class SettingActivity extends Activity implements DialogChooseDirectory.Result{
	/**
	 * Uses MainActivity's class name, so purchase logs from this screen appear under that tag.
	 */
	private static final String logTag = MainActivity.class.getName();

	LinearLayout accountPanel;
	CheckBox guestCheckbox;
	EditText username, password, rootDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		
		
		accountPanel = (LinearLayout) findViewById(R.id.account_panel);
		guestCheckbox = (CheckBox) findViewById(R.id.guest_checkbox);

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		rootDir =  (EditText) findViewById(R.id.root_dir);
		
		// Every read and write on this screen uses this same private preferences file, so each
		// listener below sees the values the others saved.
		SharedPreferences settings = getSharedPreferences(Constants.getStorageKey(), MODE_PRIVATE);
		// With no stored flag the screen starts in guest mode and leaves the account fields as the
		// layout defines them; only a saved false loads and unlocks the credentials.
		boolean isGuest = settings.getBoolean(Constants.KEY_IS_GUEST, true);
		// Set before the root-path watcher is attached, so loading the stored value neither saves
		// it again nor raises the empty-path toast; with nothing stored it shows "/".
		rootDir.setText(settings.getString(Constants.KEY_ROOT_PATH, "/"));
		
		// These texts are also set before the watchers exist, so loading them never rewrites
		// preferences or shows the empty-field toasts.
		if (isGuest == false){
			guestCheckbox.setChecked(false);
			username.setText(settings.getString(Constants.KEY_USERNAME, ""));
			password.setText(settings.getString(Constants.KEY_PASSWORD, ""));
			
			username.setInputType(InputType.TYPE_CLASS_TEXT);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			username.setEnabled(true);
			password.setEnabled(true);
		}
		
		// Called after the checked state has changed, so any setText inside already sees the new
		// state when the watchers below run.
		guestCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(Constants.getStorageKey(), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				if (isChecked){
					// The box is already checked here, so the watchers skip and "guest" is shown
					// but never stored over the saved username and password.
					username.setText("guest");
					password.setText("guest");
					
					// TYPE_NULL together with setEnabled(false) stops the keyboard from editing
					// the fixed guest text.
					username.setInputType(InputType.TYPE_NULL);
					password.setInputType(InputType.TYPE_NULL);
					
					username.setEnabled(false);
					password.setEnabled(false);
					
					editor.putBoolean(Constants.KEY_IS_GUEST, true);
					
				} else {
					// Restoring the text fires the watchers with the box unchecked: they save the
					// same values again, or show the error toast if a stored value is empty.
					username.setText(settings.getString(Constants.KEY_USERNAME, ""));
					password.setText(settings.getString(Constants.KEY_PASSWORD, ""));
					
					username.setInputType(InputType.TYPE_CLASS_TEXT);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
					username.setEnabled(true);
					password.setEnabled(true);
					
					editor.putBoolean(Constants.KEY_IS_GUEST, false);
				}
				// commit() writes synchronously; without it the editor's guest flag change would
				// never reach the preferences.
				editor.commit();
			}
		});
		
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Skipped in guest mode so the placeholder "guest" text never overwrites the
				// stored username.
				if (guestCheckbox.isChecked() == false){
					// Saves on every keystroke and warns on empty text without saving; deleting
					// "bob" one character at a time stores "bo", then "b", and the final empty
					// text only raises the toast, leaving "b" stored.
					if (username.getText() != null && username.getText().toString().length()>0){
						SharedPreferences settings = getSharedPreferences(Constants.getStorageKey(), MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(Constants.KEY_USERNAME, username.getText().toString());
						editor.commit();
					} else {
						Toast.makeText(SettingActivity.this, R.string.setting_error_username, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (guestCheckbox.isChecked() == false){
					// Same rule as the username: each non-empty change is saved, and empty text
					// only warns.
					if (password.getText() != null && password.getText().toString().length()>0){
						SharedPreferences settings = getSharedPreferences(Constants.getStorageKey(), MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(Constants.KEY_PASSWORD, password.getText().toString());
						editor.commit();
					} else {
						Toast.makeText(SettingActivity.this, R.string.setting_error_password, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		
		rootDir.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs in guest mode too, since the root path is separate from the account; it
				// also fires when onChooseDirectory sets the text.
				if (rootDir.getText() != null && rootDir.getText().toString().length()>0){
					SharedPreferences settings = getSharedPreferences(Constants.getStorageKey(), MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(Constants.KEY_ROOT_PATH, rootDir.getText().toString());
					editor.commit();
				} else {
					Toast.makeText(SettingActivity.this, R.string.choose_dir_error, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		/**
		 * Hide the FTP account panel when only HTTP sharing is used
		 */
		if (Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_HTTP){
			// INVISIBLE hides the panel but keeps its space in the layout, unlike the GONE used
			// for the sponsor button below.
			LinearLayout ftpPanel = (LinearLayout) findViewById(R.id.ftp_account_panel);
			ftpPanel.setVisibility(View.INVISIBLE);
		}
		
		// The sponsor button is removed entirely when a purchase is already recorded or when the
		// build type is TYPE_BOTH.
		if (SponsorManager.sharedInstance().isSponsored() || Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_BOTH){
			Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
			sponsorBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Releases any earlier preparation before preparing again, so each resume starts from a
		// fresh SponsorManager setup bound to this activity.
		SponsorManager.sharedInstance().destroy(SettingActivity.this);
		// The callback hides the sponsor button when SponsorManager reports a purchase.
		SponsorManager.sharedInstance().prepare(SettingActivity.this, false, new SponsorManager.SponsorManagerCallback() {
			@Override
			public void SponsorManagerDidBought() {
				Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
				sponsorBtn.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, whose destroy call releases this preparation before making
		// its own.
		SponsorManager.sharedInstance().prepare(SettingActivity.this, false, new SponsorManager.SponsorManagerCallback() {
			@Override
			public void SponsorManagerDidBought() {
				Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
				sponsorBtn.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so that a purchase flow started through SponsorManager can
		// complete.
		SponsorManager.sharedInstance().handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * OnClick Directory Button Action
	 * @param view
	 */
	public void chooseDir(View view){
		// The dialog starts at the filesystem root and reports the pick to onChooseDirectory,
		// because this activity is passed as its Result.
		new DialogChooseDirectory(SettingActivity.this, SettingActivity.this, "/");
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		SponsorManager.sharedInstance().destroy(SettingActivity.this);
	}

	@Override
	public void onChooseDirectory(String dir) {
		// A null or empty choice only warns and leaves both the field and the stored path
		// unchanged.
		if (dir!=null && dir.length()>0){
			// This setText also triggers the root-path watcher, which saves the same value before
			// the explicit write below.
			rootDir.setText(dir);
			
			SharedPreferences settings = getSharedPreferences(Constants.getStorageKey(), MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Constants.KEY_ROOT_PATH, dir);
			editor.commit();
		} else {
			Toast.makeText(SettingActivity.this, R.string.choose_dir_error, Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Handed to SponsorManager.promptSponsorAlert by sponsor(); any failure other than response 7
	 * returns and changes nothing.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);
            // response 7: item already owned, treated as a successful purchase
            if (result.isFailure() && result.getResponse()!=7) {
                return;
            }
            else {
            	Log.d(logTag, "Purchase successful.");
            	// Hides the button at once; on later visits onCreate hides it when SponsorManager
            	// reports isSponsored().
            	SponsorManager.sharedInstance().sponsored();
				Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
				sponsorBtn.setVisibility(View.GONE);
            }
            
        }
    };
	/**
	 * Sponsor layout action
	 * @param view
	 */
	public void sponsor(View view){
		SponsorManager.sharedInstance().promptSponsorAlert(mPurchaseFinishedListener);
		
	}
	/**
	 * Opens the screen for suggesting the app to others
	 */
	public void suggestApp(View view){
		// Starts the Sharing activity with no extras.
		Intent intent = new Intent(SettingActivity.this, Sharing.class);
		startActivity(intent);
	}
	

}

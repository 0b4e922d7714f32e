/*
 * Runs the on-device file servers: one toggle starts an HTTP server, an FTP server or both,
 * depending on the build variant. Both are rooted at the directory saved in the variant's
 * SharedPreferences. The boolean serverStarted is the only state that decides whether serverOnOff
 * starts or stops, and the start and stop paths share the server fields and status labels. The
 * lifecycle methods load a banner, hide it and the sponsor button when sponsored, and stop any
 * running servers in onDestroy.
 */
package com.telrito.pocketspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrito.iap.IabHelper;
import com.telrito.iap.IabResult;
import com.telrito.iap.Purchase;
import com.telrito.pocketspace.network.SimpleWebServer;
import com.telrito.pocketspaceFTP.R;
import com.telrito.utilities.Device;
import com.telrito.utilities.LibSettings;
import com.telrito.utilities.Sharing;
import com.telrito.utilities.SponsorManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class MainActivity extends Activity  {
	private static final String logTag = MainActivity.class.getName(); 
	
	/**
	 * Both fields are set to null by the stop path, so each start builds fresh server objects.
	 */
	FtpServer ftpServer;
	SimpleWebServer webServer;
	
	TextView httpIPAddressTextView;
	TextView httpInputPortTextViw;
	TextView ftpIPAddressTextView;
	TextView ftpInputPortTextViw;
	TextView statusTextView;
	TextView usernamePassword;
	Button serverOnOffBtn;
	LinearLayout adView;
	AdView admobView;

	/**
	 * Set to true only at the end of a complete start, or on purpose just before a failed start
	 * re-enters serverOnOff to tear down.
	 */
	boolean serverStarted = false;
	
	/**
	 * Mirrors the SponsorManager callbacks in onStart and onResume: on success it hides both the
	 * ad container and the sponsor button.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

	        // response 7: item already owned, treated as a successful purchase
	        if (!result.isFailure() || result.getResponse() == 7) {
	        	Log.d(logTag, "Purchase successful.");

	        	SponsorManager.sharedInstance().sponsored();
	        	adView.setVisibility(View.GONE);

	        	Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
	        	sponsorBtn.setVisibility(View.GONE);
	        }
	    }
	};
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The callback and Device are set up before the layout and before
        // Constants.getPocketSpaceType is first called below, which reads Device.getPackageName.
        LibSettings.sharedInstance().setDFLibraryCallback(new LibSettingsImplement(this));
        Device.init(this, true);
                
        setContentView(R.layout.activity_main);
        
		httpIPAddressTextView = (TextView) this.findViewById(R.id.http_ip_address);
		httpInputPortTextViw = (TextView) this.findViewById(R.id.http_input_port);
		ftpIPAddressTextView = (TextView) this.findViewById(R.id.ftp_ip_address);
		ftpInputPortTextViw = (TextView) this.findViewById(R.id.ftp_input_port);
		statusTextView = (TextView) this.findViewById(R.id.status);
		serverOnOffBtn = (Button) this.findViewById(R.id.serverOnOffBtn);
		usernamePassword = (TextView) this.findViewById(R.id.username_password);
        adView =  (LinearLayout) this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        
        // The banner is built in code and placed inside the adView container, so hiding that
        // container later hides the banner too.
        admobView = new AdView(this);
        admobView.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        admobView.setAdSize(AdSize.SMART_BANNER);
        admobView.setAdUnitId(Constants.getAdvID());
        
        admobView.loadAd(adRequest);
        
        adView.addView(admobView);
        
        // Only the single-protocol builds hide a row; the combined build shows both. INVISIBLE
        // keeps the hidden row's space in the layout.
        if(Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_FTP) {
        	LinearLayout httpLayout = (LinearLayout)this.findViewById(R.id.http_input_port_layout);
        	httpLayout.setVisibility(View.INVISIBLE);
        	httpIPAddressTextView.setVisibility(View.INVISIBLE);
        } else if(Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_HTTP) {
        	LinearLayout ftpLayout = (LinearLayout)this.findViewById(R.id.ftp_input_port_layout);
        	ftpLayout.setVisibility(View.INVISIBLE);
        	ftpIPAddressTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
        SponsorManager.sharedInstance().destroy(this);
        
        if (admobView != null) {
        	admobView.destroy();
        }

        // Passing null is enough here: serverOnOff uses its View only to pass it back to itself.
        if (serverStarted) {
        	serverOnOff(null);
        }
    }

    @Override
	protected void onPause() {
		super.onPause();

		if (admobView != null) {
			admobView.pause();
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // destroy is called before prepare, so each resume prepares again with a fresh callback.
        SponsorManager.sharedInstance().destroy(this);
        SponsorManager.sharedInstance().prepare(this, false, new SponsorManager.SponsorManagerCallback() {
			@Override
			public void SponsorManagerDidBought() {
				adView.setVisibility(View.GONE);

    			Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
    			sponsorBtn.setVisibility(View.GONE);
			}
	    });

        if (admobView != null) {
        	admobView.resume();
        }
        
        // The combined build always hides the banner container and sponsor button here, whatever
        // the sponsor state.
        if (SponsorManager.sharedInstance().isSponsored() || Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_BOTH){
        	adView.setVisibility(View.GONE);
        	
        	Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
			sponsorBtn.setVisibility(View.GONE);
        }
   }  

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the purchase flow opened by promptSponsorAlert can receive its
        // answer.
        SponsorManager.sharedInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
	protected void onStart() {
		super.onStart();
		
		SponsorManager.sharedInstance().prepare(this, false, new SponsorManager.SponsorManagerCallback() {
			@Override
			public void SponsorManagerDidBought() {
				adView.setVisibility(View.GONE);

    			Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
    			sponsorBtn.setVisibility(View.GONE);
			}
	    });
		
		if (SponsorManager.sharedInstance().isSponsored() || Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_BOTH){
        	adView.setVisibility(View.GONE);
        	
        	Button sponsorBtn = (Button) findViewById(R.id.sponsor_btn);
			sponsorBtn.setVisibility(View.GONE);
        }
		
		SponsorManager.sharedInstance().checkAndRate(this);
	}
    
	/**
	 * Removes only plain files whose names start with "NanoHTTPD" from the app's cache directory.
	 * It runs on every toggle, both start and stop.
	 */
	private void deleteHTTPCache() {
		File cacheDir = new File("/data/data/" + this.getPackageName()
				+ "/cache/");

		if (cacheDir.exists() && cacheDir.canRead()) {
			for (File file : cacheDir.listFiles()) {
				if (file.getName().startsWith("NanoHTTPD")) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}
    
	/**
	 * Start path: it requires Wi-Fi, then sets up HTTP (skipped in the FTP-only build) and then
	 * FTP (skipped in the HTTP-only build). It changes the status and button only after both
	 * succeed. Stop path: it shuts down whichever servers the variant uses and resets the labels.
	 */
	public void serverOnOff(View v) {
		deleteHTTPCache();

		if (!serverStarted) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!mWifi.isConnected()) {
				showErrorPopup(R.string.server_connect_WIFI_first);
			} else {
				try {
					// The HTTP port field is parsed in every build, FTP-only included. A
					// non-numeric value there ends in the catch below, which returns before either
					// server starts and leaves serverStarted false.
					int targetPort = Integer.parseInt(httpInputPortTextViw
							.getText().toString());
					if (webServer == null && Constants.getPocketSpaceType() != Constants.POCKET_SPACE_TYPE.TYPE_FTP) {
						// start server
						SharedPreferences settings = getSharedPreferences(Constants.getStorageKey(),
								MODE_PRIVATE);
						// With no saved root, the server is rooted at "/".
						String rootPath = settings.getString(Constants.KEY_ROOT_PATH, "/");

						webServer = new SimpleWebServer(null, targetPort,
								new File(rootPath), MainActivity.this);
						// start runs off the UI thread. If it throws while serverStarted is true,
						// the stop path is posted back to the UI thread.
						new Thread() {

							@Override
							public void run() {
								try {
									webServer.start();
								} catch (Exception e) {
									Log.e(logTag, e.getMessage(), e);
									// the web server did not start: stop what started, on the main thread
									runOnUiThread(new Runnable() {
										public void run() {
											if (serverStarted) {
												serverOnOff(null);
											}
										}
									});
								}
							}

						}.start();

						// The URL label is set at once, before the background thread knows whether
						// the server started.
						httpIPAddressTextView.setText("http://" + getIpAddr()
								+ ":" + targetPort);
					}

				} catch (Exception e) {
					Log.e(logTag, e.getMessage(), e);
					return;
				}

				try {
					if (Constants.getPocketSpaceType() != Constants.POCKET_SPACE_TYPE.TYPE_HTTP) {
						int targetPort = Integer.parseInt(ftpInputPortTextViw
								.getText().toString());

						FtpServerFactory serverFactory = new FtpServerFactory();
						ListenerFactory factory = new ListenerFactory();

						// set the port of the listener
						factory.setPort(targetPort);

						// A new user manager is made on each start, so the accounts always come
						// from the current settings.
						UserManager userManager = new PropertiesUserManagerFactory()
								.createUserManager();

						SharedPreferences settings = getSharedPreferences(
								Constants.getStorageKey(), MODE_PRIVATE);
						// isGuest defaults to true, so without saved settings the server starts in
						// guest mode.
						boolean isGuest = settings.getBoolean(Constants.KEY_IS_GUEST,
								true);
						String rootPath = settings.getString(Constants.KEY_ROOT_PATH,
								"/");

						// Check root directory existence
						File dir = new File(rootPath);
						// A missing root directory throws into the catch below, which also stops
						// an HTTP server started above.
						if (!dir.exists()) {
							throw new Exception("Root Directory not exist");
						}

						// Every account gets the same single write-permission authority.
						List<Authority> auths = new ArrayList<Authority>();
						Authority auth = new WritePermission();
						auths.add(auth);

						// Guest mode creates two accounts, guest/guest and anonymous/anonymous,
						// both at rootPath, and shows the guest credentials in the label.
						if (isGuest) {
							BaseUser guest = new BaseUser();
							guest.setName("guest");
							guest.setPassword("guest");
							guest.setHomeDirectory(rootPath);
							guest.setAuthorities(auths);
							userManager.save(guest);

							BaseUser anonymous = new BaseUser();
							anonymous.setName("anonymous");
							anonymous.setPassword("anonymous");
							anonymous.setHomeDirectory(rootPath);
							anonymous.setAuthorities(auths);
							userManager.save(anonymous);

							usernamePassword.setText(getString(
									R.string.ftp_account)
									+ ":\r\n"
									+ getString(R.string.setting_username)
									+ " guest\r\n"
									+ getString(R.string.setting_password)
									+ " guest");
							usernamePassword.setVisibility(View.VISIBLE);
						} else {
							String username = settings.getString(Constants.KEY_USERNAME,
									"");
							String password = settings.getString(Constants.KEY_PASSWORD,
									"");

							// An empty username or password shows the popup, and then throwing
							// sends control to the teardown in the catch below.
							if (username.length() <= 0
									|| password.length() <= 0) {
								showErrorPopup(R.string.server_error_username_password);
								throw new Exception(
										"Username password not set Exception!");
							}

							BaseUser user = new BaseUser();
							user.setName(username);
							user.setPassword(password);
							user.setHomeDirectory(rootPath);
							user.setAuthorities(auths);
							userManager.save(user);

							usernamePassword.setText("");
							usernamePassword.setVisibility(View.GONE);
						}

						serverFactory.setUserManager(userManager);
						serverFactory.addListener("default",
								factory.createListener());

						ftpServer = serverFactory.createServer();

						// The FTP server starts on the UI thread here, unlike the HTTP server.
						ftpServer.start();

						ftpIPAddressTextView.setText("ftp://" + getIpAddr()
								+ ":" + targetPort);
					}

				} catch (Exception e) {
					Log.e(logTag, e.getMessage(), e);
					// the FTP server did not start: stop what started and show the servers stopped
					serverStarted = true;
					serverOnOff(v);
					return;
				}

				// set button text to stop server
				statusTextView.setText(R.string.server_status_running);

				Drawable img = getResources().getDrawable(R.drawable.on);

				statusTextView.setCompoundDrawablesWithIntrinsicBounds(img,
						null, null, null);

				serverOnOffBtn.setText(R.string.stop_server);
				serverStarted = true;
			}
		} else {

			if (Constants.getPocketSpaceType() != Constants.POCKET_SPACE_TYPE.TYPE_FTP) {
				try {
					if (webServer != null) {
						webServer.stop();
					}

					// ipAddress
					httpIPAddressTextView.setText("--");
				} catch (Exception e) {
					Log.e(logTag, e.getMessage(), e);
				} finally {
					// The field is cleared even if stop throws, so the next start creates a new
					// web server.
					webServer = null;
				}
			}

			if (Constants.getPocketSpaceType() != Constants.POCKET_SPACE_TYPE.TYPE_HTTP) {
				try {
					// try to stop server
					if (ftpServer != null && !ftpServer.isStopped()) {
						ftpServer.stop();
					}

					// ipAddress
					ftpIPAddressTextView.setText("--");

					usernamePassword.setText("");
					usernamePassword.setVisibility(View.GONE);
				} catch (Exception e) {
					Log.e(logTag, e.getMessage(), e);
				} finally {
					// Cleared in finally, so the next start always builds a new FtpServer.
					ftpServer = null;
				}
			}

			statusTextView.setText(R.string.server_status_stopped);

			Drawable img = getResources().getDrawable(R.drawable.off);

			statusTextView.setCompoundDrawablesWithIntrinsicBounds(img, null,
					null, null);

			serverOnOffBtn.setText(R.string.start_server);

			serverStarted = false;
		}
	}

	private String getIpAddr() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

		return String.format("%d.%d.%d.%d", (ip & 0xff),
				(ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

	private void showErrorPopup(int errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so it closes only through its OK button, whose handler does nothing
		// beyond the dialog's default dismissal.
		builder.setMessage(errorMsg).setTitle(R.string.error)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setting(View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}
	
	public void suggestApp(View v) {
		Intent intent = new Intent(this, Sharing.class);
		startActivity(intent);
	}
	
	/**
	 * Hands the purchase listener above to the sponsor prompt, so a completed purchase hides the
	 * ads and the button.
	 */
	public void sponsor(View v) {
		SponsorManager.sharedInstance().promptSponsorAlert(mPurchaseFinishedListener);
	}
}

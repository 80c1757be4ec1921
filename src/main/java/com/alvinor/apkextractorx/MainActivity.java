/*
 * Main screen: it sets up action-bar tabs over a ViewPager for Backup and Restore and records the
 * selected page in the static currentTab. On each creation it may also prompt the user to install
 * a separate installer app, and it loads an interstitial ad. The installer prompt keeps its own
 * counter, first-launch time and dontshowagain flag in "apprater4", the same scheme the pro prompt
 * uses. The StartAppAd object is created in onCreate and then receives the resume, back, save and
 * restore events, so those handlers depend on onCreate having run first.
 */
package com.alvinor.apkextractorx;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends SherlockFragmentActivity implements TabPositionListener{
	/**
	 * Read once when the class loads; onKeyUp compares it with Honeycomb.
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Set in onCreate to the most recently created activity and not cleared in this class.
	 */
	protected static MainActivity instance = null;
	/**
	 * Static, so the last selected page outlives this activity instance.
	 */
	public static int currentTab = 0;
    private ViewPager viewPager;
	private ActionBar actionBar;// tabs will be created under this
	private StartAppAd startAppAd;
	private InterstitialAd interstitialAd;
	private String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";            //Ad unit id of the ad mob ads
	
	
    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
        
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		actionBar = this.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    startAppAd = new StartAppAd(this);
		setContentView(R.layout.viewpager_layout);//this will display the tabs in layout
        viewPager = (ViewPager) findViewById(R.id.pager);
      
		// Tabs are registered with the adapter in the order Backup, then Restore, and this
		// activity is added as its position listener so currentTab follows page changes.
		TabsPagerAdapter mTabsAdapter = new TabsPagerAdapter(this, viewPager);
		mTabsAdapter.addPositionListener(this);
		ActionBar.Tab tab = actionBar.newTab();
		tab.setText(getResources().getString(R.string.Backup));//setText sets the text to be displayed in tab
		mTabsAdapter.addTab(tab, Backup.class);
		tab.setTabListener(mTabsAdapter);
		
		
    	ActionBar.Tab tab1 = actionBar.newTab();
		tab1.setText(getResources().getString(R.string.restore));//setText sets the text to be displayed in tab
		mTabsAdapter.addTab(tab1, Restore.class);
		tab1.setTabListener(mTabsAdapter);

	     PackageManager packageManager = this.getPackageManager();	              
	     boolean appInstall = false;
	      try {
	          // getPackageInfo throws NameNotFoundException when the package is absent, so
	          // reaching the next line means the installer is present.
	          packageManager.getPackageInfo("com.example.appinstaller", PackageManager.GET_ACTIVITIES);//searches for the installer app
		      appInstall = true;
	      } catch (PackageManager.NameNotFoundException e) {
	          // installer app is not installed
	      }
	      if (!appInstall) {
	    		SharedPreferences prefs = getSharedPreferences("apprater4", MODE_PRIVATE);
	    	    // Once dontshowagain is true in apprater4, the counter stops advancing and no
	    	    // prompt appears.
	    	    if (!prefs.getBoolean("dontshowagain", false)) {
	    	    SharedPreferences.Editor editor = prefs.edit();
	    	    // Increment launch counter	    
	    	    long launch_count = prefs.getLong("launch_count", 0) + 1;
	    	    editor.putLong("launch_count", launch_count);
	    	    // Get date of first launch
	    	    Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	    	    if (date_firstLaunch == 0) {
	    	        date_firstLaunch = System.currentTimeMillis();
	    	        editor.putLong("date_firstlaunch", date_firstLaunch);
	    	    }
	    	    // Wait at least 1 times before opening
         if (launch_count >= 1)
	    	    if(System.currentTimeMillis() >= date_firstLaunch + 0) {
	    	               	        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	   	        builder.setMessage("While App load installed apps and sdcard apk Please download my new app (App Installer(Appsinstaller)) for full sd card scan of apk files\n")
	    	   	                .setTitle("App Installer(Appsinstaller)")
	    	   	                .setIcon(getResources().getDrawable(R.drawable.ic_launcher_icon))
	    	   	                .setCancelable(false)
	    	   	                .setPositiveButton("Download", new InstallerNowListener(editor,this))
	    	   	                .setNeutralButton("Later", new InstallerLaterListener(this,editor))
	    	   	                .setNegativeButton("Don't show again",new InstallerDontShowListener(editor));
	    	   	        final  AlertDialog alert1 = builder.create();
	    	   	        alert1.show();	 
	    	   	     
	    	    }	
	    	    // Runs whether or not the dialog was shown, so the counter and first-launch time
	    	    // are saved on every creation while the flag is unset.
	    	    editor.commit();
	    	    }
	    	    // Printed whenever the installer is missing, even when the prompt is suppressed.
	    	    System.out.println("App is not installed om your phone");
	    	}
	     
	
	 
		     StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
		    interstitialAd = new InterstitialAd(this);
		    interstitialAd.setAdUnitId(adUnitId);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // The ad loads asynchronously, and the listener below reacts to the result.
		    interstitialAd.loadAd(adRequest);
		    interstitialAd.setAdListener(new AdListener(){
		        @Override
		        public final void onAdLoaded() {
		            // The interstitial is shown as soon as it arrives, on top of the tabs.
		            if (interstitialAd.isLoaded()) {
		            	interstitialAd.show();
		            }
		        }
		        @Override
		        public final void onAdFailedToLoad(int errorCode) {
		        	// Only the no-fill error falls back to the splash ad; any other error code
		        	// shows nothing. The splash call uses the onCreate bundle, which is why that
		        	// parameter is final.
		        	if(errorCode == AdRequest.ERROR_CODE_NO_FILL){// no ad was available from AdMob, fall back to StartApp
		            	StartAppAd.showSplash(MainActivity.this, savedInstanceState);
		            }
		        }
		        });
		      
		}
	



	@Override
	public final void onPositionSelected(int position) {
		// Called through TabPositionListener by the adapter registered in onCreate.
		currentTab = position;
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	        // On older devices the menu key's release opens the options menu and consumes the
	        // event; every other key, and every newer device, falls through to the default
	        // handling.
	        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {//works in pre honeycomb devices because in post honeycomb devices you have action bar option instead of menu
	            if (event.getAction() == KeyEvent.ACTION_UP) {
	                 if(keyCode == KeyEvent.KEYCODE_MENU){
	                     openOptionsMenu();
	                    return true;
	                }
	            }

	        }
	        return super.onKeyUp(keyCode, event);
	  }
	 
	
	@Override
	public void onBackPressed() {
	     // The ad object sees the back press first, then finish closes the activity without
	     // calling super.onBackPressed.
	     startAppAd.onBackPressed();
	     finish();

	}

	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	        // Passes the bundle to the ad object so it can restore what it wrote in
	        // onSaveInstanceState.
	        startAppAd.onRestoreInstanceState(savedInstanceState);
	        super.onRestoreInstanceState(savedInstanceState);
	    }

	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        startAppAd.onSaveInstanceState(outState);
	    }
	   
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {//on very old platforms the back key is routed to onBackPressed here
	        // Only the first press counts, because held-down repeats are skipped; either way the
	        // event still reaches super afterwards.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
	                && keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
	            this.onBackPressed();
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
	
	
	
}

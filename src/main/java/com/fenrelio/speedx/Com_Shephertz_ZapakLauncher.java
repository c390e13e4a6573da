/*
 * Entry screen that decides whether to show an ad before the game. onCreate shows a black
 * full-screen layout. onStart either starts FetchAdUrlAsyncTask when a network connection exists,
 * or trims the cache and goes straight to GameActivity. The task shows a progress dialog, builds
 * device parameters and constructs the rest service in the background. Its onPostExecute then
 * reads the shared bol_Error_Msg flag to open the ad screen or the game.
 */
package com.fenrelio.speedx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class Com_Shephertz_ZapakLauncher extends Activity 
{
	private ProgressDialog loadingProgressBar;
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(Color.BLACK);
		setContentView(linearLayout);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		//Check network availablity
		
	    if(Com_Shephertz_Utility.haveNetworkConnection(this)) 
	    {
	    	
	    	// onStart runs each time the activity becomes visible, so a restart before finishing
	    	// launches another fetch.
	    	new FetchAdUrlAsyncTask().execute();	
	    }
	    else 
	    {
	    	Com_Shephertz_Utility.trimCache(this);
	    	Intent intent = new Intent(this,GameActivity.class);
			startActivity(intent);
	    	finish();
	    }
	}
	
	@Override
	public void onStop() {
		super.onStop();
        if(loadingProgressBar != null && loadingProgressBar.isShowing()) {
        	loadingProgressBar.dismiss();
        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onReStart() {
		 super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	class FetchAdUrlAsyncTask extends AsyncTask <String, Long, Integer> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// The dialog is indeterminate and not cancelable; onPostExecute uses whether it is
			// still showing as its signal to navigate.
			loadingProgressBar = ProgressDialog.show(com.fenrelio.speedx.Com_Shephertz_ZapakLauncher.this, 
					"Connecting...", "Please wait...", true, false);
		}
		
		@Override
		protected Integer doInBackground(String... query) 
		{
		    try
		    {
		    	TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		    	Display display = getWindowManager().getDefaultDisplay();
		    	// The display size is passed along with the device parameters.
		    	StringBuffer device_properties = Com_Shephertz_Utility.getDevice_Param(Com_Shephertz_ZapakLauncher.this,display.getWidth(),display.getHeight());
				// The service instance is not stored; only its construction runs here. The tracker
				// URL comes from a system property, with a built-in default.
				new Com_Shephertz_ZapakRestService(Com_Shephertz_ZapakLauncher.this, System.getProperty("speedx.ad.trackerUrl", "http://adserver.example/zcw/index.php/wrapper/glogAnd"), device_properties,"0",Build.MANUFACTURER,Com_Shephertz_Utility.emptyIfNull(tm.getDeviceId()));
		    }
		    catch (Exception e) 
		    {
			    // Exceptions are only printed, so onPostExecute still runs and navigates.
			    e.printStackTrace();
		    }
		    // The result is always null and is never read.
		    return null;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			
			try 
			{
		        // If onStop dismissed the dialog during the fetch, neither goToAd nor goToApp
		        // runs.
		        if(loadingProgressBar != null && loadingProgressBar.isShowing()) 
		        {
		        	loadingProgressBar.dismiss();
		        	
		        	// The flag in the shared context decides between the ad screen and the game.
		        	if(Com_Shephertz_App_Context.bol_Error_Msg == false)
		        	{
		        		Com_Shephertz_Utility.printLogs("Ad","going to show ad");
			    		goToAd();
		        	}
		        	else
		        	{
		        		Com_Shephertz_Utility.printLogs("Ad","going to show app");
			    		goToApp();
		        	}
		        }
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		private void goToAd() 
		{
			Intent intent = new Intent(Com_Shephertz_ZapakLauncher.this, Com_Shephertz_ZapakAdActivity.class);
			startActivity(intent);
    		// Finishing after the start removes the launcher from the back stack.
    		finish();
		}
		
		private void goToApp() 
		{
    		Intent intent = new Intent(Com_Shephertz_ZapakLauncher.this, GameActivity.class);
			startActivity(intent);
    		finish();
		}	
	}
}

/*
 * Shows one full-screen interstitial ad and then hands control to GameActivity. The ad's kind
 * comes from the shared Com_Shephertz_App_Context.bit_Add_Type. onCreate builds a FrameLayout
 * holding an image (type 1), an HTML video layout (type 4), a VideoView (type 3) or a WebView (any
 * other type), with a skip-button layer on top. For non-video ads the skip button appears at once
 * and a timer closes the ad after service_Time_Out. For video the button is added only after
 * playback starts and skip_Time_Out passes, and completion closes the ad. Touches and clicks open
 * the landing URL and fire click trackers, onStart fires the view trackers, and skip, the timers,
 * completion and setup errors all leave through go_To_Application.
 */
package com.fenrelio.speedx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Com_Shephertz_ZapakAdActivity extends Activity implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Root view of the screen; the handler adds the video skip layer to it later, so it must
	 * already be set when that message arrives.
	 */
	FrameLayout frame_Layout;
    VideoView videoView; 
    /**
     * Loading dialog shown while the video buffers; onPrepared, go_To_Application or onStop
     * dismisses it.
     */
    ProgressDialog progressVideo;
    private WebView webView;
    private Button skipBtn;
    Com_Shephertz_HtmlVideo htmlVideo;
    /**
     * One Timer shared by both schedule methods, checkClickEvent, onStop and go_To_Application;
     * each schedule cancels the previous one, so at most one task is pending.
     */
    private Timer timer;
    /**
     * Makes the view trackers in onStart fire once per activity instance, even if the activity is
     * stopped and started again.
     */
    private boolean bol_Tracker_hit= false;
    private int  width,height;
    /**
     * Set in onPrepared; onResume restarts playback only after the video has been prepared once.
     */
    private boolean videoStart = false;
    private ImageView imgView;
    private TextView txtAd;
    
    private String html_Img_Tag = "<center><img align='middle' src='@imgUrl@'/></center>";
    private String htmlPre = "<!DOCTYPE html><html lang='en'><head><meta charset='utf-8'><body style='margin:0; pading:0; background-color: black;'>";
	private String htmlPost = "</body></html>";
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
        	//setting full screen
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	frame_Layout = new FrameLayout(this);
			if(Com_Shephertz_App_Context.bit_Add_Type == 1)
			{
				Com_Shephertz_Utility.printLogs("Image","going to show image");
				imgView = getImageView();
				
				frame_Layout.addView(imgView);
				
				Com_Shephertz_Utility.printLogs("Image","Image view added");
	    	}
			else if(Com_Shephertz_App_Context.bit_Add_Type == 4)
			{
				htmlVideo = new Com_Shephertz_HtmlVideo(this);
				frame_Layout.addView(htmlVideo.getLayout());
			}
		    else
			{
				// Type 3 plays the creative URL as a video; every other remaining type, such as 2
				// or 5, gets a WebView.
				if(Com_Shephertz_App_Context.bit_Add_Type != 3)
				{
					webView = buildWeView(Com_Shephertz_App_Context.bit_Add_Type);
					frame_Layout.addView(buildCenterView(webView));
				}
				else
				{
					setScreenWidhHeight();
					videoView = buildVideoView();
					frame_Layout.addView(buildCenterView(videoView));
				}
				
			}
			frame_Layout.setBackgroundColor(Color.BLACK);
			// Video ads get no skip layer or auto-close here; onPrepared schedules the skip button
			// instead.
			if(Com_Shephertz_App_Context.bit_Add_Type != 3)
			{
				View view = buildBottomButtonsView();
				frame_Layout.addView(view);
				startTimer_To_SkipAdd();
			}
			
			setContentView(frame_Layout);
			
		}
        catch(Exception ex)
        {
        	// Any setup failure skips the ad and continues straight to the game.
        	Com_Shephertz_Utility.printLogs("Error",ex.getMessage());
        	go_To_Application();
        }
    }
    
	private void setScreenWidhHeight() {
			
	}
    
	private VideoView buildVideoView()
	{
		// MyVideoView only forwards onMeasure to VideoView, so it behaves as a plain VideoView.
		videoView = new MyVideoView(this);
		
		videoView.setVideoURI(Uri.parse(Com_Shephertz_App_Context.str_Ad_creative_Url));
    	// The dialog is indeterminate and not cancelable, and it stays up until onPrepared
    	// dismisses it.
    	progressVideo = ProgressDialog.show(Com_Shephertz_ZapakAdActivity.this, "Loading...", "Video...", true, false);
    	videoView.setOnCompletionListener(this);
    	videoView.setOnPreparedListener(this);
    	
    	// Tapping opens the landing page only when a landing URL is non-empty; the same check
    	// guards the web, text and image views.
    	if(Com_Shephertz_App_Context.str_Go_ToAdd_Url != null && Com_Shephertz_App_Context.str_Go_ToAdd_Url.length() > 0)
    	{
    		videoView.setOnTouchListener(this);
    	}
    	videoView.requestFocus();
	 	return videoView;
	}
	
	private RelativeLayout buildCenterView(VideoView videoView)
	{
		RelativeLayout my_Rel_Layout = buildRelativeLayout();
		RelativeLayout.LayoutParams rel_Rule_Params = buildLayoutParams(RelativeLayout.CENTER_IN_PARENT);
		my_Rel_Layout.setGravity(Gravity.CENTER);
		// Width is forced to FILL_PARENT, so the video spans the screen width while staying
		// centered.
		rel_Rule_Params.width=LayoutParams.FILL_PARENT;
		my_Rel_Layout.addView(videoView,rel_Rule_Params);
		return my_Rel_Layout;
	}
	
    private class MyVideoView extends VideoView
    {
        public MyVideoView(Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


	private RelativeLayout buildCenterView(WebView webView)
	{
		RelativeLayout my_Rel_Layout = buildRelativeLayout();
		// The web view is wrap-content sized and centered vertically only.
		RelativeLayout.LayoutParams rel_Rule_Params = buildLayoutParams(RelativeLayout.CENTER_VERTICAL);
		
		my_Rel_Layout.addView(webView,rel_Rule_Params);
		if(Com_Shephertz_App_Context.str_Go_ToAdd_Url != null && Com_Shephertz_App_Context.str_Go_ToAdd_Url.length()>0)
		{
			webView.setOnTouchListener(this);
		}
		return my_Rel_Layout;
	}

    
	private WebView buildWeView(byte byte_Ad_Format)
	{
		WebView myWebView = getWebView();

		myWebView.setBackgroundColor(Color.BLACK);

		// Format 2 puts the creative text, plus the supportive text when it is non-empty, as
		// TextViews inside the WebView instead of loading a page.
		if(byte_Ad_Format == 2)
		{
			txtAd =buildTextView(Com_Shephertz_App_Context.str_Ad_creative_Url, Gravity.CENTER, Color.WHITE);
			if(Com_Shephertz_App_Context.str_Go_ToAdd_Url != null && Com_Shephertz_App_Context.str_Go_ToAdd_Url.length() > 0)
			{
				txtAd.setOnClickListener(this);
			}
			myWebView.addView(txtAd);
			
			// Precondition: str_Ad_Supportive_Url is non-null, since length() is called on it.
			if(Com_Shephertz_App_Context.str_Ad_Supportive_Url.length() > 0) {
				TextView txtSupportive = buildTextView(Com_Shephertz_App_Context.str_Ad_Supportive_Url, Gravity.CENTER, Color.WHITE);
				myWebView.addView(txtSupportive);
			}
		}
		else if(byte_Ad_Format == 5)
		{
			// Format 5 treats str_Ad_creative_Url as raw HTML markup; with a null base URL the
			// page loads against about:blank.
			myWebView.loadDataWithBaseURL(null,Com_Shephertz_App_Context.str_Ad_creative_Url,"text/html","UTF-8",null);
		}
		
        return myWebView;
	}
	
	private WebView getWebView()
	{
		WebView myWebView = new WebView(this);
		myWebView.bringToFront();
		WebSettings webSettings = myWebView.getSettings();
		
		// JavaScript is on and file access is off; the wide viewport with overview mode scales
		// pages to fit the screen width.
		webSettings.setAllowFileAccess(false);
		webSettings.setPluginsEnabled(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setPluginState(PluginState.ON);
		
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true );
        
        return myWebView;
	}
	
	private ImageView getImageView() throws IOException
	{
		ImageView myImageView;
		
		myImageView = new ImageView(this);
		myImageView.bringToFront();

		Com_Shephertz_Utility.printLogs("Image",Com_Shephertz_App_Context.str_Ad_creative_Url);
		// The bitmap is fetched asynchronously, so the view is returned empty and onPostExecute
		// sets the image on the UI thread when the load finishes.
		Com_Shephertz_LoadImage loadImageTask = new Com_Shephertz_LoadImage(this)
		{
			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				myImageView.setImageBitmap(bitmap);
			}
		};
		loadImageTask.execute(Com_Shephertz_App_Context.str_Ad_creative_Url);
		
		// CENTER shows the bitmap unscaled in the middle of the view.
		myImageView.setScaleType(ScaleType.CENTER);
		if(Com_Shephertz_App_Context.str_Go_ToAdd_Url != null && Com_Shephertz_App_Context.str_Go_ToAdd_Url.length() > 0)
		{
			myImageView.setOnTouchListener(this);
		}

        return myImageView;
	}
	
	private void startTimer_To_SkipAdd()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
    	timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it moves to the UI thread before
        // leaving the activity.
        timer.schedule(new TimerTask() 
        {
            @Override
            public void run()
            {
            	runOnUiThread(new Runnable()
            	{
            		public void run()
            		{
            			checkClickEvent();
            		}
            	});
            }
        }, Com_Shephertz_App_Context.service_Time_Out);
		
	}
	private void startTimer_To_ShowSkipButton()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
    	timer = new Timer();
        timer.schedule(new TimerTask() 
        {
            @Override
            public void run()
            {
            	// Posts to the handler, created on the UI thread, because views can only be added
            	// there.
            	handler.sendEmptyMessage(0);
            }
        }, Com_Shephertz_App_Context.skip_Time_Out);
		
	}
	/**
	 * Cancels any pending timer and leaves for the game; it reads no click state.
	 */
	private void checkClickEvent()
	{
		if(timer != null)
			timer.cancel();
    	timer = null;
	    go_To_Application();
	}
	
	
	/**
	 * Example: creative "a.png" with supportive text "Hi" yields htmlPre + "<center><img
	 * align='middle' src='a.png'/></center><p><center><font color='white'
	 * size='6'>Hi</font><center></p>" + htmlPost.
	 */
	private String get_Image_Html()
	{
		String html_Ad_Tag = html_Img_Tag.replaceAll("@imgUrl@", Com_Shephertz_App_Context.str_Ad_creative_Url);
		
		if(Com_Shephertz_App_Context.str_Ad_Supportive_Url.length() > 0)
		{
			html_Ad_Tag += "<p><center><font color='white' size='6'>" + Com_Shephertz_App_Context.str_Ad_Supportive_Url + "</font><center></p>";
		}
		return htmlPre + html_Ad_Tag + htmlPost;
	}
	private TextView buildTextView(String str_Text,int iGravity,int iColor)
	{
		 TextView myTextView = new TextView(this);
		 myTextView.setText(str_Text);
		 myTextView.setGravity(iGravity);
		 myTextView.setTextColor(iColor);
		 myTextView.bringToFront();
		 // A null typeface with BOLD uses the default family in bold.
		 myTextView.setTypeface(null,Typeface.BOLD);
		 myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		 return myTextView;
	}
	
	private Button buildButtonView(String str_Text,int iGravity)
	{
		Button myButton = new Button(this);
		myButton.setTextColor(Color.BLACK);
		myButton.setText(str_Text);
		myButton.setGravity(iGravity);
		myButton.bringToFront();
		 
		myButton.setTypeface(null,Typeface.BOLD);
		myButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		
		return myButton;
	}
	
	private RelativeLayout buildRelativeLayout()
	{
		RelativeLayout my_Rel_Layout = new RelativeLayout(this);
		
		// FILL_PARENT in both dimensions, so each layer built here covers the whole frame.
		RelativeLayout.LayoutParams lay_Params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		my_Rel_Layout.setLayoutParams(lay_Params);

		return my_Rel_Layout;
	}
	
	private RelativeLayout.LayoutParams buildLayoutParams(int iRelative_rule)
	{
	    // Wrap-content params carrying exactly one rule, such as CENTER_IN_PARENT.
	    RelativeLayout.LayoutParams rel_Rule_Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rel_Rule_Params.addRule(iRelative_rule); 
		return rel_Rule_Params;
	}
	
	private ViewGroup buildBottomButtonsView()
	{
		RelativeLayout rel_Layout = buildRelativeLayout();
	    
		rel_Layout.setGravity(Gravity.BOTTOM);
		
		RelativeLayout.LayoutParams rel_Rule_Skip = buildLayoutParams(RelativeLayout.CENTER_IN_PARENT);
		
		// Kept in skipBtn so onClick can recognise the button by identity; each call replaces the
		// previous reference.
		skipBtn = buildButtonView("  Skip  ",Gravity.LEFT);
		
		rel_Layout.addView(skipBtn, rel_Rule_Skip);
		
		skipBtn.setOnClickListener(this);
		
		return rel_Layout;
		
	}
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
 
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	// Reset on each start, so after coming back from the browser the next click fires the
    	// click tracker again.
    	Com_Shephertz_App_Context.bol_Ad_Clicked = false;
    	
    	if(!bol_Tracker_hit)
    	{
    		// For video (type 3) the impression is sent from onPrepared instead, once playback can
    		// start.
    		if(Com_Shephertz_App_Context.str_Zapak_Impression_Url.length() > 0 && Com_Shephertz_App_Context.bit_Add_Type != 3)
    		{
    	        String url = Com_Shephertz_Utility.get_Url_With_App_Id(Com_Shephertz_App_Context.str_Zapak_Impression_Url);
    	        Com_Shephertz_Utility.trackerRequest(url);
    		}
      	
	        if(Com_Shephertz_App_Context.str_Zapak_Pixel_Url.length() > 0)
	        {
	        	String url = Com_Shephertz_Utility.get_Url_With_App_Id(Com_Shephertz_App_Context.str_Zapak_Pixel_Url);
		        Com_Shephertz_Utility.trackerRequest(url);
	        }
	        
	        // The tracker URL comes from zapakActivityTrackerURL with "st=1r" replaced by "st=3p";
	        // it is then made unique and given the app id.
	        if(Com_Shephertz_App_Context.str_Ad_creative_Url.length() > 0)
	        {
	        	String tracker_Url = Com_Shephertz_App_Context.zapakActivityTrackerURL.replaceAll("st=1r", "st=3p");
	        	String trackerUrl = Com_Shephertz_Utility.getUnique_Tracker(tracker_Url);
	        	trackerUrl = Com_Shephertz_Utility.get_Url_With_App_Id(trackerUrl);
	        	Com_Shephertz_Utility.trackerRequest(trackerUrl);
	        }
	        
    	}
     
    	// Set even when every URL was empty, so nothing is retried on a later start.
    	bol_Tracker_hit = true;
    	
    }
 
    public void onReStart()
    {
    	super.onRestart();
    }
 
    @Override
    protected void onPause()
    {
            super.onPause();
            // Playback is paused here and restarted in onResume only when videoStart is true.
            if(videoView != null && videoView.isPlaying())
            videoView.pause();		
    }
 
    @Override
    protected void onResume()
    {
        super.onResume();
        if(videoView != null && videoStart)
            videoView.start();
    }
 
 private void go_To_Application()
 {
	 // Stops any pending auto-close so it cannot trigger a second navigation.
	 if(timer != null) {
		 timer.cancel();
	 }

	 if(progressVideo != null && progressVideo.isShowing())
     {
    		progressVideo.dismiss();
     }
	 
	 HideVideoIfPlaying();
	 
	 Intent intent = new Intent(this,GameActivity.class);
	 // Finishing first takes the ad off the back stack, so Back from the game does not return to
	 // it.
	 finish();
	 startActivity(intent);
 }
 
 private void HideVideoIfPlaying()
 {
    	if(htmlVideo !=null)
    	{
    		if(htmlVideo.inCustomView())
    		{
    			htmlVideo.hideCustomView();
    		}
    	}
 }
 
 @Override
 public void onClick(View v)
 {
 		// Skip turns the button orange, then leaves for the game.
 		if(v == skipBtn)
 		{
 	 		skipBtn.setBackgroundColor(Color.rgb(0xff,0x66,0x00));
            go_To_Application();
 		}
 		else if(v == txtAd) {
 			open_Add_Browser();
 		}
 }
 
 private void open_Add_Browser()
 {
		// The st=4c tracker fires once per start, while the ad-click URL fires on every click.
		// Example: two taps send one st=4c request, two ad-click requests and two browser intents.
		if(Com_Shephertz_App_Context.bol_Ad_Clicked == false)
		{
	    	String tracker_Url = Com_Shephertz_App_Context.zapakActivityTrackerURL.replaceAll("st=1r", "st=4c");
	    	String trackerUrl = Com_Shephertz_Utility.getUnique_Tracker(tracker_Url);
	    	trackerUrl = Com_Shephertz_Utility.get_Url_With_App_Id(trackerUrl);
	    	Com_Shephertz_Utility.trackerRequest(trackerUrl);
	    	
	    	Com_Shephertz_App_Context.bol_Ad_Clicked = true;
		}
	    
	    if(Com_Shephertz_App_Context.str_Zapak_AdClick_Url.length() > 0)
	    {
	    	String adClickUrl = Com_Shephertz_Utility.get_Url_With_App_Id(Com_Shephertz_App_Context.str_Zapak_AdClick_Url);
	    	Com_Shephertz_Utility.trackerRequest(adClickUrl);
	    }
 		// Reached only through listeners registered when str_Go_ToAdd_Url is non-empty.
 		Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(Com_Shephertz_App_Context.str_Go_ToAdd_Url));
 		startActivity(viewIntent);   
 }
 
 @Override
 public void onStop()
 {
	 	super.onStop();

	    if(progressVideo != null && progressVideo.isShowing())
	    	progressVideo.dismiss();
	    // The timer is cancelled and dropped; nothing in onStart or onResume schedules it again.
	    if(timer != null)
	    {
	    	timer.cancel();
	    	timer = null;
	    }
		if(htmlVideo !=null)
	    {
	    	if(htmlVideo.inCustomView())
	    		htmlVideo.hideCustomView();
	    }
	     
 }

 @Override
 public boolean onTouch(View v, MotionEvent event)
 {
	 	// A tap brings down, move and up events; only the down one opens the landing page.
	 	if(event.getAction() != MotionEvent.ACTION_DOWN)
	 		return false;
	 	if(v == webView) {
		    open_Add_Browser();
	 	}
	 	else if(v == videoView) {
		    open_Add_Browser();
	 	}
	 	else if(v == imgView) {
		    open_Add_Browser();
	 	}

	    // Returning false leaves the event for the view's own handling.
	    return false;
 }
 
 @Override
 public void onCompletion(MediaPlayer mp)
 {
     // Video finished playing, so leave for the game.
     go_To_Application();
 }
 
 @Override
 public void onPrepared(MediaPlayer mp)
 {
     if(Com_Shephertz_App_Context.str_Zapak_Impression_Url.length() > 0 && Com_Shephertz_App_Context.bit_Add_Type == 3)
     {
     	String url = Com_Shephertz_Utility.get_Url_With_App_Id(Com_Shephertz_App_Context.str_Zapak_Impression_Url);
         Com_Shephertz_Utility.trackerRequest(url);
     }
     
     // Stores the video's size in the width and height fields.
     width = mp.getVideoWidth();
     height = mp.getVideoHeight();

     progressVideo.dismiss();
     // videoStart is set before start(), so a later onResume resumes playback.
     videoStart = true;
     videoView.start();
     // The skip delay is counted from the moment playback starts.
     startTimer_To_ShowSkipButton();
 }
 
 // Adds the skip button on the UI thread once the skip delay has passed
 private Handler handler = new Handler()
 {
    @Override
    public void handleMessage(Message msg)
    {
    	View view = buildBottomButtonsView();
    	frame_Layout.addView(view);
    }
 };
 
 @Override
 public void onConfigurationChanged(Configuration newConfig)
 {
  	super.onConfigurationChanged(newConfig);
  	if(Com_Shephertz_App_Context.bit_Add_Type == 3)
	{
  		setScreenWidhHeight();
	}
 }
}

/*
 * Decides when to ask the user to rate the app and stores the answer in the "account_data" shared
 * preferences, which ApplicationFormActivityPage1 also writes to. init runs once per launch. It
 * counts the launch, stamps the first-launch time, and opens the dialog from showDefaultDialog
 * once the launch, day and next-prompt thresholds are all met. The dialog's buttons, back key and
 * cancel write back to the same keys. So launch_count, date_firstlaunch, date_nextlaunch and the
 * three boolean flags carry the prompt state from one launch to the next.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;

public class AppRate implements DialogInterface.OnClickListener , DialogInterface.OnCancelListener {
	
private final static String TAG = "AppRater";
	
	private Activity hostActivity;
	/**
	 * The defaults are 10 launches and 7 days; the setters return this so calls can be chained
	 * before init.
	 */
	private long minLaunchesUntilPrompt = 10;
	private long minDaysUntilPrompt = 7;
	
	/**
	 * Holds the dialog last built, so that a new prompt can dismiss one still on screen and the
	 * back-key listener can dismiss it.
	 */
	private AlertDialog alt = null;
	private SharedPreferences preferences;
	
	public AppRate(Activity parent)
	{
		hostActivity = parent;
		preferences = parent.getSharedPreferences("account_data", Context.MODE_PRIVATE);
	}
	
	
	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt){
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}
	
	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt){
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}
	
	public AppRate setShowIfAppHasCrashed(boolean showIfCrash){
		return this;
	}
	
	/**
	 * Removes only the rating keys from "account_data", leaving other keys in place.
	 */
	public static void reset(Context mContext){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("account_data", Context.MODE_PRIVATE);
		sharedPreferences.edit().remove("launch_count").remove("date_firstlaunch").remove("date_nextlaunch")
			.remove("app_rated").remove("app_rated_for_this_version").remove("dont_show_again").commit();
		LogUploader.addLog(TAG,"Cleared AppRate shared preferences.");
		
	}

	/**
	 * With showAlways the market page opens at once and both rated flags are set, with no
	 * counting. Otherwise the early return for dont_show_again or app_rated_for_this_version also
	 * skips the commit, so those launches are not counted.
	 */
	public void init(boolean showAlways) {
		
		LogUploader.addLog( TAG,"Init AppRate");
		
		SharedPreferences.Editor editor = preferences.edit();
		
		
		if(showAlways)
		{
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VMSConstants.ANDROID_MARKET_URL)));
	        editor.putBoolean("app_rated", true);
	        editor.putBoolean("app_rated_for_this_version", true);
		}
		else
		{
	        if (preferences.getBoolean("dont_show_again", false) || preferences.getBoolean("app_rated_for_this_version", false))
	        {
	            return ;
	        }
	 
	        // The count includes this launch and is only persisted by the commit at the end of the
	        // method.
	        long launch_count = preferences.getLong("launch_count", 0) + 1;
	        editor.putLong("launch_count", launch_count);
	 
	        Long date_firstLaunch = preferences.getLong("date_firstlaunch", 0);
	        
	        // Zero means no first launch was recorded. Both timestamps start at now, so until a
	        // postponement the date_nextlaunch check passes whenever the day check does.
	        if (date_firstLaunch == 0)
	        {
	            date_firstLaunch = System.currentTimeMillis();
	            editor.putLong("date_firstlaunch", date_firstLaunch);
	            editor.putLong("date_nextlaunch", date_firstLaunch);
	        }
	 
            // Show the dialog once the minimum launches and days have passed and the stored next prompt time has been reached
            if (launch_count >= minLaunchesUntilPrompt
            		&& System.currentTimeMillis() >= date_firstLaunch + (minDaysUntilPrompt * 24 * 60 * 60 * 1000)
            		&& System.currentTimeMillis() >= preferences.getLong("date_nextlaunch", 0))
            {
            	// With the defaults, the prompt appears from the 10th counted launch on, once now
            	// is at least first launch + 7 × 86,400,000 = 604,800,000 ms.
            	showDefaultDialog();
            }
		}
		editor.commit();
	}
	      
	        private void showDefaultDialog()
	        {
	        	LogUploader.addLog(TAG, "Create default dialog.");
	        	
	        	if( alt != null && alt.isShowing() )
	        	{
	        		alt.dismiss();
	        	}
	        	String aTitle = "";
	        	// An app_rated flag left by an earlier positive answer selects the update-rating
	        	// title; otherwise the title ends with the quoted app name.
	        	if( preferences.getBoolean("app_rated", false) )
	        	{
	        		aTitle = hostActivity.getResources().getString(R.string.updaterateapptext);
	        	}
	        	else
	        	{
	        		aTitle = hostActivity.getResources().getString(R.string.rateapptext)+"  \""+VMSConstants.APP_NAME+"\"";
	        	}
	        	String aMessage = hostActivity.getResources().getString(R.string.rateapptext1)+ VMSConstants.APP_NAME + hostActivity.getResources().getString(R.string.rateapptext2);
		        String aPositiveButton = hostActivity.getResources().getString(R.string.rateapptext3);
		        String aNeutralButton = hostActivity.getResources().getString(R.string.rateapptext4);
		        String aNegativeButton =  hostActivity.getResources().getString(R.string.rateapptext5);
		       
		       
		        // This object is the listener for all three buttons and for cancel, so the results
		        // arrive in onClick and onCancel.
		        alt = new AlertDialog.Builder(hostActivity)
	            .setTitle( aTitle )
	            .setMessage( aMessage )
	            .setPositiveButton(aPositiveButton, this)
	            .setNegativeButton(aNegativeButton, this)
	            .setNeutralButton(aNeutralButton, this)
	            .setOnCancelListener(this)
	            .create();
	        alt.setOnKeyListener(new DialogInterface.OnKeyListener()
	        {
	        	@Override
	        	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
	        	{
	        		if (keyCode == KeyEvent.KEYCODE_BACK)
	        		{
	        			SharedPreferences.Editor editor = preferences.edit();
		    	        // Back postpones the same way the neutral button does. Returning false
		    	        // leaves the key event to the dialog's default handling.
		    	        long timestamp = preferences.getLong("date_nextlaunch", 0) + ( preferences.getLong("launch_count", 0) * 7 * 24 * 60 * 60 * 1000);
		    	        editor.putLong("date_nextlaunch", timestamp);
		    	        editor.commit();
		    	        alt.dismiss();
	        		}
	        		
	        		return false;
	        	}
	        });
	        alt.show();
	        
	        
	    }
	        

			       
	        @Override
	        public void onCancel(DialogInterface dialogInterface) {
	        	SharedPreferences.Editor editor = preferences.edit();
		        editor.putLong("date_firstlaunch", System.currentTimeMillis());
		        editor.putLong("launch_count", 0);
		        
		        editor.commit();
	        }
	        
	        /**
	         * Writes zero counts and all three flags false, so the next init counts from zero with
	         * prompting enabled; date_nextlaunch keeps its stored value.
	         */
	        public void onClean()
	        {
	        	SharedPreferences.Editor editor = preferences.edit();
	        	editor.putLong("date_firstlaunch", System.currentTimeMillis());
		        editor.putLong("launch_count", 0);
		        editor.putBoolean("dont_show_again", false);
		        editor.putBoolean("app_rated", false);
		        editor.putBoolean("app_rated_for_this_version", false);
		        editor.commit();
	        }
	        
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	SharedPreferences.Editor editor = preferences.edit();
	        	
	            switch (which)
	            {
	                case DialogInterface.BUTTON_POSITIVE:
	                	hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VMSConstants.ANDROID_MARKET_URL)));
	                	
	                    editor.putBoolean("app_rated", true);
	                    editor.putBoolean("app_rated_for_this_version", true);
	                    break;
	 
	                case DialogInterface.BUTTON_NEGATIVE:
	                    // After this, init returns early on every launch until reset or onClean
	                    // clears the flag.
	                    editor.putBoolean("dont_show_again", true);
	                    break;
	 
	                case DialogInterface.BUTTON_NEUTRAL:
	                    // Postpone the next prompt
	                    long timestamp = preferences.getLong("date_nextlaunch", 0) + ( preferences.getLong("launch_count", 0) * 7 * 24 * 60 * 60 * 1000);
	                    // The offset is added to the stored value, not to now. Example: first
	                    // launch at T, postponed at launch_count 10, gives T + 10 × 604,800,000
	                    // ms, so no prompt before 70 days after T.
	                    editor.putLong("date_nextlaunch", timestamp);
	                    break;
	 
	                default:
	                    break;
	            }
	 
	            editor.commit();
	            dialog.dismiss();
	        }
		
}

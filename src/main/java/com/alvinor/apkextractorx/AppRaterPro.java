/*
 * Decides on each call whether to show a dialog urging purchase of the pro version, keeping its
 * state in the "apprater1" preferences file: a launch counter, a first-launch time and a
 * dontshowagain flag. Each call adds one to the counter; from the third call on it builds and
 * shows the dialog and returns true, otherwise it saves the counter and returns false. The button
 * listeners share the editor created for the call and commit their own writes after the user
 * answers.
 */
package com.alvinor.apkextractorx;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class AppRaterPro {
    /**
     * Only used to build the dialog's title and message.
     */
    private static String APP_NAME = "AppExtractor Pro";

    public static boolean showProPromptIfDue(final Context ctx)
    {
        final SharedPreferences prefs = ctx.getSharedPreferences("apprater1", Context.MODE_PRIVATE);
        // Once either Buy Now or Don't show again has set this flag, later calls return here
        // without advancing the counter.
        if (prefs.getBoolean("dontshowagain", false)) { return false; }
        final SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been stored, so the current time is recorded on the first
        // call.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // Wait at least 3 times before opening
        if (launch_count >= 3) {
            // With an offset of zero this holds unless the clock now reads earlier than the stored
            // first launch, so in practice the count alone gates the dialog.
            if(System.currentTimeMillis() >= date_firstLaunch + 0) {
    	        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	        builder.setMessage("If you like using "+APP_NAME+", consider purchasing the pro version.\nThe pro features:-" +
    	        		"\n1)No Ads" +
    	        		"\n2)Show system apps" +
    	        		"\n3)full customer support" +
    	        		"\n4)future update." )
    	                .setTitle("Purchase "+APP_NAME)
    	                .setIcon(ctx.getApplicationInfo().icon)
    	                .setCancelable(false)
    	                .setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								// The flag is committed here because the outer commit already ran
								// when the dialog was shown.
								editor.putBoolean("dontshowagain", true); 
    					        editor.commit();
    					        // startActivity throws ActivityNotFoundException when nothing
    					        // handles the market: scheme; catching it lets the dialog still
    					        // close.
    					        try {
    					        	ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.backrestorepro")));
    					        } catch (ActivityNotFoundException e) {
    					        	// no store app on this device to open the link
    					        }
    					        dialog.dismiss();
								
							}
    	                	
    	                }) 
    	                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								 SharedPreferences pref = ctx.getSharedPreferences("apprater", Context.MODE_PRIVATE);
								   long launch_count1=0;
								     launch_count1 = pref.getLong("launch_count", 0) - 4;
								    if (editor != null) {
							                editor.putLong("launch_count", launch_count1);
							                editor.commit();
							            }
								    dialog.dismiss();
							}
						})
    	                .setNegativeButton("Don't show again",new DialogInterface.OnClickListener() {
							
							@Override
							public final void onClick(DialogInterface dialog, int which) {
						    	if (editor != null) {
				                     editor.putBoolean("dontshowagain", true);
				                     editor.commit();
							    		}
						    	dialog.dismiss();
				           }
						});
    	        final  AlertDialog alert1 = builder.create();
    	        alert1.show();
    	        // show() returns at once, so this commit saves the counter and first-launch time
    	        // before the user picks a button; returning true tells the caller a dialog is up.
    	        editor.commit();
                return true; 	
                            }
        }
        // Below the threshold the incremented counter is still saved: the second call stores 2,
        // and the third call reaches 3 and shows the dialog.
        editor.commit();
        return false;
    }

}

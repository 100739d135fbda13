/*
 * Receives push broadcasts and reads the message, channel, language and project extras from them.
 * It logs those values and, when a message is present, passes it to Notifications.getNotification,
 * which posts a notification and plays a sound.
 */
package hu.jalmetra.BajaBike.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCMReceiver extends WakefulBroadcastReceiver{
	
	public GCMReceiver() {
		super();
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	        //Showing notification with a message
		String message = intent.getExtras().getString("message");
		String channel = intent.getExtras().getString("channel");
		String language = intent.getExtras().getString("language");
		String project = intent.getExtras().getString(":project");
        Log.d("gcm", "new message received!");
        Log.d("gcm", "message: " + message);
        Log.d("gcm", "channel: " + channel);
        Log.d("gcm", "language: " + language);
        Log.d("gcm", "project: " + project);
        // Only the message extra decides whether a notification appears; channel, language and
        // project are only logged, so a null there changes nothing.
        if (message!=null){
        	Notifications.getNotification(context,message);
        }
        
	}
}

/*
 * Posts a notification that shows the pushed text and opens MyContentViewActivity when tapped,
 * then plays a bundled sound. getNotification builds and posts it through the app-wide context and
 * then calls makeSound. makeSound uses the passed context only to read the asset. It keeps one
 * static MediaPlayer, so a new sound replaces the previous player.
 */
package hu.jalmetra.BajaBike.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;

import java.io.IOException;

public class Notifications {
	private static final String CHANNEL_ID = "push";
	
	public static void getNotification(Context context,
			String notification_message) {
		NotificationManager nm = (NotificationManager) ApplicationContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		String programName = ApplicationContext.getAppContext().getString(R.string.application_name);

		Intent intent = new Intent(ApplicationContext.getAppContext(), MyContentViewActivity.class);
	    // The request code comes from the current time cast to int, so calls made at different
	    // times get different request codes rather than matching an earlier PendingIntent.
	    PendingIntent launchIntent = PendingIntent.getActivity(ApplicationContext.getAppContext(), (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
	    // The title, the message and the tap action are shown; API 26+ needs a channel.
	    Notification.Builder builder = new Notification.Builder(ApplicationContext.getAppContext()).setSmallIcon(R.drawable.icon).setTicker(notification_message)
	    		.setWhen(System.currentTimeMillis()).setContentTitle(programName).setContentText(notification_message).setContentIntent(launchIntent);
	    // Notification channels exist only from API 26; creating a channel whose ID already exists
	    // leaves it in place, so calling this on every notification is harmless.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, programName, NotificationManager.IMPORTANCE_DEFAULT));
	    	builder.setChannelId(CHANNEL_ID);
	    }
	    Notification notif = builder.build();
	    
		// Auto-cancel removes the notification from the shade once the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is fixed at 0, so a newer message replaces the one still shown instead of adding
		// a second entry.
		nm.notify(0, notif);
		
		makeSound(context);
	}
	
	/**
	 * Holds only the player from the latest makeSound call; each call releases the previous one.
	 */
	private static MediaPlayer mp;
	public static void makeSound(Context context){
		AudioManager audio_m = (AudioManager) ApplicationContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);

		// Copies the ring stream's current volume onto the notification stream, while the player
		// below plays on STREAM_RING.
		audio_m.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audio_m.getStreamVolume(AudioManager.STREAM_RING), 0);
		if (mp != null) {
			mp.release();
		}
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_RING);
		 
		AssetFileDescriptor descriptor;
		try {
			// If the asset cannot be opened, the player has no data source, so prepare below
			// throws IllegalStateException, which is caught and printed.
			descriptor = context.getAssets().openFd("notification.mp3");
			mp.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		try {
			mp.prepare();
			mp.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
	}
}

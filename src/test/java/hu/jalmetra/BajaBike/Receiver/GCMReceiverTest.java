/*
 * Sends a push broadcast through the application and checks the notification and sound that
 * result. The main looper is idled so the receiver runs before the NotificationManager shadow is
 * read for notification id 0. A MediaPlayer create listener records every player the receiver
 * makes, so the test can check that one plays.
 */
package hu.jalmetra.BajaBike.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.BajaBike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** A push message becomes a notification with its text, a tap action and a sound. */
@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {

    @Test
    public void pushMessageIsShownAsNotificationWithSound() {
        Application app = RuntimeEnvironment.getApplication();
        final List<MediaPlayer> players = new ArrayList<>();
        // Each data source gets a 500 ms duration and no preparation delay, so the receiver's
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Of these extras only "message" is checked, as the notification's content text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Ma este koncert a Szentháromság téren")
                .putExtra("channel", "1").putExtra("language", "hu").putExtra(":project", "1"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Ma este koncert a Szentháromság téren", shadowOf(n).getContentText().toString());
        assertEquals(app.getString(R.string.application_name), shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyContentViewActivity.class.getName(), tap.getComponent().getClassName());
        // Exactly one player means one sound for one message.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }
}

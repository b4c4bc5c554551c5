/*
 * Handles incoming Firebase push messages. If MainActivity has marked the app as foreground, the
 * message goes to the Capacitor push plugin for the web layer. Otherwise a system notification is
 * built: title and body come from the notification payload and fall back to data fields, with an
 * optional subtitle, avatar image and tap URL. Messages that share a collapse key are grouped
 * under a summary notification whose id comes from that key. Each message gets a random id, which
 * is also the request code of its tap PendingIntent.
 */
package co.talnovik.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class NotificationService extends FirebaseMessagingService {
  /**
   * Used both for the channel and for every builder, so on O and above each notification lands in
   * this channel.
   */
  private String CHANNEL_ID = "fellow";
  /**
   * The flag belongs to one service instance. A recreated service creates the channel again, and
   * re-creating a channel with the same ID does not duplicate it.
   */
  private boolean channelCreated = false;
  private Random rand = new Random();
  private NotificationChannel channel;

  private void createNotificationChannel() {
    if (!channelCreated) {
      // Channels exist only from Android O. On older versions the flag is still set, so the check
      // is not repeated.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        channel = new NotificationChannel(CHANNEL_ID, "Teamly", importance);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
      }
      channelCreated = true;
    }
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Math.abs leaves Integer.MIN_VALUE negative, so the id is non-negative except for that one
    // value.
    int id = Math.abs(rand.nextInt());
    super.onMessageReceived(remoteMessage);

    if (((FellowApplication) this.getApplication()).isInForeground) {
      // If some activity is in the foreground, handle FCM message in activity.
      PushNotificationsPlugin.sendRemoteMessage(remoteMessage);
    } else {
      createNotificationChannel();

      RemoteMessage.Notification notification = remoteMessage.getNotification();
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      Bundle extras = new Bundle();
      String actorPictureUrl = remoteMessage.getData().get("actor_picture_url");
      String collapseKey = remoteMessage.getCollapseKey();
      // The notification payload's title takes priority. The data "title" is used when the
      // notification part or its title is absent, and the result may still be null.
      String title =
          notification != null && notification.getTitle() != null
              ? notification.getTitle()
              : remoteMessage.getData().get("title");
      String body =
          notification != null && notification.getBody() != null
              ? notification.getBody()
              : remoteMessage.getData().get("body");
      String url = remoteMessage.getData().get("url");
      String subtitle = remoteMessage.getData().get("subtitle");

      // String.valueOf logs a null title as the text "null" instead of passing null to Log.d.
      Log.d("notification.title", String.valueOf(title));
      if (subtitle != null) {
        Log.d("notification.subtitle", subtitle);
      }

      if (collapseKey != null) {
        Log.d("notification.collapse", collapseKey);
      }
      Log.d("notification.id", String.valueOf(id));
      if (actorPictureUrl != null) {
        Log.d("notification.picture", actorPictureUrl);
      }

      // The same extras, holding the collapse key or null, go on both the message and its summary.
      extras.putCharSequence("collapse_key", collapseKey);

      // A null collapse key passed to setGroup leaves the notification ungrouped.
      NotificationCompat.Builder mBuilder =
          new NotificationCompat.Builder(this, CHANNEL_ID)
              .setSmallIcon(R.drawable.ic_notification)
              .setContentTitle(title)
              .setGroup(collapseKey)
              .setExtras(extras);

      // With a subtitle, the collapsed view shows the subtitle and the expanded view shows the
      // full body. Without one, the body becomes the content text.
      if (subtitle != null && !subtitle.isEmpty()) {
        mBuilder
            .setContentText(subtitle)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
      } else {
        mBuilder.setContentText(body);
      }

      if (actorPictureUrl != null) {
        // The download blocks this call until it ends, and try-with-resources closes the stream.
        // If decodeStream cannot decode the data it returns null, and no large icon is shown.
        try (InputStream picture = new URL(actorPictureUrl).openStream()) {
          mBuilder.setLargeIcon(BitmapFactory.decodeStream(picture));
        } catch (IOException ex) {
          Log.w("notification.pic_url", "Malformed image url: " + actorPictureUrl);
        }
      }

      // Without a url, the notification has no tap action and does not cancel itself when tapped.
      if (url != null) {
        Log.d("notification.url", url);
        Intent activityIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and delivers this
        // intent to it, instead of stacking a new instance.
        activityIntent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle activityExtras = new Bundle();
        activityExtras.putString("url", url);
        activityExtras.putInt("google.message_id", id);
        activityIntent.putExtras(activityExtras);

        PendingIntent pending =
            PendingIntent.getActivity(this, id, activityIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setAutoCancel(true).setContentIntent(pending);
      }

      notificationManager.notify(id, mBuilder.build());

      // The summary ties the group together. Because its id is collapseKey.hashCode(), posting
      // again for the same key replaces the earlier summary; for example, key "ab" always gives id
      // 3105.
      if (collapseKey != null) {
        NotificationCompat.Builder summaryNotificationBuilder =
            new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Teamly")
                .setSmallIcon(R.drawable.ic_notification)
                .setGroup(collapseKey)
                .setAutoCancel(true)
                .setGroupSummary(true)
                .setExtras(extras);

        Notification summaryNotification = summaryNotificationBuilder.build();
        notificationManager.notify(collapseKey.hashCode(), summaryNotification);
      }
    }
  }
}

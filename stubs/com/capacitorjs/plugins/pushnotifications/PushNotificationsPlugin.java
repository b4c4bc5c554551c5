// Stand-in for Capacitor's push-notifications plugin, written from this app's callers: passes FCM
// messages and taps on the app's notifications to the page.
package com.capacitorjs.plugins.pushnotifications;

import android.content.Intent;
import android.os.Bundle;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;

@CapacitorPlugin(name = "PushNotifications")
public class PushNotificationsPlugin extends Plugin {
  /** The plugin of the newest bridge; null until a bridge has created one. */
  private static PushNotificationsPlugin instance;

  @Override
  public void load() {
    instance = this;
  }

  /** Passes the message to the page; without a bridge there is no page to pass it to. */
  public static void sendRemoteMessage(RemoteMessage message) {
    if (instance == null) {
      return;
    }
    JSObject data = new JSObject();
    for (Map.Entry<String, String> entry : message.getData().entrySet()) {
      data.put(entry.getKey(), entry.getValue());
    }
    RemoteMessage.Notification notification = message.getNotification();
    JSObject event = new JSObject().put("id", message.getMessageId()).put("data", data);
    if (notification != null) {
      event.put("title", notification.getTitle()).put("body", notification.getBody());
    }
    instance.notifyListeners("pushNotificationReceived", event);
  }

  /** A tap on one of the app's notifications opens MainActivity with the message's extras. */
  @Override
  protected void handleOnNewIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras == null || !extras.containsKey("google.message_id")) {
      return;
    }
    JSObject data = new JSObject();
    for (String key : extras.keySet()) {
      data.put(key, extras.get(key));
    }
    notifyListeners(
        "pushNotificationActionPerformed",
        new JSObject().put("actionId", "tap").put("notification", new JSObject().put("data", data)));
  }
}

/*
 * Tests how NotificationService handles FCM messages. message builds a data Bundle from key and
 * value pairs, and receive wraps it in a RemoteMessage, passes it to a newly set-up service and
 * returns every notification posted so far. The cases are: a background data message becomes a
 * grouped notification, notification-payload keys win over data keys, a picture URL becomes the
 * large icon, a message arriving while MainActivity is alive goes to the page, and a tap passes
 * the url to the page.
 */
package co.talnovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
  private static Bundle message(String... keysAndValues) {
    Bundle bundle = new Bundle();
    // The arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return bundle;
  }

  /** Hands the message to a NotificationService and returns what it posted. */
  private static List<Notification> receive(Bundle message) {
    Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(message));
    // The shadow manager returns every notification still posted in this test, not only this
    // call's, which is why one test cancels all before a second receive.
    return shadowOf(notificationManager()).getAllNotifications();
  }

  private static NotificationManager notificationManager() {
    return (NotificationManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static Intent tapIntent(Notification notification) {
    return shadowOf(notification.contentIntent).getSavedIntent();
  }

  @Test
  public void backgroundDataMessageBecomesGroupedNotification() {
    List<Notification> posted =
        receive(
            message("title", "Ann", "body", "Long body", "subtitle", "Sub", "url", "/chat/1",
                "collapse_key", "chat1"));
    assertEquals(2, posted.size());
    // The summary is looked up under an id equal to the collapse key's hashCode.
    Notification summary = shadowOf(notificationManager()).getNotification("chat1".hashCode());
    assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    assertEquals("chat1", summary.getGroup());
    // The posting order is not fixed, so the shown notification is whichever of the two is not the
    // summary.
    Notification shown = posted.get(posted.get(0) == summary ? 1 : 0);
    assertEquals("Ann", shown.extras.getString(Notification.EXTRA_TITLE));
    // The subtitle is expected as the collapsed text and the body as the expanded big text.
    assertEquals("Sub", shown.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("Long body", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
    assertEquals("chat1", shown.getGroup());
    Intent tap = tapIntent(shown);
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("/chat/1", tap.getStringExtra("url"));
    // PushNotificationsPlugin ignores intents without google.message_id, so tapPassesUrlToPage
    // depends on this extra.
    assertTrue(tap.hasExtra("google.message_id"));
  }

  @Test
  public void notificationPayloadTitleWinsOverData() {
    // Setting gcm.n.e to 1 makes RemoteMessage.getNotification return a notification built from
    // the gcm.n.* keys, so this message carries both a notification payload and data.
    Notification shown =
        receive(message("gcm.n.e", "1", "gcm.n.title", "Payload", "gcm.n.body", "Payload body",
                "title", "Data", "body", "Data body"))
            .get(0);
    assertEquals("Payload", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Payload body", shown.extras.getString(Notification.EXTRA_TEXT));
  }

  @Test
  public void actorPictureBecomesLargeIconAndBadUrlIsLeftOut() throws Exception {
    // The served image is the app's own notification PNG, read by a path relative to the project
    // directory the tests run in.
    byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification.png"));
    // Port 0 lets the system pick a free port, which getAddress reads back below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(
        "/",
        exchange -> {
          exchange.sendResponseHeaders(200, png.length);
          exchange.getResponseBody().write(png);
          exchange.close();
        });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png";
      assertNotNull(receive(message("title", "Ann", "actor_picture_url", url)).get(0).getLargeIcon());
    } finally {
      server.stop(0);
    }
    notificationManager().cancelAll();
    // An unusable picture URL must still post the notification, only without a large icon.
    assertNull(receive(message("title", "Ann", "actor_picture_url", "not a url")).get(0).getLargeIcon());
  }

  @Test
  public void foregroundMessageGoesToPage() {
    WebView webView = MainActivityTest.webView(Robolectric.setupActivity(MainActivity.class));
    // With MainActivity alive, nothing is expected to be posted; the message goes to the page
    // instead.
    assertEquals(0, receive(message("title", "Ann", "url", "/chat/1")).size());
    // The bridge posts evaluateJavascript to the main looper, so it runs only once the looper is
    // drained.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    String sent = shadowOf(webView).getLastEvaluatedJavascript();
    assertTrue(sent, sent.contains("\"eventName\":\"pushNotificationReceived\""));
    assertTrue(sent, sent.contains("\"title\":\"Ann\""));
  }

  @Test
  public void tapPassesUrlToPage() {
    Intent tap = tapIntent(receive(message("title", "Ann", "url", "/chat/1")).get(0));
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    // newIntent reaches BridgeActivity.onNewIntent, which passes the intent to every plugin's
    // handleOnNewIntent.
    controller.newIntent(tap);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    String sent = shadowOf(MainActivityTest.webView(controller.get())).getLastEvaluatedJavascript();
    assertTrue(sent, sent.contains("\"eventName\":\"pushNotificationActionPerformed\""));
    // org.json escapes each slash, so /chat/1 appears in the script as \/chat\/1.
    assertTrue(sent, sent.contains("\"url\":\"\\/chat\\/1\""));
  }
}

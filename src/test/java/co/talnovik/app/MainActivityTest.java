/*
 * Robolectric tests of MainActivity on top of the Capacitor bridge. webView takes the bridge's
 * WebView out of the content view, and callFromPage makes a call as the page would and reads back
 * the script evaluated in answer. The tests check the loaded server URL, the started
 * NotificationService, the FellowPlugin stringHashCode call, the offline redirect on main-frame
 * errors, the debugging output, foreground tracking and the system bar colors under night mode.
 */
package co.talnovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.core.content.ContextCompat;
import com.getcapacitor.Bridge;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * BridgeActivity makes the bridge's WebView the whole content view, so it is the first child of
   * android.R.id.content; NotificationServiceTest uses this too.
   */
  static WebView webView(MainActivity activity) {
    return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** Hands a page call to the bridge as the page would, and returns what the page gets back. */
  static String callFromPage(WebView webView, String plugin, String method, String options) {
    ((Bridge) shadowOf(webView).getJavascriptInterface("androidBridge"))
        .postMessage("7", plugin, method, options);
    // postMessage only posts its work to the main-thread handler, and send posts the answer again,
    // so both run here before the result is read.
    shadowOf(Looper.getMainLooper()).idle();
    // Only the latest evaluated script is kept, and the callbackId here is always 7, which is why
    // the expected answers carry "callbackId":"7".
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  @Test
  public void startShowsConfiguredServerAndStartsNotificationService() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertTrue(activity.getApplication() instanceof FellowApplication);
    // The bridge loads server.url from assets/capacitor.config.json, so this is the value that
    // config holds.
    assertEquals("https://appserver.example", shadowOf(webView(activity)).getLastLoadedUrl());
    assertEquals(
        NotificationService.class.getName(),
        shadowOf(activity).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void pageCallsStringHashCode() {
    WebView webView = webView(Robolectric.setupActivity(MainActivity.class));
    // 97 is "a".hashCode(): String.hashCode of a one-character string is that character's code.
    assertEquals(
        "window.Capacitor.fromNative({\"callbackId\":\"7\",\"success\":true,\"data\":{\"result\":97}})",
        callFromPage(webView, "FellowPlugin", "stringHashCode", "{\"string\":\"a\"}"));
    // Without a string property, PluginCall.getString returns null, because isNull is true for a
    // missing key, so the call is expected to be rejected.
    assertEquals(
        "window.Capacitor.fromNative({\"callbackId\":\"7\",\"success\":false,"
            + "\"error\":{\"message\":\"Must pass a 'string' property to stringHashCode\"}})",
        callFromPage(webView, "FellowPlugin", "stringHashCode", "{}"));
  }

  @Test
  public void onlyMainFrameErrorsRedirectOffline() {
    WebView webView = webView(Robolectric.setupActivity(MainActivity.class));
    WebViewClient client = shadowOf(webView).getWebViewClient();
    // A subresource failure must leave the loaded page alone; the Bridge's WebViewClient hands
    // errors to the listeners the activity registers.
    client.onReceivedError(webView, request(false), null);
    assertEquals("https://appserver.example", shadowOf(webView).getLastLoadedUrl());
    client.onReceivedError(webView, request(true), null);
    assertEquals(
        "http://localhost/?prev=https://appserver.example", shadowOf(webView).getLastLoadedUrl());
  }

  private static WebResourceRequest request(boolean mainFrame) {
    // The proxy answers every method with mainFrame, so isForMainFrame returns it; only methods
    // that return boolean can be called on this request.
    return (WebResourceRequest)
        Proxy.newProxyInstance(
            WebResourceRequest.class.getClassLoader(),
            new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) -> mainFrame);
  }

  @Test
  public void appServerEnablesWebViewDebugging() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Standard output is captured only during setup and restored in finally, so a failing setup
    // cannot leave later output going into this buffer.
    System.setOut(new PrintStream(printed, true));
    try {
      Robolectric.setupActivity(MainActivity.class);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("Enabling Chrome WebView Debugging"));
  }

  @Test
  public void resumeAndPauseTrackForeground() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    FellowApplication app = (FellowApplication) RuntimeEnvironment.getApplication();
    controller.setup();
    assertTrue(app.isInForeground);
    controller.pause();
    assertEquals(false, app.isInForeground);
    controller.resume();
    assertTrue(app.isInForeground);
  }

  @Test
  public void systemBarsFollowNightMode() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
    assertEquals(light, activity.getWindow().getDecorView().getSystemUiVisibility() & light);
    // The colors are compared as ARGB ints; these fully opaque literals are negative ints in Java,
    // the same values getStatusBarColor returns.
    assertEquals(0xFFE3F2FD, activity.getWindow().getStatusBarColor());
    assertEquals(0xFFF5F5F5, activity.getWindow().getNavigationBarColor());

    RuntimeEnvironment.setQualifiers("+night");
    // The test keeps the activity fetched before the change, so it expects the night configuration
    // to reach that same instance rather than a recreated one.
    controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & light);
    assertEquals(0xFF0D1B2A, activity.getWindow().getStatusBarColor());
    assertEquals(0xFF121212, activity.getWindow().getNavigationBarColor());
  }
}

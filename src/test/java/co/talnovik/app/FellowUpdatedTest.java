/*
 * Checks the prompt MainActivity is expected to show at start for an old Chrome WebView. Each test
 * sets the reported WebView package and version through launchWith before the activity is built,
 * then counts the dialogs shown. Chrome 58.0.3029.125 on SDK 28 should get one dialog whose
 * positive button opens a market: link, or the Play Store web page when no app takes that link. A
 * newer Chrome, the other WebView package, an unparsable version and SDK 35 should get none.
 */
package co.talnovik.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 28)
public class FellowUpdatedTest {
  /**
   * The package must be set before setupActivity, because the activity is expected to read it
   * while starting.
   */
  private static MainActivity launchWith(String packageName, String versionName) {
    PackageInfo webView = new PackageInfo();
    webView.packageName = packageName;
    webView.versionName = versionName;
    ShadowWebView.setCurrentWebViewPackage(webView);
    return Robolectric.setupActivity(MainActivity.class);
  }

  @Test
  public void outdatedChromeGetsOneDialogLinkingToStore() {
    MainActivity activity = launchWith("com.android.chrome", "58.0.3029.125");
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The dialog's button listener runs from a message posted to the main looper, so the looper is
    // drained before the started activity is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(
        "market://details?id=com.android.chrome",
        shadowOf(activity).getNextStartedActivity().getDataString());

    // Without an app for market: links, the Play Store web page opens instead.
    String web = "https://play.google.com/store/apps/details?id=com.android.chrome";
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(activity.getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
    // With activity checks on, starting an intent that nothing resolves throws
    // ActivityNotFoundException. The market: intent therefore fails, and only the https intent has
    // a resolver.
    shadowOf(activity.getApplication()).checkActivities(true);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void currentOtherOrUnparsableWebViewGetsNoDialog() {
    // Dialogs from all three launches collect in one list, so a count of zero means none of them
    // showed one.
    launchWith("com.android.chrome", "59.0.3071.125");
    launchWith("com.google.android.webview", "58.0.3029.125");
    launchWith("com.android.chrome", "58");
    assertEquals(0, ShadowDialog.getShownDialogs().size());
  }

  @Test
  @Config(sdk = 35)
  public void newerAndroidGetsNoDialog() {
    launchWith("com.android.chrome", "58.0.3029.125");
    assertEquals(0, ShadowDialog.getShownDialogs().size());
  }
}

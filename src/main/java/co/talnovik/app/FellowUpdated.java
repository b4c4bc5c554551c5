/*
 * Checks on each call whether the device's WebView provider is too old and, if so, shows a
 * blocking dialog that sends the user to that provider's store page. promptUpdatingFellow reads
 * the current WebView package, tags Sentry with its name and version, gets the major version from
 * getChromeVersion, and compares it to MINIMUM_WEBVIEW_VERSION. The expected package depends on
 * the OS level: up to M it is a WebView package, from N through P it is Chrome, and above P no
 * check runs. Any exception in the check goes to Sentry instead of propagating.
 */
package co.talnovik.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.webkit.WebViewCompat;

import io.sentry.core.Sentry;
import io.sentry.core.SentryLevel;

import java.util.Objects;

public class FellowUpdated {
  public static int MINIMUM_WEBVIEW_VERSION = 59;

  /**
   * Returns the number before the first dot, or before the first space if that comes earlier; for
   * example, "86.0.4240.198" gives 86. It returns null when the name has neither a dot nor a
   * space. A non-numeric prefix makes parseInt throw, and promptUpdatingFellow's catch reports
   * that.
   */
  private static Integer getChromeVersion(PackageInfo pInfo) {
    String versionName = pInfo.versionName;
    int dotIndex = versionName.indexOf(".");
    int spaceIndex = versionName.indexOf(" ");

    // When a space comes before the first dot, or there is no dot, the space becomes the cut
    // point. With neither present, dotIndex stays negative.
    if (dotIndex < 0 || (spaceIndex > -1 && spaceIndex < dotIndex)) {
      dotIndex = spaceIndex;
    }

    if (dotIndex < 0) {
      return null;
    }

    String versionNumberStr = versionName.substring(0, dotIndex);
    return Integer.parseInt(versionNumberStr);
  }

  /**
   * The dialog cannot be dismissed, and its only button opens the store app. If no activity
   * handles the market: URI, the web store page opens instead.
   */
  private static void displayWebviewUpdate(Context context, String packageName) {
    new AlertDialog.Builder(context)
        .setTitle("Incompatible WebView!")
        .setMessage("You must update your browser to use Teamly.")
        .setPositiveButton(
            android.R.string.yes,
            (dialogInterface, i) -> {
              try {
                context.startActivity(
                    new Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
              } catch (ActivityNotFoundException anfe) {
                context.startActivity(
                    new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
              }
            })
        .setCancelable(false)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  static void promptUpdatingFellow(MainActivity context) {
    try {
      // A missing WebView package becomes a NullPointerException here, which the catch below sends
      // to Sentry.
      PackageInfo pInfo =
          Objects.requireNonNull(WebViewCompat.getCurrentWebViewPackage(context));
      long versionCode = PackageInfoCompat.getLongVersionCode(pInfo);

      Sentry.setTag("WebviewPackageName", pInfo.packageName);
      Sentry.setTag("WebviewVersionName", pInfo.versionName);
      // The long version code packs two 32-bit halves. >>> 32 keeps the high word unsigned and the
      // mask keeps the low word, so 0x0000000100000002 tags major 1 and minor 2.
      Sentry.setTag("WebviewVersionMajor", Long.toString(versionCode >>> 32));
      Sentry.setTag("WebviewVersionMinor", Long.toString(versionCode & 0xFFFFFFFFL));

      Integer versionNumber = getChromeVersion(pInfo);
      // If the name cannot be parsed, the check is reported and skipped, so no dialog appears.
      if (versionNumber == null) {
        Sentry.captureMessage("WebviewVersionName could not be parsed", SentryLevel.ERROR);
        return;
      }

      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
        if (pInfo.packageName.equals("com.google.android.webview")
            || pInfo.packageName.equals("com.android.webview")) {
          // For example, version 58 is below the minimum of 59 and shows the dialog, while 59 does
          // not.
          if (versionNumber < MINIMUM_WEBVIEW_VERSION) {
            // Both accepted package names send the user to the same store listing.
            displayWebviewUpdate(context, "com.google.android.webview");
          }
        } else {
          Sentry.captureMessage("Unexpected webview PackageName", SentryLevel.ERROR);
        }
      } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        if (pInfo.packageName.equals("com.android.chrome")) {
          if (versionNumber < MINIMUM_WEBVIEW_VERSION) {
            displayWebviewUpdate(context, "com.android.chrome");
          }
        } else {
          Sentry.captureMessage("Unexpected webview PackageName", SentryLevel.ERROR);
        }
      }
    } catch (Exception e) {
      // Catching every exception keeps a failed check from breaking onResume, which calls this
      // method.
      e.printStackTrace();
      Sentry.captureException(e);
    }
  }
}

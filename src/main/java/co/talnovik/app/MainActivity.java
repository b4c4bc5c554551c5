/*
 * Acts as the main Capacitor activity: it registers the hash plugin, starts the notification
 * service and ties behaviour to the lifecycle. While the activity is started, a listener sends
 * main-frame load failures to a local page that carries the failed URL. The listener is added in
 * onStart and removed in onStop, so each visible session holds exactly one. Each resume runs the
 * WebView version check, marks the app as foreground and applies dark or light theming from the
 * current configuration. Pause clears the foreground flag and flushes cookies, and configuration
 * changes reapply the theming.
 */
package co.talnovik.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {
  private WebViewListener errorListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registering before super.onCreate means the bridge built there includes this plugin.
    registerPlugin(FellowPlugin.class);
    super.onCreate(savedInstanceState);
    startService(new Intent(this, NotificationService.class));
  }

  @Override
  public void onStart() {
    super.onStart();
    // A new listener is made on each start, and the field keeps it so onStop removes that same
    // instance.
    errorListener =
        new WebViewListener() {
          @Override
          public void onReceivedError(
              WebView webView, WebResourceRequest request, WebResourceError error) {
            // Only failures of the page itself trigger the redirect; subresource errors are
            // ignored.
            if (request.isForMainFrame()) {
              webView.loadUrl("http://localhost/?prev=" + Uri.encode(webView.getUrl(), ":/"));
            }
          }
        };
    this.bridge.addWebViewListener(errorListener);

    String serverUrl = this.bridge.getConfig().getServerUrl();

    // WebView debugging is turned on only when the configured server URL contains this host.
    if (serverUrl.contains("appserver.example")) {
      System.out.println("Enabling Chrome WebView Debugging");
      WebView.setWebContentsDebuggingEnabled(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The check runs on every resume, before the foreground flag and theming are set.
    FellowUpdated.promptUpdatingFellow(this);
    ((FellowApplication) this.getApplication()).isInForeground = true;
    Configuration config = getResources().getConfiguration();
    updateDarkMode(config);
  }

  @Override
  public void onPause() {
    // Flushing writes in-memory cookies to storage before the activity may be killed.
    CookieManager.getInstance().flush();
    super.onPause();
    ((FellowApplication) this.getApplication()).isInForeground = false;
  }

  @Override
  public void onStop() {
    CookieManager.getInstance().flush();
    this.bridge.removeWebViewListener(errorListener);
    super.onStop();
  }

  /**
   * The web-theme-only strategy lets the page's own dark styles apply without the WebView
   * darkening it algorithmically. Each setting is applied only if the installed WebView supports
   * that feature.
   */
  private void forceDarkMode(int forceDarkValue) {
    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
      WebSettingsCompat.setForceDarkStrategy(
          this.bridge.getWebView().getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
    }

    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
      WebSettingsCompat.setForceDark(
          this.bridge.getWebView().getSettings(), forceDarkValue);
    }
  }

  private void updateDarkMode(Configuration config) {
    // The mask keeps only the night bits. UI_MODE_NIGHT_UNDEFINED matches neither case and changes
    // nothing.
    switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
      case Configuration.UI_MODE_NIGHT_YES:
      forceDarkMode(WebSettingsCompat.FORCE_DARK_ON);
          setDarkNavigationStatusBar();
          System.out.println("DARK THEME");
          break;

      case Configuration.UI_MODE_NIGHT_NO:
      forceDarkMode(WebSettingsCompat.FORCE_DARK_AUTO);
          setLightNavigationStatusBar();
          System.out.println("LIGHT THEME");
          break;
    }
  }

  /**
   * Only on O_MR1 and above; older devices keep their bars as they are. OR-ing in the light flags
   * draws the bar icons dark and keeps every other visibility flag.
   */
  public void setLightNavigationStatusBar() {
    if (Build.VERSION.SDK_INT
        >= Build.VERSION_CODES.O_MR1) { // for android O_MR1 and above you can use this
      View decorView = this.getWindow().getDecorView();
      int flags = decorView.getSystemUiVisibility();
      flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
      flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      decorView.setSystemUiVisibility(flags);
      Window window = this.getWindow();
      // Both modes use the same color resources; only the icon contrast flags differ between them.
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
      window.setNavigationBarColor(
          ContextCompat.getColor(
              this, R.color.navigationBarColor));
    }
  }

  public void setDarkNavigationStatusBar() {
    if (Build.VERSION.SDK_INT
        >= Build.VERSION_CODES.O_MR1) { // for android O_MR1 and above you can use this
      View decorView = this.getWindow().getDecorView();
      int flags = decorView.getSystemUiVisibility();
      // &= ~ clears just the two light flags, so other visibility flags stay set.
      flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
      flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      decorView.setSystemUiVisibility(flags);
      Window window = this.getWindow();
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
      window.setNavigationBarColor(
          ContextCompat.getColor(
              this, R.color.navigationBarColor));
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies theming for the new configuration, for example when night mode switches while the
    // activity runs.
    updateDarkMode(newConfig);
  }
}

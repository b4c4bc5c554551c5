// Stand-in for Capacitor's Bridge, written from this app's callers: a WebView that loads the
// configured server, the plugins, and the calls and events between them and the page.
package com.getcapacitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bridge {
  private final WebView webView;
  private final CapConfig config;
  private final List<WebViewListener> listeners = new ArrayList<>();
  private final Map<String, Plugin> plugins = new HashMap<>();
  private final Handler handler = new Handler(Looper.getMainLooper());

  @SuppressLint("SetJavaScriptEnabled")
  Bridge(Context context, List<Class<? extends Plugin>> registered) {
    try {
      config = new CapConfig(new JSONObject(readAsset(context, "capacitor.config.json")));
      List<Class<?>> classes = new ArrayList<>(registered);
      JSONArray listed = new JSONArray(readAsset(context, "capacitor.plugins.json"));
      for (int i = 0; i < listed.length(); i++) {
        // This stub reads each entry as a plain class-name string, while Capacitor's generated
        // capacitor.plugins.json lists objects whose classpath field holds the class name.
        classes.add(Class.forName(listed.getString(i)));
      }
      for (Class<?> pluginClass : classes) {
        Plugin plugin = (Plugin) pluginClass.getConstructor().newInstance();
        plugin.bridge = this;
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
        plugin.load();
      }
    } catch (IOException | JSONException | ReflectiveOperationException e) {
      throw new IllegalStateException("Capacitor bridge could not start", e);
    }
    webView = new WebView(context);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onReceivedError(
              WebView view, WebResourceRequest request, WebResourceError error) {
            for (WebViewListener listener : listeners) {
              listener.onReceivedError(view, request, error);
            }
          }
        });
    webView.addJavascriptInterface(this, "androidBridge");
    webView.loadUrl(config.getServerUrl());
  }

  private static String readAsset(Context context, String name) throws IOException {
    try (InputStream in = context.getAssets().open(name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public CapConfig getConfig() {
    return config;
  }

  public WebView getWebView() {
    return webView;
  }

  public void addWebViewListener(WebViewListener listener) {
    listeners.add(listener);
  }

  public void removeWebViewListener(WebViewListener listener) {
    listeners.remove(listener);
  }

  void onNewIntent(Intent intent) {
    for (Plugin plugin : plugins.values()) {
      plugin.handleOnNewIntent(intent);
    }
  }

  /**
   * The page's entry: calls the @PluginMethod methodName of the plugin named pluginName on the
   * main thread. The answer comes back to window.Capacitor.fromNative with the same callbackId.
   */
  @JavascriptInterface
  public void postMessage(String callbackId, String pluginName, String methodName, String options) {
    // Capacitor's androidBridge postMessage takes one JSON string holding the callback id, plugin,
    // method and options; this stub takes them as four strings.
    handler.post(
        () -> {
          Plugin plugin = plugins.get(pluginName);
          Method method = null;
          for (Method m : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(PluginMethod.class)) {
              method = m;
            }
          }
          try {
            PluginCall call = new PluginCall(this, callbackId, new JSObject(options));
            if (method == null) {
              call.reject("No method " + methodName + " in plugin " + pluginName);
            } else {
              method.invoke(plugin, call);
            }
          } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
          }
        });
  }

  void send(JSObject message) {
    handler.post(() -> webView.evaluateJavascript("window.Capacitor.fromNative(" + message + ")", null));
  }
}

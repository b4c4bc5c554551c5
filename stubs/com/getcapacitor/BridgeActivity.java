// Stand-in for Capacitor's BridgeActivity, written from this app's callers: builds the bridge and
// shows its WebView.
package com.getcapacitor;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Capacitor's BridgeActivity, forwards only intents to the bridge, no other lifecycle
 * events.
 */
public class BridgeActivity extends AppCompatActivity {
  protected Bridge bridge;
  private final List<Class<? extends Plugin>> plugins = new ArrayList<>();

  public void registerPlugin(Class<? extends Plugin> plugin) {
    plugins.add(plugin);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bridge = new Bridge(this, plugins);
    setContentView(bridge.getWebView());
    bridge.onNewIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    bridge.onNewIntent(intent);
  }
}

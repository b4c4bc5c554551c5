// Stand-in for Capacitor's Plugin base class, written from this app's callers.
package com.getcapacitor;

import android.content.Intent;

public class Plugin {
  protected Bridge bridge;

  /** Called once the bridge has created the plugin. */
  public void load() {}

  /** Called with the activity's launch intent and each new intent. */
  protected void handleOnNewIntent(Intent intent) {}

  /** Passes an event to the page. */
  protected void notifyListeners(String eventName, JSObject data) {
    bridge.send(new JSObject().put("eventName", eventName).put("data", data));
  }
}

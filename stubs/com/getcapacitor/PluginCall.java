// Stand-in for Capacitor's PluginCall, written from this app's callers: one call from the page,
// answered through the bridge.
package com.getcapacitor;

public class PluginCall {
  private final Bridge bridge;
  private final String callbackId;
  private final JSObject data;

  PluginCall(Bridge bridge, String callbackId, JSObject data) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.data = data;
  }

  public String getString(String name) {
    return data.isNull(name) ? null : data.optString(name);
  }

  public void resolve(JSObject result) {
    bridge.send(new JSObject().put("callbackId", callbackId).put("success", Boolean.TRUE).put("data", result));
  }

  public void reject(String message) {
    bridge.send(
        new JSObject()
            .put("callbackId", callbackId)
            .put("success", Boolean.FALSE)
            .put("error", new JSObject().put("message", message)));
  }
}

// Stand-in for Capacitor's CapConfig, written from this app's callers: the settings in
// assets/capacitor.config.json.
package com.getcapacitor;

import org.json.JSONObject;

public class CapConfig {
  private final JSONObject json;

  CapConfig(JSONObject json) {
    this.json = json;
  }

  public String getServerUrl() {
    return json.optJSONObject("server").optString("url");
  }
}

/*
 * Exposes a Capacitor call to the web layer that returns Java's String.hashCode of the passed
 * "string" value. A missing or null property rejects the call.
 */
package co.talnovik.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FellowPlugin")
public class FellowPlugin extends Plugin {

  @PluginMethod
  public void stringHashCode(PluginCall call) {
    String input = call.getString("string");
    if (input == null) {
      call.reject("Must pass a 'string' property to stringHashCode");
      return;
    }

    JSObject ret = new JSObject();
    // The hash is s[0]*31^(n-1)+...+s[n-1] with int overflow wrapping, so it can be negative. For
    // example, "ab" gives 97*31+98 = 3105.
    int result = input.hashCode();
    ret.put("result", result);
    call.resolve(ret);
  }
}

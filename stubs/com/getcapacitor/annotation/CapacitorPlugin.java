// Stand-in for Capacitor's plugin annotation, written from this app's callers: names the plugin
// that the page calls through the bridge.
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
  /**
   * Only a name here; Capacitor's annotation also has permissions.
   */
  String name();
}

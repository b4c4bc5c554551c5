/*
 * Holds the foreground flag that MainActivity sets and NotificationService reads to route push
 * messages.
 */
package co.talnovik.app;

import android.app.Application;

public class FellowApplication extends Application {
  public boolean isInForeground = false;
}

/*
 * A static slot that holds the method result of the permission request now waiting.
 */
package compat;

import io.flutter.plugin.common.MethodChannel;

/**
 * The permission call waiting for its prompt's outcome; one at a time.
 */
public final class PendingPermissionRequest {
   public static MethodChannel.Result pending;

   private PendingPermissionRequest() {
   }
}

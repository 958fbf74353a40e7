/*
 * Creates the three notification channels and the builders that post to them. Each channel comes
 * from a new method and is then set up by the matching configure or finish methods. These settings
 * count only if they are applied before the channel is created with NotificationManager. Once a
 * channel exists on a device, the system keeps its importance, sound and vibration, so changes
 * here reach only devices where the channel does not exist yet.
 */
package app.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** Builds the app's notification channels (API 26+) and their notification builders. */
object NotificationChannelFactory {
    fun createBuilder(ctx: Context, channelId: String): Notification.Builder =
        Notification.Builder(ctx, channelId)

    /** Nothing needs preparing on the platform's own channels; kept for its callers. */
    fun prepareChannel() {}

    fun newMainChannel() =
        NotificationChannel("galnovel.alert", "Messages", NotificationManager.IMPORTANCE_HIGH)

    fun newSecondaryChannel() =
        NotificationChannel("galnovel.discreet", "Discreet messages", NotificationManager.IMPORTANCE_LOW)

    fun newBuzzChannel() =
        NotificationChannel("galnovel.buzz.1", "Buzz", NotificationManager.IMPORTANCE_HIGH)

    fun configureMain(ch: NotificationChannel) {
        ch.description = "New messages"
    }

    fun configureMainAlerts(ch: NotificationChannel) {
        ch.enableVibration(true)
    }

    fun configureMainBadge(ch: NotificationChannel) {
        ch.setShowBadge(true)
    }

    fun configureSecondary(ch: NotificationChannel) {
        ch.description = "Messages without sound or vibration"
        // A null sound makes the channel silent; with vibration also off, its notifications arrive
        // quietly.
        ch.setSound(null, null)
        ch.enableVibration(false)
    }

    /** Shared by every channel: the lights, and only a private view on the lock screen. */
    fun configureChannelAlerts(ch: NotificationChannel) {
        ch.enableLights(true)
        // Private shows the notification on a secure lock screen without its content.
        ch.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    }

    fun configureChannelBadge(ch: NotificationChannel) {
        ch.setShowBadge(true)
    }

    fun finishBuzzChannel(ch: NotificationChannel) {
        ch.description = "A buzz from a contact"
        ch.enableVibration(true)
    }
}

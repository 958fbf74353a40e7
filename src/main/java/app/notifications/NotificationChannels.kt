package app.notifications

import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

/**
 * Notification channels (API 26+):
 *
 *  - **alert** and **discreet** are created by [createChannels].
 *  - the **buzz** channel is created by [createBuzzChannel]. It plays the bundled
 *    `buzz_beep` sound from `res/raw/` with [VIBRATION_PATTERN].
 *
 * Both calls are no-ops below API 26.
 */
object NotificationChannels {
    /** Our bundled buzz sound in `res/raw/`. */
    private val BUZZ_SOUND_RAW = "buzz_beep"  // R.raw.buzz_beep

    /* 0/250/120/550/600/120/120/120/400/550/120/550ms */
    @JvmField
    val VIBRATION_PATTERN =
        longArrayOf(0, 250, 120, 550, 600, 120, 120, 120, 400, 550, 120, 550)

    @JvmStatic
    fun createChannels(context: Context) {
        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices skip this. The plugin's pre-26 path sets sound and priority on each notification
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        NotificationChannelFactory.prepareChannel()
        val alert = NotificationChannelFactory.newMainChannel()
        NotificationChannelFactory.configureMain(alert)
        NotificationChannelFactory.configureMainAlerts(alert)
        NotificationChannelFactory.configureMainBadge(alert)

        NotificationChannelFactory.prepareChannel()
        val discreet = NotificationChannelFactory.newSecondaryChannel()
        NotificationChannelFactory.configureSecondary(discreet)

        // Settings shared by both channels go here, after each channel's own configuration and
        // before createNotificationChannel. Creating an existing channel again keeps its old
        // sound, vibration and importance.
        for (ch in listOf(alert, discreet)) {
            NotificationChannelFactory.configureChannelAlerts(ch)
            NotificationChannelFactory.configureChannelBadge(ch)
            nm.createNotificationChannel(ch)
        }
    }

    /**
     * Creates the buzz channel: the bundled buzz sound plus [VIBRATION_PATTERN].
     * A channel's sound can only be defined at creation, so it gets its own channel.
     * No-op below API 26.
     */
    @JvmStatic
    fun createBuzzChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationChannelFactory.prepareChannel()
        val ch = NotificationChannelFactory.newBuzzChannel()
        NotificationChannelFactory.configureChannelAlerts(ch)
        NotificationChannelFactory.configureChannelBadge(ch)
        // Entries alternate wait/vibrate, starting with a wait: 0 ms wait, 250 on, 120 off, 550 on
        // and so on. That totals 3500 ms, 2140 of them vibrating.
        ch.vibrationPattern = VIBRATION_PATTERN
        ch.setSound(
            Uri.parse("android.resource://" + context.packageName + "/raw/" + BUZZ_SOUND_RAW),
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )
        NotificationChannelFactory.finishBuzzChannel(ch)
        nm.createNotificationChannel(ch)
    }
}

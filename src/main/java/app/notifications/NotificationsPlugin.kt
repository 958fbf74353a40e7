package app.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Method channel handler for notifications:
 *
 *  - `createChannels` → creates the notification channels (idempotent).
 *  - `post` {id, channelId, title, text, visibility, subText?, openChat?, publicTitle?, publicText?}
 *       → posts a notification whose content intent brings the app forward
 *         (carrying `openChat` so Dart can route into the chat).
 *  - `cancel` {id} → removes the notification.
 */
class NotificationsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    @JvmField
    var channel: MethodChannel? = null
    @JvmField
    var context: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.messenger, CHANNEL).also {
            it.setMethodCallHandler(this)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        context = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // onDetachedFromEngine clears context, so a call arriving after it ends here without touching a stale
        // Context.
        val ctx = context ?: return result.error("no_context", "not attached", null)
        when (call.method) {
            "createChannels" -> {
                NotificationChannels.createChannels(ctx)
                // Both calls run on every request. Creating an existing channel again does not
                // change its sound or vibration, so repeats are harmless.
                NotificationChannels.createBuzzChannel(ctx)
                result.success(true)
            }
            "post" -> {
                result.success(postNotification(ctx, call))
            }
            "cancel" -> {
                // Without an id nothing is cancelled.
                val id = call.argument<Int>("id") ?: return result.success(false)
                val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancel(id)
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The pre-26 branch uses the deprecated one-argument Builder constructor and setPriority,
     * setSound and setVibrate.
     */
    @Suppress("DEPRECATION")
    private fun postNotification(ctx: Context, call: MethodCall): Boolean {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // If notifications are blocked for the app, nothing is built or posted and false is
        // returned.
        if (!nm.areNotificationsEnabled()) return false

        // A missing required argument returns false before anything is posted. The id is checked
        // further down, but still before notify.
        val channelId = call.argument<String>("channelId") ?: return false
        val title = call.argument<String>("title") ?: return false
        val text = call.argument<String>("text") ?: return false
        val visibilityName = call.argument<String>("visibility") ?: return false
        // Only "private" and "secret" are accepted. "public" or any other name rejects the whole
        // post.
        val vis = when (visibilityName) {
            "private" -> Notification.VISIBILITY_PRIVATE
            "secret" -> Notification.VISIBILITY_SECRET
            else -> return false
        }

        // API 26+: sound, vibration and importance come from the channel. Below that
        // they are set on the builder according to the channel id.
        val builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelFactory.createBuilder(ctx, channelId)
            } else {
                val b = Notification.Builder(ctx)
                // Any id other than these two, including an unknown one, gets default priority and
                // the default sound.
                when (channelId) {
                    "galnovel.discreet" -> b.setPriority(Notification.PRIORITY_LOW)
                    "galnovel.buzz.1" -> b
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(NotificationChannels.VIBRATION_PATTERN)
                        .setSound(
                            Uri.parse(
                                "android.resource://" + ctx.packageName + "/raw/buzz_beep",
                            ),
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build(),
                        )
                    else -> b.setPriority(Notification.PRIORITY_DEFAULT).setDefaults(Notification.DEFAULT_SOUND)
                }
            }
        // Auto-cancel dismisses the notification on tap. setOnlyAlertOnce(false) makes a repost
        // under the same id alert again.
        builder.setSmallIcon(R.drawable.ic_stat_royal)
            .setContentTitle(title)
            .setContentText(text)
            .setVisibility(vis)
            .setAutoCancel(true)
            .setOnlyAlertOnce(false)
            .setShowWhen(true)

        val subText = call.argument<String>("subText")
        subText?.let { builder.setSubText(it) }

        val id = call.argument<Int>("id") ?: return false
        // Tapping the notification opens/raises the app. Carry the conversation id so
        // the Dart layer can route straight into that chat.
        val openChat = call.argument<String>("openChat")
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
        if (launch != null) {
            if (openChat != null) launch.putExtra("com.galnovel.notifications.OPEN_CHAT", openChat)
            // If the tap action can't be created, the notification is still posted
            // without one.
            try {
                // Distinct request code per chat so several notifications don't collapse
                // onto one PendingIntent's payload.
                val req = if (openChat == null) 0 else id
                // PendingIntents are matched by request code and intent, not by extras. With
                // FLAG_UPDATE_CURRENT, a shared code would overwrite an earlier notification's
                // openChat. For example, chats posted with ids 7 and 9 get codes 7 and 9, while
                // every notification without openChat shares code 0.
                val pi = PendingIntent.getActivity(
                    ctx, req, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                builder.setContentIntent(pi)
            } catch (e: RuntimeException) {
                Log.w("Notifications", "no tap action (${e.javaClass.simpleName})")
            }
        }

        // A private notification may carry a public version shown on the lock screen.
        if (vis == Notification.VISIBILITY_PRIVATE) {
            val pt = call.argument<String>("publicTitle")
            val pb = call.argument<String>("publicText")
            if (pt != null && pb != null) {
                // The public version needs its own builder — same version gate.
                val publicBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannelFactory.createBuilder(ctx, channelId)
                } else {
                    Notification.Builder(ctx)
                }
                // The public version repeats subText and uses the same channel id. Its title and
                // text come only from publicTitle and publicText, and if either is missing no
                // public version is set.
                subText?.let { publicBuilder.setSubText(it) }
                builder.setPublicVersion(
                    publicBuilder.setSmallIcon(R.drawable.ic_stat_royal)
                        .setContentTitle(pt)
                        .setContentText(pb)
                        .build(),
                )
            }
        }
        // Channels are created just before notify, so a post works even if createChannels was
        // never called. On API 26+ a notification for a channel that does not exist is not shown.
        val notification = builder.build()
        // Make sure the channels exist before posting.
        NotificationChannels.createChannels(ctx)
        NotificationChannels.createBuzzChannel(ctx)
        // Posting again with the same id replaces the earlier notification.
        nm.notify(id, notification)
        return true
    }

    private companion object {
        const val CHANNEL = "com.galnovel/notifications"
    }
}

/*
 * Each subscription-change callback posts a new task, built from the sink, onto the stored
 * handler, so the callback itself never writes to the sink.
 */
package app.bridge;

import runnables.PostedTask;

import io.flutter.plugin.common.EventChannel;

import android.os.Handler;
import android.telephony.SubscriptionManager;

/**
 * Forwards SIM subscription changes to the sink on the handler's thread.
 */
public final class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener
{
	public final Handler handler;

	public final EventChannel.EventSink listener;

	public SubscriptionChangeListener (Handler handler, EventChannel.EventSink listener)
	{
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public final void onSubscriptionsChanged()
	{
		// Each callback queues its own task, so a burst of changes is not merged into one.
		handler.post (new PostedTask (24, listener));
	}
}

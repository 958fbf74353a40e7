package app.bridge;

import runnables.PostedTask;

import events.ChangeSink;

import android.os.Handler;
import android.telephony.SubscriptionManager;

/**
 * Forwards SIM subscription changes to the sink on the handler's thread.
 */
public final class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener
{
	public final Handler handler;

	public final ChangeSink listener;

	public SubscriptionChangeListener (Handler handler, ChangeSink listener)
	{
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public final void onSubscriptionsChanged()
	{
		// Posted rather than called directly, so the sink runs on the handler's thread, not the
		// telephony callback's.
		handler.post (new PostedTask (24, listener));
	}
}

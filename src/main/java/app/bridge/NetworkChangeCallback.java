package app.bridge;

import host.HostContext;

import io.flutter.plugin.common.EventChannel;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import dispatch.NotifyRunnable;

/**
 * Reports network availability and changes to the sink, posted on the host's handler.
 */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback
{

	/**
	 * The network last reported available; null until the first onAvailable.
	 */
	public Network	network;

	public Boolean validated;

	public final HostContext host;

	public final EventChannel.EventSink listener;

	public NetworkChangeCallback (HostContext host, EventChannel.EventSink listener)
	{
		super();

		this.host = host;
		this.listener = listener;
	}

	@Override
	public final void onAvailable (Network network)
	{
		Network previous = this.network;

		/**
		 * A new network that replaces a known one is reported as a change rather than as
		 * available.
		 */
		boolean changed = (previous != null) && (!network.equals (previous));
		this.network = network;
		// Reset so the new network's first capability report only records its state; a change is
		// posted only after it has been seen unvalidated.
		this.validated = null;

		String type = changed
		? "changed"
		:	"available";
		host.handler.post (new NotifyRunnable (host, this, listener, type));
	}

	/**
	 * Reports a change when the current network turns validated after having been seen
	 * unvalidated.
	 */
	@Override
	public final void onCapabilitiesChanged (Network network, NetworkCapabilities caps)
	{
		// Reports for any network other than the current one are ignored.
		if (!network.equals (this.network))
		{
			return;
		}

		/**
		 * Only the transition from unvalidated to validated is reported, not every repeat of
		 * the value.
		 */
		boolean validated = caps.hasCapability (NetworkCapabilities.NET_CAPABILITY_VALIDATED);

		if (validated && Boolean.FALSE.equals (this.validated))
		{
			host.handler.post (new NotifyRunnable (host, this, listener, "changed"));
		}
		// Stored after the check, so the comparison above uses the previous report.
		this.validated = validated;
	}
}

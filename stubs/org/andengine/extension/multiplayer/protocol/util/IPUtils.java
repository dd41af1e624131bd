// Stands in for AndEngine's multiplayer extension: IPUtils (IP address conversions).
package org.andengine.extension.multiplayer.protocol.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IPUtils {
	private IPUtils() {
	}

	/** The dotted form of raw address bytes, e.g. {127, 0, 0, 1} to "127.0.0.1". */
	public static String ipAddressToString(final byte[] pIPAddress) throws UnknownHostException {
		return InetAddress.getByAddress(pIPAddress).getHostAddress();
	}
}

// Stands in for AndEngine's multiplayer extension: WifiUtils (the device's Wi-Fi addresses from the WifiManager:
// the IPv4 address from its connection info, the broadcast address from its DHCP info).
package org.andengine.extension.multiplayer.protocol.util;

import java.net.UnknownHostException;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public final class WifiUtils {
	private WifiUtils() {
	}

	private static WifiManager getWifiManager(final Context pContext) {
		return (WifiManager) pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** WifiManager gives IPv4 addresses as an int with the first byte lowest. */
	private static byte[] ipv4IntToBytes(final int pAddress) {
		return new byte[] { (byte) pAddress, (byte) (pAddress >>> 8), (byte) (pAddress >>> 16), (byte) (pAddress >>> 24) };
	}

	public static byte[] getWifiIPv4AddressRaw(final Context pContext) {
		return ipv4IntToBytes(getWifiManager(pContext).getConnectionInfo().getIpAddress());
	}

	public static String getWifiIPv4Address(final Context pContext) throws UnknownHostException {
		return IPUtils.ipAddressToString(getWifiIPv4AddressRaw(pContext));
	}

	/** The broadcast address of the Wi-Fi network: (address AND netmask) OR NOT netmask. */
	public static byte[] getBroadcastIPAddressRaw(final Context pContext) {
		final DhcpInfo dhcpInfo = getWifiManager(pContext).getDhcpInfo();
		return ipv4IntToBytes((dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask);
	}
}

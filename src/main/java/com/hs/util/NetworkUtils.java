/*
 * Reads the device's IP address and connection state from ConnectivityManager, WifiManager and the
 * network interfaces. getIpAddress picks the source: the Wi-Fi address when Wi-Fi is connected,
 * the first usable interface address on mobile data, and an empty string when there is no active
 * connection.
 */
package com.hs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {

	// 读取本机ip
	public static String getLocalIpAddress() {
		// Returns the first address that is neither loopback nor link-local, which may be IPv6
		// depending on enumeration order. Returns null if there is none or if enumeration throws.
		String ipAddrStr = null;
		try {
			// 遍历本机的所有网络接口
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				// 遍历该接口上的所有地址
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// 跳过回环地址和链路本地地址
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						ipAddrStr = inetAddress.getHostAddress().toString();
						return ipAddrStr;
					}

				}
			}
		} catch (SocketException ex) {
		}
		return ipAddrStr;
	}

	public static String getIpAddress(Context a_context) {
		String l_ip = "";
		if (NetworkUtils.isNetworkConnected(a_context)) {
			if (NetworkUtils.isWifiConnected(a_context))
				l_ip = NetworkUtils.getWifiIpAddress(a_context);
			else if (NetworkUtils.isMobileConnected(a_context))
				l_ip = NetworkUtils.getLocalIpAddress();
		}
		return l_ip;
	}

	// 读取wifi ip地址
	public static String getWifiIpAddress(Context a_context) {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) a_context.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			return "";
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// getIpAddress packs the address low byte first, so 0x0100000A gives 10.0.0.1. Masking the
		// >> 24 result removes the sign bits that the arithmetic shift copies in. When Wi-Fi is
		// enabled but not associated, the value is 0 and this returns 0.0.0.0.
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}

	// 检查当前网络是否可用
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, which is reported as not
		// connected.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}

	// 判断WIFI网络是否可用
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}

	// 判断MOBILE网络是否可用
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}
}

/*
 * Reads connection, Wi-Fi, IP address and SIM details from the platform, asking the services
 * afresh on each call. The connection checks go through two helpers: one takes the network
 * currently in use, the other the network of a given type, whether it is in use or not. A check
 * reads false, and a value null, when the service or its network info is missing. The phone number
 * and SIM serial also give null when the platform refuses them for lack of permission.
 */
package talverix.android.font;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network and SIM state as the platform reports it.
 */
public final class NetworkUtils
{
	private NetworkUtils()
	{
	}

	/**
	 * Null when no network is in use.
	 */
	private static NetworkInfo activeInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * type is a ConnectivityManager TYPE_ constant; the info is null when the device has no
	 * network of that type.
	 */
	private static NetworkInfo typeInfo(Context context, int type)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getNetworkInfo(type);
	}

	public static boolean isConnectedOrConnecting(Context context)
	{
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isConnected(Context context)
	{
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnecting(Context context)
	{
		NetworkInfo info = activeInfo(context);
		// Only the CONNECTING state counts, so a network that is already connected reads false
		// here.
		return info != null && info.getState() == NetworkInfo.State.CONNECTING;
	}

	public static boolean isWifiAvailable(Context context)
	{
		NetworkInfo info = typeInfo(context, ConnectivityManager.TYPE_WIFI);
		// Available means the network could be used, not that it is connected.
		return info != null && info.isAvailable();
	}

	public static boolean isWifiConnected(Context context)
	{
		NetworkInfo info = typeInfo(context, ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnectedOrConnecting(Context context)
	{
		NetworkInfo info = typeInfo(context, ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isMobileConnected(Context context)
	{
		NetworkInfo info = typeInfo(context, ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	public static boolean isMobileConnectedOrConnecting(Context context)
	{
		NetworkInfo info = typeInfo(context, ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnectedOrConnecting();
	}

	/** The SSID as the platform gives it (quoted when it is text), or null without Wi-Fi. */
	public static String getWifiSsid(Context context)
	{
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
			return null;
		WifiInfo info = wm.getConnectionInfo();
		return info == null ? null : info.getSSID();
	}

	/** The first IPv4 address of an interface that is up and not loopback, or null. */
	public static String getLocalIpAddress()
	{
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements())
			{
				NetworkInterface ni = interfaces.nextElement();
				// Interfaces that are down or loopback are skipped before their addresses are
				// read.
				if (!ni.isUp() || ni.isLoopback())
					continue;
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					// A 4-byte address is IPv4; IPv6 addresses have 16 bytes and are passed over,
					// so a host with only IPv6 addresses gives null.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e)
		{
			// no interfaces to read
		}
		// Reached when no address matches or the interface list cannot be read.
		return null;
	}

	private static TelephonyManager telephony(Context context)
	{
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getPhoneNumber(Context context)
	{
		// Reading the line number can need a phone permission; without it the platform throws
		// SecurityException and null is returned.
		try
		{
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e)
		{
			return null;
		}
	}

	public static String getSimSerialNumber(Context context)
	{
		try
		{
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getSimSerialNumber();
		} catch (SecurityException e)
		{
			return null;
		}
	}

	public static String getSimOperatorName(Context context)
	{
		TelephonyManager tm = telephony(context);
		return tm == null ? null : tm.getSimOperatorName();
	}
}

// Stand-in for the host's IP address helpers.
package com.ibm.sysmgmt.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class IpAddrUtil
{
	/**
	 * System property naming the management server's floating IP addresses, comma-separated.
	 */
	public static final String FLOATING_IPS = "ha.floatingIPs";

	/**
	 * @return the standard text of an IPv4 or IPv6 literal, found without a DNS lookup; any
	 *         other text as given
	 */
	public static String getManageableIPAddress(String address)
	{
		InetAddress literal = toLiteral(address);
		return literal == null ? address : literal.getHostAddress();
	}

	/**
	 * @return the address of an IPv4 or IPv6 literal, with or without brackets; null for other text
	 */
	public static InetAddress toLiteral(String address)
	{
		if (address == null)
		{
			return null;
		}
		String text = address.replaceAll("^\\[|\\]$", "");
		try
		{
			if (text.contains(":"))
			{
				// brackets make the JDK reject a bad IPv6 literal instead of looking it up
				return InetAddress.getByName("[" + text + "]");
			}
			if (text.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)"))
			{
				return InetAddress.getByName(text);
			}
		}
		catch (UnknownHostException e)
		{
			// not a literal
		}
		return null;
	}

	/**
	 * @return the management server's floating IP addresses in a high-availability setup; empty when unset
	 */
	public static List<String> getPreferredDirectorServerIP()
	{
		List<String> addresses = new ArrayList<String>();
		for (String address : System.getProperty(FLOATING_IPS, "").split(","))
		{
			if (!address.trim().isEmpty())
			{
				addresses.add(address.trim());
			}
		}
		return addresses;
	}
}

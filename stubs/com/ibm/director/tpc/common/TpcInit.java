// Stand-in for the Storage Control environment check.
package com.ibm.director.tpc.common;

import com.ibm.sysmgmt.utils.IpAddrUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class TpcInit
{
	/**
	 * @return true when the address is one of this machine's own, the management server on which
	 *         Storage Control runs
	 */
	public static boolean isStorageControl(String address)
	{
		try
		{
			InetAddress inetAddress = IpAddrUtil.toLiteral(address);
			return NetworkInterface.getByInetAddress(inetAddress != null ? inetAddress : InetAddress.getByName(address)) != null;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}

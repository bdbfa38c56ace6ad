// Stand-in for the TPC server and database checks: each tests that a TCP connection opens.
package com.ibm.director.services.etpc.datasource.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

public class ETPC_ConnectionTest
{
	private static final int TIMEOUT = 2000;

	public static boolean iseTPCServerRunning(String userId, String password, String address, String port)
	{
		return connects(address, port);
	}

	public static boolean isTPCSystemDB2Enabled(String address, String port, String dbName, String userId, String password)
	{
		return connects(address, port);
	}

	/**
	 * @return true when this machine's TPC server answers at the port of its connection settings
	 */
	public static boolean iseTPCServerRunning()
	{
		return connectsLocally("TPC.Server.Port");
	}

	/**
	 * @return true when this machine's database answers at the port of its connection settings
	 */
	public static boolean isTPCSystemDB2Enabled()
	{
		return connectsLocally("TPC.Database.Port");
	}

	private static boolean connectsLocally(String portKey)
	{
		try
		{
			Properties cfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
			return connects(InetAddress.getLoopbackAddress().getHostAddress(), cfg.getProperty(portKey));
		}
		catch (eTPCException e)
		{
			return false;
		}
	}

	private static boolean connects(String address, String port)
	{
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(address, Integer.parseInt(port)), TIMEOUT);
			return true;
		}
		catch (IOException | IllegalArgumentException e)
		{
			return false;
		}
	}
}

// Stand-in for the Storage Control connection settings, read from the file a system property names.
package com.ibm.director.services.etpc.datasource.common;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class ETPC_ConnectionCfg
{
	/**
	 * System property naming the connection settings file (TPC.Server.Port, TPC.Database.Port).
	 */
	public static final String CONFIG_FILE = "storageControl.connectionCfg";

	private static final ETPC_ConnectionCfg instance = new ETPC_ConnectionCfg();

	public static ETPC_ConnectionCfg getInstance()
	{
		return instance;
	}

	public Properties getConnectionCfg() throws eTPCException
	{
		String file = System.getProperty(CONFIG_FILE);
		Properties cfg = new Properties();
		try (Reader reader = new FileReader(String.valueOf(file)))
		{
			cfg.load(reader);
		}
		catch (IOException e)
		{
			throw new eTPCException("Cannot read the connection settings named by " + CONFIG_FILE + ": " + file, e);
		}
		return cfg;
	}
}

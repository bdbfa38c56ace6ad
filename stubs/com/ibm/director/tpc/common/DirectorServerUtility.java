// Stand-in for the management server's high-availability setting.
package com.ibm.director.tpc.common;

public class DirectorServerUtility
{
	/**
	 * System property that turns the high-availability setup on.
	 */
	public static final String HA_ENABLED = "ha.enabled";

	public static boolean isHAEnabled()
	{
		return Boolean.getBoolean(HA_ENABLED);
	}
}

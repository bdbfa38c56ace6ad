// Stand-in for the host's listener to a discovery's progress and completion.
package com.ibm.usmi.services.discovery;

public interface IDiscoveryStatusListener
{
	void discoveryProgressUpdate(String discoveryIdentifier, int percentageComplete);

	/**
	 * @param status 0 when the discovery completed, 4 when it was cancelled
	 */
	void discoveryComplete(String discoveryIdentifier, int status);
}

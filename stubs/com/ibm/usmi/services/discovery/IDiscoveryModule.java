// Stand-in for the host's discovery module interface, which the discovery framework calls.
package com.ibm.usmi.services.discovery;

public interface IDiscoveryModule
{
	void cancel(String discoveryIdentifier);

	/**
	 * Starts a discovery of the addresses and returns its identifier at once; the listener hears
	 * how it goes.
	 */
	String discover(String[] addressRange, BasicDiscoveryModuleAttributes attributes, IDiscoveryStatusListener listener);

	DiscoveryModuleDefinition getModuleDefinition();
}

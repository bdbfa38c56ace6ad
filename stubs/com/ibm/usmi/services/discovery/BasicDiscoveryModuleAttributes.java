// Stand-in for the host's discovery run attributes: the profile's instance id and its selected protocols.
package com.ibm.usmi.services.discovery;

public class BasicDiscoveryModuleAttributes
{
	private final String discoveryInstanceId;
	private final DiscoveryProtocol[] selectedProtocols;

	public BasicDiscoveryModuleAttributes(String discoveryInstanceId, DiscoveryProtocol... selectedProtocols)
	{
		this.discoveryInstanceId = discoveryInstanceId;
		this.selectedProtocols = selectedProtocols;
	}

	public String getDiscoveryInstanceId()
	{
		return discoveryInstanceId;
	}

	public DiscoveryProtocol[] getSelectedProtocols()
	{
		return selectedProtocols;
	}

	/**
	 * @return the selected protocol of that identifier; null when it is not selected
	 */
	public DiscoveryProtocol getSelectedProtocol(String identifier)
	{
		for (DiscoveryProtocol protocol : selectedProtocols)
		{
			if (protocol.getIdentifier().equals(identifier))
			{
				return protocol;
			}
		}
		return null;
	}
}

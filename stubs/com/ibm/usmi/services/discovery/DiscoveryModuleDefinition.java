// Stand-in for the host's description of a discovery module.
package com.ibm.usmi.services.discovery;

public class DiscoveryModuleDefinition
{
	private final String className;
	private final DiscoveryProtocol[] protocols;
	private final String[] resourceTypes;
	private final String[] componentTypes;

	public DiscoveryModuleDefinition(String className, DiscoveryProtocol[] protocols, String[] resourceTypes, String[] componentTypes)
	{
		this.className = className;
		this.protocols = protocols;
		this.resourceTypes = resourceTypes;
		this.componentTypes = componentTypes;
	}

	public String getClassName()
	{
		return className;
	}

	public DiscoveryProtocol[] getProtocols()
	{
		return protocols;
	}

	public String[] getResourceTypes()
	{
		return resourceTypes;
	}

	public String[] getComponentTypes()
	{
		return componentTypes;
	}
}

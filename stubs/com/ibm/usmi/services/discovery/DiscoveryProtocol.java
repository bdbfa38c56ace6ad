// Stand-in for the host's discovery protocol: an identifier and the properties of a discovery profile.
package com.ibm.usmi.services.discovery;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryProtocol
{
	private final String identifier;
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

	public DiscoveryProtocol(String identifier)
	{
		this.identifier = identifier;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public Property[] getProperties()
	{
		return properties.values().toArray(new Property[0]);
	}

	public Property getProperty(String name)
	{
		return properties.get(name);
	}

	/**
	 * Sets a profile property, replacing one of the same name.
	 */
	public void setProperty(Property property)
	{
		properties.put(property.getName(), property);
	}
}

// Stand-in for the host's resource instance: a typed set of properties that the cache stores.
package com.ibm.sysmgmt.resource.collection;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceInstance
{
	private final String type;
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
	private boolean existence = false;
	private Long resourceReference = null;

	public ResourceInstance(String name, String id, String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public Property getProperty(String name)
	{
		return properties.get(name);
	}

	/**
	 * Sets the property, replacing one of the same name.
	 */
	public void setProperty(Property property)
	{
		properties.put(property.getName(), property);
	}

	public Collection<Property> getProperties()
	{
		return properties.values();
	}

	/**
	 * @param existence true when the instance is already stored, so that storing it again updates it
	 */
	public void setExistence(boolean existence)
	{
		this.existence = existence;
	}

	public boolean getExistence()
	{
		return existence;
	}

	/**
	 * @return the reference the cache gave this instance when it was stored; null before
	 */
	public Long getResourceReference()
	{
		return resourceReference;
	}

	public void setResourceReference(Long resourceReference)
	{
		this.resourceReference = resourceReference;
	}
}

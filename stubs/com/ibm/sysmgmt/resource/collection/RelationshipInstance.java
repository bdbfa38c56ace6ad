// Stand-in for the host's relationship instance: a typed link from a source resource to a target.
package com.ibm.sysmgmt.resource.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class RelationshipInstance
{
	private final String type;
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
	private ResourceInstance source = null;
	private ResourceInstance target = null;

	public RelationshipInstance(String name, String type)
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

	public void setProperty(Property property)
	{
		properties.put(property.getName(), property);
	}

	public ResourceInstance getSourceReference()
	{
		return source;
	}

	public void setSourceReference(ResourceInstance source)
	{
		this.source = source;
	}

	public ResourceInstance getTargetReference()
	{
		return target;
	}

	public void setTargetReference(ResourceInstance target)
	{
		this.target = target;
	}
}

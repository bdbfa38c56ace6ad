// Stand-in for the host's resource filter: a resource type and a filter text over its properties.
package com.ibm.sysmgmt.resource.collection;

public class ResourceFilter
{
	private final String resourceType;
	private final String filter;

	public ResourceFilter(String resourceType, String name, String filter)
	{
		this.resourceType = resourceType;
		this.filter = filter;
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public String getFilter()
	{
		return filter;
	}
}

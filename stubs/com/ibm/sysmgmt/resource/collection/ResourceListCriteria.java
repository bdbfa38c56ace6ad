// Stand-in for the host's resource query: the filters whose matches a cache query returns.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceListCriteria
{
	private final List<ResourceFilter> filters = new ArrayList<ResourceFilter>();

	public void addResourceFilter(ResourceFilter filter)
	{
		filters.add(filter);
	}

	public List<ResourceFilter> getResourceFilters()
	{
		return filters;
	}
}

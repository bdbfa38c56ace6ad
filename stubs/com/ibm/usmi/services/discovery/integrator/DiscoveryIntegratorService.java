// Stand-in for the host's discovery integrator: stores each collection in the resource cache.
package com.ibm.usmi.services.discovery.integrator;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;

public class DiscoveryIntegratorService implements IDiscoveryIntegratorService
{
	private final ResourceCachingService cache;

	public DiscoveryIntegratorService(ResourceCachingService cache)
	{
		this.cache = cache;
	}

	public void integrateData(BasicDiscoveryModuleAttributes attributes, ResourceCollection collection)
	{
		cache.store(collection);
	}
}

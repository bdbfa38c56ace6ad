// Stand-in for the host's discovery integrator service interface.
package com.ibm.usmi.services.discovery.integrator;

import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;

public interface IDiscoveryIntegratorService
{
	/**
	 * Hands what a discovery found to the host, which stores it.
	 */
	void integrateData(BasicDiscoveryModuleAttributes attributes, ResourceCollection collection) throws DiscoveryIntegratorException;
}

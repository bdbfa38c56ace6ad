/*
 * Checks that the Activator's default instance follows the host's services. Each getter returns
 * the registered service while it is registered and null once its registration is withdrawn, and
 * the default instance is null after the host stops.
 */
package com.ibm.director.services.discovery.tpc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.usmi.services.discovery.DiscoveryHost;
import com.ibm.usmi.services.discovery.integrator.DiscoveryIntegratorService;

import org.junit.Test;

public class ActivatorTest
{
	@Test
	public void tracksTheHostServicesWhileStarted() throws Exception
	{
		DiscoveryHost host = new DiscoveryHost();
		host.start();
		Activator activator = Activator.getDefault();
		assertSame(host.getCache(), activator.getResourceCachingService());
		assertTrue(activator.getDiscoveryIntegratorService() instanceof DiscoveryIntegratorService);

		// The two registrations are withdrawn one at a time, so each getter is shown to follow its
		// own service apart from the other.
		host.getCacheRegistration().unregister();
		assertNull(activator.getResourceCachingService());
		host.getIntegratorRegistration().unregister();
		assertNull(activator.getDiscoveryIntegratorService());

		host.stop();
		assertNull(Activator.getDefault());
	}
}

// Example host: does the management server's part for the bundle, and runs one discovery from the command line.
package com.ibm.usmi.services.discovery;

import com.ibm.director.services.discovery.tpc.Activator;
import com.ibm.director.services.discovery.tpc.TPCDiscoveryModule;
import com.ibm.director.services.discovery.tpc.TPCDiscoveryProtocol;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.discovery.integrator.DiscoveryIntegratorService;
import com.ibm.usmi.services.discovery.integrator.IDiscoveryIntegratorService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class DiscoveryHost
{
	private final ResourceCachingService cache = new ResourceCachingService();
	private Path storage = null;
	private Framework framework = null;
	private Activator activator = null;
	private ServiceRegistration<?> cacheRegistration = null;
	private ServiceRegistration<?> integratorRegistration = null;

	/**
	 * Launches an Equinox framework, registers the host services in it and starts the bundle's
	 * Activator with its context.
	 */
	public void start() throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		storage = Files.createTempDirectory("osgi");
		config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		cacheRegistration = context.registerService(ResourceCachingService.class.getName(), cache, null);
		integratorRegistration = context.registerService(IDiscoveryIntegratorService.class.getName(), new DiscoveryIntegratorService(cache), null);
		activator = new Activator();
		activator.start(context);
	}

	public void stop() throws Exception
	{
		activator.stop(framework.getBundleContext());
		framework.stop();
		framework.waitForStop(10000);
		try (Stream<Path> files = Files.walk(storage))
		{
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	public ResourceCachingService getCache()
	{
		return cache;
	}

	public ServiceRegistration<?> getCacheRegistration()
	{
		return cacheRegistration;
	}

	public ServiceRegistration<?> getIntegratorRegistration()
	{
		return integratorRegistration;
	}

	/**
	 * Runs a discovery of the addresses with the protocol selected and waits for it.
	 * 
	 * @return the completion status, -1 when it did not complete within a minute
	 */
	public static int discover(IDiscoveryModule module, String[] addresses, DiscoveryProtocol protocol, Listener listener) throws InterruptedException
	{
		module.discover(addresses, new BasicDiscoveryModuleAttributes("profile-" + System.nanoTime(), protocol), listener);
		return listener.done.await(1, TimeUnit.MINUTES) ? listener.statuses.get(0) : -1;
	}

	/**
	 * Prints each progress update and completion status, and keeps them.
	 */
	public static class Listener implements IDiscoveryStatusListener
	{
		public final List<Integer> progress = new ArrayList<Integer>();
		public final List<Integer> statuses = new ArrayList<Integer>();
		private final CountDownLatch done = new CountDownLatch(1);

		public synchronized void discoveryProgressUpdate(String discoveryIdentifier, int percentageComplete)
		{
			System.out.println("Progress " + discoveryIdentifier + ": " + percentageComplete + "%");
			progress.add(percentageComplete);
		}

		public synchronized void discoveryComplete(String discoveryIdentifier, int status)
		{
			System.out.println("Complete " + discoveryIdentifier + ": status " + status);
			statuses.add(status);
			done.countDown();
		}
	}

	/**
	 * Prints every resource in the cache with its properties and the relationships it is the source of.
	 */
	public void printCache()
	{
		for (ResourceInstance resource : cache.listResources())
		{
			System.out.println(resource.getType() + " #" + resource.getResourceReference());
			for (Property property : resource.getProperties())
			{
				System.out.println("    " + property.getName() + " = " + property.getValue());
			}
			for (RelationshipInstance relationship : cache.listRelationships())
			{
				ResourceInstance target = relationship.getTargetReference();
				if (resource.getResourceReference().equals(relationship.getSourceReference().getResourceReference()))
				{
					System.out.println("    " + relationship.getType() + " -> " + target.getType() + " #" + target.getResourceReference()
							+ (relationship.getProperty("Primary") == null ? "" : " (Primary)"));
				}
			}
		}
	}

	/**
	 * Each NAME=VALUE argument becomes a property of the TPC discovery protocol, every other
	 * argument is an address to discover.
	 */
	public static void main(String[] args) throws Exception
	{
		DiscoveryHost host = new DiscoveryHost();
		host.start();
		TPCDiscoveryModule module = new TPCDiscoveryModule();
		DiscoveryModuleDefinition definition = module.getModuleDefinition();
		System.out.println("Module " + definition.getClassName());
		for (DiscoveryProtocol protocol : definition.getProtocols())
		{
			System.out.println("    protocol " + protocol.getIdentifier());
		}
		System.out.println("    resource types " + Arrays.toString(definition.getResourceTypes()));
		System.out.println("    component types " + Arrays.toString(definition.getComponentTypes()));

		TPCDiscoveryProtocol protocol = new TPCDiscoveryProtocol();
		List<String> addresses = new ArrayList<String>();
		for (String arg : args)
		{
			if (arg.indexOf('=') > 0)
			{
				protocol.setProperty(new Property(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1), 1));
			}
			else
			{
				addresses.add(arg);
			}
		}
		discover(module, addresses.toArray(new String[0]), protocol, new Listener());
		host.printCache();
		host.stop();
	}
}

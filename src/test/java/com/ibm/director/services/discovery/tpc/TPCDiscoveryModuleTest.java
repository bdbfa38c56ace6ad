/*
 * Runs TPCDiscoveryModule through DiscoveryHost.discover against TCP listeners on loopback
 * addresses that answer as TPC servers and databases, then reads the host's cache for the Farm
 * resources stored, their hosted access points and endpoints, and their accessedVia relationships.
 * JUnit builds a new test instance for each test, so each test gets its own host. startHost starts
 * it before every test. stopHost afterwards closes every listener, clears the system properties
 * the tests set, and stops the host.
 */
package com.ibm.director.services.discovery.tpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.tpc.common.DirectorServerUtility;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.usmi.services.discovery.DiscoveryHost;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TPCDiscoveryModuleTest
{
	private final DiscoveryHost host = new DiscoveryHost();
	/**
	 * Every listener opened through listen is kept here so that stopHost can close it and free its
	 * port for later tests.
	 */
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private ResourceCachingService cache;

	@Before
	public void startHost() throws Exception
	{
		host.start();
		cache = host.getCache();
	}

	@After
	public void stopHost() throws Exception
	{
		for (ServerSocket listener : listeners)
		{
			listener.close();
		}
		// System properties are JVM-wide, so leaving them set would carry a connection settings
		// file or HA mode into later tests.
		System.clearProperty(ETPC_ConnectionCfg.CONFIG_FILE);
		System.clearProperty(DirectorServerUtility.HA_ENABLED);
		System.clearProperty(IpAddrUtil.FLOATING_IPS);
		host.stop();
	}

	@Test
	public void remoteDiscoveryStoresAFarmForEachAnsweringAddress() throws Exception
	{
		// Port 0 lets the system pick a free port; the second address then listens on that same
		// number, so one TPCSERVERPORT value answers at both addresses.
		int tpcPort = listen("127.0.0.2", 0);
		listen("127.0.0.3", tpcPort);
		int dbPort = listen("127.0.0.2", 0);
		listen("127.0.0.3", dbPort);
		TPCDiscoveryProtocol protocol = protocol(tpcPort, dbPort);
		// The address array given to discover below is null, so both farms the test expects must
		// come from this property; type code 20 marks a String array.
		protocol.setProperty(new Property("IPv4Address", new String[] { "127.0.0.2", "127.0.0.3" }, 20));
		DiscoveryHost.Listener listener = new DiscoveryHost.Listener();

		// A finished run is expected to return status 0 and to report 100 as its last progress.
		assertEquals(0, DiscoveryHost.discover(new TPCDiscoveryModule(), null, protocol, listener));
		assertEquals(Integer.valueOf(100), listener.progress.get(listener.progress.size() - 1));
		ResourceInstance[] farms = farms("Remote");
		assertEquals(2, farms.length);
		for (ResourceInstance farm : farms)
		{
			String address = farm.getProperty("PrimaryHostname").getValue();
			assertEquals(new TreeSet<String>(Arrays.asList("http://" + address + ":" + tpcPort + "/", "http://" + address + ":" + dbPort + "/")),
					accessInfos(farm));
			assertEquals(1, cache.getRelatedResources(farm.getResourceReference(), "hosts", "IPProtocolEndpoint").length);
			int primary = 0;
			for (RelationshipInstance relationship : cache.listRelationships())
			{
				// The source is compared with ==, which holds only because the cache hands back
				// the same instances it stored.
				if (relationship.getSourceReference() == farm && relationship.getType().equals("accessedVia")
						&& Boolean.TRUE.equals(relationship.getProperty("Primary").getValueObject()))
				{
					primary++;
				}
			}
			assertEquals(2, primary);
		}

		int stored = cache.listResources().size();
		assertEquals(0, DiscoveryHost.discover(new TPCDiscoveryModule(), new String[] { "127.0.0.4" }, protocol(tpcPort, dbPort), new DiscoveryHost.Listener()));
		assertEquals(stored, cache.listResources().size());
	}

	@Test
	public void databaseFallsBackToPort50010() throws Exception
	{
		int tpcPort = listen("127.0.0.2", 0);
		// A free port is taken and its listener closed at once, so nothing answers at the database
		// port handed to the protocol.
		int closedPort = listen("127.0.0.2", 0);
		listeners.remove(listeners.size() - 1).close();
		// The test expects the database access point on port 50010; it fails if that port is
		// already in use on 127.0.0.2.
		listen("127.0.0.2", 50010);

		assertEquals(0, DiscoveryHost.discover(new TPCDiscoveryModule(), new String[] { "127.0.0.2" }, protocol(tpcPort, closedPort), new DiscoveryHost.Listener()));
		assertEquals(new TreeSet<String>(Arrays.asList("http://127.0.0.2:" + tpcPort + "/", "http://127.0.0.2:50010/")), accessInfos(farms("Remote")[0]));
	}

	@Test
	public void storageControlReusesItsLocalFarm() throws Exception
	{
		int tpcPort = listen("127.0.0.1", 0);
		int dbPort = listen("127.0.0.1", 0);
		int newTpcPort = listen("127.0.0.1", 0);
		TPCDiscoveryModule module = new TPCDiscoveryModule();

		// Before any connection settings file is named, discovering this machine must store
		// nothing.
		assertEquals(0, DiscoveryHost.discover(module, new String[] { "127.0.0.1" }, protocol(tpcPort, 1), new DiscoveryHost.Listener()));
		assertEquals(0, cache.listResources().size());

		connectionSettings(tpcPort, dbPort);
		DiscoveryHost.discover(module, new String[] { "127.0.0.1" }, protocol(tpcPort, 1), new DiscoveryHost.Listener());
		// The reference of the first local farm is kept so that the run with a new TPC port can be
		// checked to update that farm rather than add a second one.
		Long reference = farms("Local")[0].getResourceReference();
		DiscoveryHost.discover(module, new String[] { "127.0.0.1" }, protocol(newTpcPort, 1), new DiscoveryHost.Listener());

		ResourceInstance[] farms = farms("Local");
		assertEquals(1, farms.length);
		assertEquals(reference, farms[0].getResourceReference());
		assertEquals(new TreeSet<String>(Arrays.asList("http://127.0.0.1:" + newTpcPort + "/", "http://127.0.0.1:" + dbPort + "/")), accessInfos(farms[0]));
		// Exactly two access points must be left in the whole cache, so the one for the old TPC
		// port must not remain.
		assertEquals(2, resources("RemoteServiceAccessPoint"));
	}

	@Test
	public void storageControlInHATakesTheFloatingAddress() throws Exception
	{
		connectionSettings(listen("127.0.0.1", 0), listen("127.0.0.1", 0));
		int tpcPort = listen("127.0.0.2", 0);
		// The database listener on the floating address uses the port read back from the settings
		// file, since a local farm takes its database port from there rather than from the
		// protocol.
		listen("127.0.0.2", Integer.parseInt(ETPC_ConnectionCfg.getInstance().getConnectionCfg().getProperty("TPC.Database.Port")));
		System.setProperty(DirectorServerUtility.HA_ENABLED, "true");
		System.setProperty(IpAddrUtil.FLOATING_IPS, "127.0.0.2");

		assertEquals(0, DiscoveryHost.discover(new TPCDiscoveryModule(), new String[] { "127.0.0.1" }, protocol(tpcPort, 1), new DiscoveryHost.Listener()));
		ResourceInstance farm = farms("Local")[0];
		assertEquals("127.0.0.2", farm.getProperty("PrimaryHostname").getValue());
		for (ResourceInstance accessPoint : cache.getRelatedResources(farm.getResourceReference(), "hosts", "RemoteServiceAccessPoint"))
		{
			assertEquals("127.0.0.2", accessPoint.getProperty("IPAddress").getValue());
		}
		assertEquals(2, resources("RemoteServiceAccessPoint"));
	}

	@Test
	public void cancelEndsTheDiscoveryWithStatus4() throws Exception
	{
		final TPCDiscoveryModule module = new TPCDiscoveryModule();
		String[] addresses = new String[200];
		for (int i = 0; i < addresses.length; i++)
		{
			addresses[i] = "127.0.1." + (i + 1);
		}
		DiscoveryHost.Listener listener = new DiscoveryHost.Listener()
		{
			public synchronized void discoveryProgressUpdate(String discoveryIdentifier, int percentageComplete)
			{
				super.discoveryProgressUpdate(discoveryIdentifier, percentageComplete);
				// The run is cancelled from within its first progress report.
				module.cancel(discoveryIdentifier);
			}
		};

		// A cancelled run is expected to return status 4.
		assertEquals(4, DiscoveryHost.discover(module, addresses, protocol(1, 1), listener));
		// The pause gives late worker threads time to report, so the next check would see a second
		// status if one were sent.
		Thread.sleep(500);
		assertEquals(Arrays.asList(4), listener.statuses);
		assertTrue(listener.progress.get(listener.progress.size() - 1) < 100);
		// Cancelling again after the run has ended must not throw.
		module.cancel("TPCDiscoveryModule##0");
	}

	private TPCDiscoveryProtocol protocol(int tpcPort, int dbPort)
	{
		// Both ports go in as text properties with type code 1.
		TPCDiscoveryProtocol protocol = new TPCDiscoveryProtocol();
		protocol.setProperty(new Property("TPCSERVERPORT", String.valueOf(tpcPort), 1));
		protocol.setProperty(new Property("TPCDBPORT", String.valueOf(dbPort), 1));
		return protocol;
	}

	// a TCP listener standing in for a TPC server or database; returns its port
	private int listen(String address, int port) throws IOException
	{
		// Backlog 50, bound to the given address only; getLocalPort reports the port the system
		// chose when 0 was asked for.
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(address));
		listeners.add(listener);
		return listener.getLocalPort();
	}

	private void connectionSettings(int tpcPort, int dbPort) throws IOException
	{
		Path file = Files.createTempFile("connection", ".properties");
		// The file is removed when the JVM exits, and the property set below points the connection
		// settings at it.
		file.toFile().deleteOnExit();
		Files.write(file, Arrays.asList("TPC.Server.Port=" + tpcPort, "TPC.Database.Port=" + dbPort));
		System.setProperty(ETPC_ConnectionCfg.CONFIG_FILE, file.toString());
	}

	private ResourceInstance[] farms(String location) throws Exception
	{
		ResourceListCriteria criteria = new ResourceListCriteria();
		// For example, location Local builds the filter SourceTokens array-contains
		// 'Location="Local"', which matches farms whose SourceTokens array holds exactly that
		// string.
		criteria.addResourceFilter(new ResourceFilter("Farm", null, "SourceTokens array-contains 'Location=\"" + location + "\"'"));
		return cache.getResources(criteria);
	}

	private Set<String> accessInfos(ResourceInstance farm) throws Exception
	{
		// A TreeSet collapses duplicates and sorts, so the result can be compared with an expected
		// set in any order.
		Set<String> accessInfos = new TreeSet<String>();
		for (ResourceInstance accessPoint : cache.getRelatedResources(farm.getResourceReference(), "hosts", "RemoteServiceAccessPoint"))
		{
			accessInfos.add(accessPoint.getProperty("AccessInfo").getValue());
		}
		return accessInfos;
	}

	private int resources(String type)
	{
		int count = 0;
		// Counts over every resource in the cache, not only those linked to one farm.
		for (ResourceInstance resource : cache.listResources())
		{
			count += resource.getType().equals(type) ? 1 : 0;
		}
		return count;
	}
}

package com.ibm.director.services.discovery.tpc;

import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionTest;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.director.tpc.common.DirectorServerUtility;
import com.ibm.director.tpc.common.TpcInit;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.sysmgmt.utils.UnicastThreadPool;
import com.ibm.sysmgmt.utils.UnicastThreadPoolListener;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.DiscoveryModuleDefinition;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryModule;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;
import com.ibm.usmi.services.discovery.integrator.DiscoveryIntegratorException;
import com.ibm.usmi.services.discovery.integrator.IDiscoveryIntegratorService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the TPC discovery module.
 * The discovery module will loop through all the passed IP addresses and attempt to create a
 * TPC Farm resource, a TPC RemoteServiceAccessPoint, a DB2 RemoteServiceAccessPoint, an
 * IPProtocolEndPoint and, if the host name resolves, a DNSProtocolEndpoint for each IP address passed to discovery.
 * All of this information is handed to the discovery integrator service.
 */
@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor Inc. 1999, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n\n")
public class TPCDiscoveryModule implements IDiscoveryModule
{

	// Module Definition
	private static DiscoveryModuleDefinition moduleDefinition = null;

	// Logging stuff
	private static final String CLASSNAME = TPCDiscoveryModule.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.director.services.discovery.tpc");

	// resource information - resources created by the module
	private static String SYSTEM_POOL_RESOURCE_TYPE = "Farm";
	
	// property used to determine if the discovered Farm is local or remote
	private static final String FARM_LOCATION_KEY = "Location";
	private static final String FARM_LOCATION_LOCAL = "Local";
	private static final String FARM_LOCATION_REMOTE = "Remote";
	
	// resource access point name
	private static final String TPC_RSAP_NAME = "TPC";
	private static final String TPCDB_RSAP_NAME = "TPCDB";

	private static final String TPC_RSAP_CLASS = "com.ibm.director.services.endpoint.tpc.tpcsap";
	private static final String TPCDB_RSAP_CLASS = "com.ibm.director.services.endpoint.tpc.tpcdbsap";
	
	// information about the resource types that we can discover, resource types, protocols, and component types;
	private static final String[] resourceTypes = { SYSTEM_POOL_RESOURCE_TYPE };
	private static final DiscoveryProtocol[] protocols = { new TPCDiscoveryProtocol() };
	private static final int DEFAULT_PORT = 9550;
	private static final int DATABASE_DEFAULT_PORT = 50000;
	private static final int DATABASE_DEFAULT_PORT_50010 = 50010;
	/**
	 * Connect timeout in milliseconds for the TPC port reachability test.
	 */
	private static final int DEFAULT_TIMEOUT = 9000;  //the time to wait on the TPC server port connection

	private static final String[] componentTypes = { "com.ibm.director.systems.discovery.farm.storagefarm" };

	// maintain a map of all the discovery thread pools that are running.
	// This is done to provide support for the cancel function.
	private static Map<String, DiscoveryThreadPool> threadPoolMap = Collections.synchronizedMap(new HashMap<String, DiscoveryThreadPool>());
	// counts the discoveries started, so that two started in the same millisecond get different identifiers.
	private static final AtomicLong discoveryCount = new AtomicLong();

	// discovery protocol property keys
	protected static final String PROPERTY_TPC_DB_ADDRESS = "TPCDBADDRESS";
	protected static final String PROPERTY_TPC_DB_NAME = "TPCDBNAME";
	protected static final String PROPERTY_TPC_DB_PORT = "TPCDBPORT";
	protected static final String PROPERTY_TPC_DB_UID = "TPCDBUID";
	protected static final String PROPERTY_TPC_DB_PASSWORD = "TPCDBPASSWORD";
	protected static final String PROPERTY_TPC_SERVER_ADDRESS = "TPCSERVERADDRESS";
	protected static final String PROPERTY_TPC_SERVER_PORT = "TPCSERVERPORT";
	protected static final String PROPERTY_TPC_SERVER_USER_ID = "TPCSERVERUSERID";
	protected static final String PROPERTY_TPC_SERVER_USER_PASSWORD = "TPCSERVERUSERPASSWORD";
	protected static final String PROPERTY_TPC_SRG_NAME = "TPCSRGNAME";

	/**
	 * Constructor of the discovery module.
	 */
	public TPCDiscoveryModule()
	{
		// Each construction replaces the shared static definition. All instances build it from the
		// same constant arrays.
		moduleDefinition = new DiscoveryModuleDefinition( CLASSNAME, protocols, resourceTypes, componentTypes);
	}

	/**
	 * The cancel method provided by the discovery module interface. All of the discovery modules
	 * executing would have a registered discovery thread pool. Cancel method will retrieve the 
	 * discovery threadpool instance by passing the discovery identifier. Then call the threadpool's
	 * cancel method.
	 * 
	 * @param discoveryIdentifier the discovery identifier assigned to this method
	 * @see com.ibm.usmi.services.discovery.IDiscoveryModule#cancel(java.lang.String)
	 */
	public void cancel(String discoveryIdentifier)
	{
		final String METHOD = "cancel(String discoveryIdentifier)";

		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, METHOD );
		}

		// retrieve the discovery threadpool for this identifier. If none are found for the identifier that
		// is fine. It means that that the discovery thread pool has completed. If the threadpool is found 
		// then call the cancel method of it.
		DiscoveryThreadPool threadPool = threadPoolMap.get(discoveryIdentifier);
		
		if (threadPool != null)
		{
			threadPool.cancel();
		}
		else
		{
			logger.logp(Level.WARNING, CLASSNAME, METHOD, "Cannot cancel discovery, no discovery module with the identifier exists: " + discoveryIdentifier);
		}
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, METHOD );
		}


	}

	public String discover(String[] addressRange, BasicDiscoveryModuleAttributes attributes, IDiscoveryStatusListener listener)
	{
		final String METHOD = "discover";


		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, METHOD );
		}
		// create an identifier to send back to the invoker.
		String identifier = "TPCDiscoveryModule##" + System.currentTimeMillis() + "##" + discoveryCount.incrementAndGet();
		if (logger.isLoggable(Level.FINEST))
		{
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "Profile ID " + attributes.getDiscoveryInstanceId());
		}

	        // an IPv4Address property of the discovery protocol, if present, overrides the passed address range.
	        String [] addresses = addressRange;
	        
		if(attributes != null)
		{
                       if (logger.isLoggable(Level.FINEST)) { logger.logp(Level.FINEST, CLASSNAME, METHOD, "Getting protocol properties"); }
		       // Get property of IPv4Address from the first selected discovery protocol.
		       DiscoveryProtocol [] protocols = attributes.getSelectedProtocols();
		       if((protocols != null) && (protocols.length > 0)) 
		       {
			   Property[] properties = protocols[0].getProperties();
			   if (properties != null)
			   {
			       for (int i=0; i<properties.length; i++) 
			       {
			           Property property = properties[i];
			           // Only the first selected protocol is inspected here. Other properties are
			           // only logged.
			           if( ("IPv4Address".equals(property.getName())) && (property.getValueObject() != null) )
				   {
					// An IPv4Address property with a value replaces the passed address range. If
					// several such properties exist, the last one wins.
					addresses = (String[])property.getValueObject();
				   }
				   else if (logger.isLoggable(Level.FINEST)) // other property
				   {
				   	logger.logp(Level.FINEST, CLASSNAME, METHOD, "Additional discovery property "+property.getName()+" : " + property.getValue());
				   }
			       }
			   }
		        }
		}
		else
		{
			logger.logp(Level.WARNING, CLASSNAME, METHOD, "No discovery module attributes were specified.");
		}


		// With no addresses, no pool is registered. The returned identifier then names nothing
		// that cancel() can find.
		if(addresses != null) 
		{
                      // create and run the discovery thread.
		      DiscoveryThreadPool threadPool = new DiscoveryThreadPool(Arrays.asList(addresses), new DiscoveryThreadPoolListener(listener, identifier), attributes);
		      // add the discovery thread to the map of discovery threads running.
		      threadPoolMap.put(identifier, threadPool);
		      threadPool.runThreads();
		      
		      if (logger.isLoggable(Level.FINEST))
		      {
			      logger.logp(Level.FINEST, CLASSNAME, METHOD, "Shutting down thread pool when complete " + identifier);
		      }

                      threadPool.shutdownThreads(true, 0);
		} 
		else 
		{
			logger.logp(Level.WARNING, CLASSNAME, METHOD, "No IP addresses were specified");
                }

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, METHOD, identifier);
		}

		return identifier;
	}

	/**
	 * This method will return the module definition of this discovery module.
	 * 
	 * @see com.ibm.usmi.services.discovery.IDiscoveryModule#getModuleDefinition()
	 */
	public DiscoveryModuleDefinition getModuleDefinition()
	{
		return moduleDefinition;
	}

	/**
	 * This inner class extend the UnicastThreadPool to allow us to customize the elements
	 * added to the queue.
	 *
	 */
	class DiscoveryThreadPool extends UnicastThreadPool 
	{

		private BasicDiscoveryModuleAttributes attributes = null;

		public DiscoveryThreadPool(List<String> ipAddresses , UnicastThreadPoolListener listener, BasicDiscoveryModuleAttributes attributes) 
		{
			super("TPCDiscoveryModule", ipAddresses, listener);
			this.attributes = attributes;
		}

		public Runnable getQueueElement(String ipAddress) 
		{
			return new DiscoveryQueueElement(ipAddress, attributes);
		}
	}

	class DiscoveryThreadPoolListener implements UnicastThreadPoolListener 
	{
		private IDiscoveryStatusListener listener = null;
		private String identifier = null;

		public DiscoveryThreadPoolListener(IDiscoveryStatusListener listener, String identifier) 
		{
			this.listener = listener;
			this.identifier = identifier;
		}

		public void progressUpdate(int percentageComplete) 
		{
			listener.discoveryProgressUpdate(identifier, percentageComplete);
		}

		public void progressComplete() 
		{
			listener.discoveryComplete(identifier, 0);
			// The entry is dropped on completion. A later cancel() with this identifier only logs
			// a warning.
			threadPoolMap.remove(identifier);
		}

		public void cancel() 
		{
			listener.discoveryComplete(identifier, 4);
			// The cancelled path also removes the entry, but reports a different status value than
			// progressComplete().
			threadPoolMap.remove(identifier);
		}
	}

	class DiscoveryQueueElement implements Runnable 
	{
		private String ipAddress = null;
		private BasicDiscoveryModuleAttributes attributes = null;
		private DiscoveryProtocol protocol = null;
		private final String INNER_CLASSNAME = DiscoveryQueueElement.class.getName();

		public DiscoveryQueueElement(String ipAddress, BasicDiscoveryModuleAttributes attributes) 
		{
			final String METHOD = "DiscoveryQueueElement";
			
			if (logger.isLoggable(Level.FINER))
			{
				logger.entering(INNER_CLASSNAME, METHOD);
			}
			
			// normalize ip address
			this.ipAddress = IpAddrUtil.getManageableIPAddress(ipAddress);
			this.attributes = attributes;
			
			// grab the tpc protocol for this run.
			protocol = attributes.getSelectedProtocol(TPCDiscoveryProtocol.CLASS);
			
			if ( protocol == null )
			{
				logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "Unable to find TPC Discovery Protocol, expect future failures");
			}
			
			if (logger.isLoggable(Level.FINER))
			{
				logger.exiting(INNER_CLASSNAME, METHOD);
			}
		}

		public void run() 
		{
 
			final String METHOD = "run";
			
			if (logger.isLoggable(Level.FINER))
			{
				logger.entering(INNER_CLASSNAME, METHOD);
			}

			// This variable is set to true if the system is running storage control, or false if it isn't.
			boolean isStorageControl = TpcInit.isStorageControl(ipAddress);
			boolean isHAEnabled = DirectorServerUtility.isHAEnabled();
			
			// Remote tpc info gathered from discovery protocol properties if any remote or customized profile
			// The TPCSERVERPORT property is the TPC server port.
			String TPCPort = retrievePropFromProtocol(protocol, PROPERTY_TPC_SERVER_PORT, String.valueOf(DEFAULT_PORT));
			// The TPCDBPORT is the DB2 port number.
			String DB2Port = null;
			String ipHostName = null;
			String localIP = null;
            // This captures the address as passed, before any HA floating-IP substitution below.
            // The local farm filter later uses it to also match farms recorded under this original
            // address.
            if (isStorageControl) { localIP = ipAddress; }
			
			// Handle DB2 address for remote discovery, it might be different from TPC IP address
			String db2IPAddress = retrievePropFromProtocol(protocol, PROPERTY_TPC_DB_ADDRESS, ipAddress);
			// don't call normalization if db address same as ip address
			db2IPAddress = db2IPAddress.equals(ipAddress) ? db2IPAddress : IpAddrUtil.getManageableIPAddress(db2IPAddress);

			// At this point ipAddress has been normalized by the constructor. db2IPAddress is
			// normalized only when it came from a property.
			boolean isTPCRunning = false;
			boolean isDB2Running = false;
			
			if (logger.isLoggable(Level.FINEST))
			{
				logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Preparing for ip address:" + ipAddress);
				logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Is Storage Control installed: " + isStorageControl);
			}

			// Discover an IP address that matched one of floating IP group.
			if( isStorageControl && isHAEnabled ) {
			    logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] This is Storage Control in HA, using floating IP address for Farm MEP creation");

				// Get the floating IP list.
				List<String> floatingIPList = IpAddrUtil.getPreferredDirectorServerIP();
	
				if (floatingIPList != null && floatingIPList.size() > 0) {
					String preferredFloatIP = null;
					boolean foundInFloating = false;

					// The first normalized floating IP of the same family as ipAddress becomes the
					// candidate. A colon in the text marks IPv6, so an IPv4 adapter is never given
					// an IPv6 floating address, and the reverse is also true.
					for (String fip : floatingIPList) 
                    {
						String standardFloatIP = IpAddrUtil.getManageableIPAddress(fip);

						// If ipAddress already is one of the floating IPs, the loop stops and
						// ipAddress is kept as it is.
						if ((standardFloatIP != null) && standardFloatIP.equalsIgnoreCase(ipAddress))
						{
							// Already in the list
							logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Already discoverying the Storage Control with floating IP.");
							foundInFloating = true;
							break;
						}
						else if ((standardFloatIP != null) && (preferredFloatIP == null))
						{
						    // make sure we don't replace a ipv6 floating ip for an ipv4 adapter
                            if( !(standardFloatIP.contains(":") ^ ipAddress.contains(":")) )
                            {
                                // if they are not of mixed types  then we can use the floating IP
                                preferredFloatIP = standardFloatIP;
                                logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Found the first matched floating IP.");
                            }
						}
					}
					
					// If no same-family candidate exists, the first list entry is used. It is not
					// normalized, and the DB2 address is left unchanged.
					if ((preferredFloatIP == null) && (foundInFloating == false))
					{
						logger.logp(Level.WARNING, CLASSNAME, METHOD, "[TPC Discovery] No floating ip addresses are available match local IP, fall back to primary IP of the list");
						ipAddress = floatingIPList.get(0);
					}

					// The DB2 address follows the floating IP too, replacing any TPCDBADDRESS
					// value.
					if (preferredFloatIP != null) 
					{
						ipAddress = preferredFloatIP;
						db2IPAddress = preferredFloatIP;
					}
				} else {
					logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC Discovery] No floating ip addresses are available in a HA configuration.");
				}
			}
			
			
			// resolve host name once; it is used for the DNS PE, DisplayName, etc.
			ipHostName = this.resolveHostName(ipAddress);

			// This is computed after any substitution, because every IPv4/IPv6 branch below must
			// match the final address.
			boolean isIPv6 = ipAddress.contains(":");
			
			// Tests that the TPC Server services are reachable on the system, if successful proceed,
			// if not exit ending the discovery run.
			Socket s = new Socket();
			// TPCPort must be numeric text. It comes from TPCSERVERPORT when that property is
			// present, otherwise from DEFAULT_PORT.
			InetSocketAddress sAddr = new InetSocketAddress(ipAddress, Integer.parseInt(TPCPort));
			
			try
			{
		        // An unresolved address is never connected to, so the Socket would otherwise throw
		        // instead of timing out.
		        if (!sAddr.isUnresolved())
		        {
	        	    s.connect(sAddr, DEFAULT_TIMEOUT);
		        } else {
					logger.logp(Level.WARNING, CLASSNAME, METHOD, "[TPC Discovery] TPC is not enabled on the specified IP address=" + ipAddress + ". Exiting TPC discovery.");
					return;
		        }
			}
			catch (IOException e)
			{
				logger.logp(Level.WARNING, CLASSNAME, METHOD, "[TPC Discovery] TPC is not enabled on the specified IP address=" + ipAddress + ". Exiting TPC discovery.", e);
				return;
			}
			finally
			{
				if(s != null)
				{
					try {s.close();}
					catch (IOException ioex) {};
				}
			}

			// Check the status of TPC
			// use the local environment if this system is running storage control.
			if (isStorageControl)
			{
				if (logger.isLoggable(Level.FINEST))
				{
					logger.logp(Level.FINEST, CLASSNAME + " inner:"+INNER_CLASSNAME, METHOD, "[TPC Discovery] Storage Control found, loading local env for running determination");
				}
				
				isTPCRunning = ETPC_ConnectionTest.iseTPCServerRunning();
			}
			else
			{
				// For remote discovery, we retrive needed information from discovery protocol
			    String tpcUserID = retrievePropFromProtocol(protocol, PROPERTY_TPC_SERVER_USER_ID, "tpcuser");
			    String tpcUserPassword = retrievePropFromProtocol(protocol, PROPERTY_TPC_SERVER_USER_PASSWORD, "tpcpassword");
			    
			    if (logger.isLoggable(Level.INFO))
			    {
			    	logger.logp(Level.INFO, CLASSNAME + " inner:"+INNER_CLASSNAME, METHOD, "[TPC Discovery] Remote TPC or customized profile found, user id:" + tpcUserID);
			    }
			    
				isTPCRunning = ETPC_ConnectionTest.iseTPCServerRunning(tpcUserID, tpcUserPassword, ipAddress, TPCPort);
			}
			
			// Discovery for this address ends quietly, with only a warning, and nothing is handed
			// to the integrator.
			if (!isTPCRunning)
			{
				logger.logp(Level.WARNING, INNER_CLASSNAME, METHOD, "[TPC Discovery] TPC is not enabled on this system. Exiting TPC discovery.");
				return;
			}

			// Check if the database for TPC is running or not.
			// load the connection configuration if this system is running storage control so we can get the DB2 port.
			// otherwise use the discovery protocol properties, defaulting to 50000 for port and db2user for the user id.
			
			if (isStorageControl)
			{
				// It's a storage control, we are going local
				if (logger.isLoggable(Level.FINEST)) { logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] This is storage control so going with load property from env"); }
				
				Properties cCfg = null;
				
				try {
					cCfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
				} catch (eTPCException e) {
					logger.logp(Level.SEVERE, CLASSNAME + " inner:"+INNER_CLASSNAME, METHOD, "[TPC Discovery] Error occurred", e);
					return;
				}
				
				// The property name must match the key used in the connection configuration, or
				// DB2Port stays null.
				DB2Port = cCfg.getProperty("TPC.Database.Port");
				isDB2Running = ETPC_ConnectionTest.isTPCSystemDB2Enabled();
				

			}
			else
			{
				// it's a remote target, we retrieve what we can get from discovery protocol
				String db2UserID = retrievePropFromProtocol(protocol, PROPERTY_TPC_DB_UID, "db2user");
			    String db2Password = retrievePropFromProtocol(protocol, PROPERTY_TPC_DB_PASSWORD, "db2password");
			    String db2DBName = retrievePropFromProtocol(protocol, PROPERTY_TPC_DB_NAME, "TPCDB");
				// for remote discovery, the DB port will not be the same with TPC port by default
			    // it should be 50000
			    DB2Port = retrievePropFromProtocol(protocol, PROPERTY_TPC_DB_PORT, String.valueOf(DATABASE_DEFAULT_PORT));

				if (logger.isLoggable(Level.INFO))
				{
					logger.logp(Level.INFO, INNER_CLASSNAME, METHOD, "[TPC Discovery] db user id:"+db2UserID);
					logger.logp(Level.INFO, INNER_CLASSNAME, METHOD, "[TPC Discovery] db name:"+db2DBName);
				}
				
				isDB2Running = ETPC_ConnectionTest.isTPCSystemDB2Enabled(db2IPAddress, DB2Port, db2DBName, db2UserID, db2Password);
				
				if (!isDB2Running)
				{
					if (logger.isLoggable(Level.INFO))
					{
						logger.logp(Level.INFO, INNER_CLASSNAME, METHOD, "[TPC Discovery] DB2 access failed with ip:" + db2IPAddress + " and port:[" + DB2Port +"]");
					}
					
					// try port 50010
					DB2Port = String.valueOf(DATABASE_DEFAULT_PORT_50010);
					isDB2Running = ETPC_ConnectionTest.isTPCSystemDB2Enabled(db2IPAddress, DB2Port, db2DBName, db2UserID, db2Password);
				}
				
				
				
			}

			// Both paths converge here. Without a reachable DB2, no farm or access point is
			// created.
			if (!isDB2Running)
			{
				logger.logp(Level.WARNING, INNER_CLASSNAME, METHOD, "[TPC Discovery] DB2 access failed by using DB2 address:" + db2IPAddress + ", and port: " + DB2Port );
				logger.logp(Level.WARNING, INNER_CLASSNAME, METHOD, "[TPC Discovery] DB2 is not enabled on the target system. Exiting TPC discovery.");
				return;
			}


        	// create the farm resource instance and the Remote service access points
	    	ResourceCollection collection = new ResourceCollection();
	    	
	    	ResourceInstance farmRI = null;
	    	ResourceInstance tpcRSAP = null;
	    	ResourceInstance dbRSAP = null;
	    	ResourceInstance ippeRI = null;
	    	ResourceInstance dnsRI = null;

	    	// This starts as a fresh farm. For storage control it may be swapped below for an
	    	// existing local farm.
	    	farmRI = new ResourceInstance(SYSTEM_POOL_RESOURCE_TYPE, null, SYSTEM_POOL_RESOURCE_TYPE);
	    	
			String accessInfoIPAddress = ipAddress;
			
			if( isIPv6 )
			{
			    // if accessing info with ipv6 it needs to be in  "[<addr>]" format so build it.
			    accessInfoIPAddress = "[" + accessInfoIPAddress + "]";
			}
			
			// This string is also the key used to recognize an existing TPC access point, so its
			// format must stay stable across runs.
			String accessInfo = "http://" + accessInfoIPAddress + ":" + TPCPort + "/";
			
			// handle db2 instance access address and port
			String rsapDB2IPAddress = db2IPAddress;
			// The DB2 address can differ in family from the TPC address, so it is checked on its
			// own.
			if( rsapDB2IPAddress.contains(":") )
			{
				rsapDB2IPAddress = "[" + rsapDB2IPAddress + "]";
			}
			String db2AccessInfo = "http://" + rsapDB2IPAddress + ":" + DB2Port + "/";

			// set the location property, this value is used to determine if the Farm is local or remote.
			// a local Farm will be defined if this is a discovery run on the system with storage control installed.
			// a remote Farm will be defined otherwise.
			String farmLocation = FARM_LOCATION_KEY + "=\"" + (isStorageControl ? FARM_LOCATION_LOCAL : FARM_LOCATION_REMOTE) + "\"";
			// These tokens tie the farm to the running profile and record whether it is local or
			// remote.
			String[] sourceTokens = { attributes.getDiscoveryInstanceId(), farmLocation };
			
			ResourceCachingService rcs = Activator.getDefault().getResourceCachingService();
			ResourceListCriteria localFarmCriteria = new ResourceListCriteria();			
			
			boolean existedFarm = false;

			// 1. For a local storage control, check if there is an existing local farm to reuse.

			if( isStorageControl )
			{
			    // use SourceTokens and the IP addresses instead of the profile id to check for the farm,
			    // so the same local farm is shared instead of creating multiple farms for the same storage control.
			    
			    if (logger.isLoggable(Level.FINEST))
			    {
			    	logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Checking Farm consistency in all cases.");
			    }
			    
			    String localFarmFilter = "FarmType='StorageEnsemble' AND (" + 
			    		"SourceTokens" + " array-contains '" + FARM_LOCATION_KEY + "=\"" + FARM_LOCATION_LOCAL+"\"' OR ";
			    
			    if( isIPv6 )
				{
			    	// IPv6 addresses may be stored with or without brackets, so both forms are
			    	// matched.
			    	localFarmFilter += "IPv6Address" + " array-contains '" + ipAddress + "' OR " + 
					"IPv6Address" + " array-contains '[" + ipAddress + "]'";
				}
			    else
			    {
			    	localFarmFilter += "IPv4Address" + " array-contains '" + ipAddress + "'";
			    }
			    // if this Storage Control is in HA, then we need to add existing legacy local farm into consideration
			    if (isHAEnabled && localIP != null) 
			    {
			        if (localIP.contains(":"))
			        {
		    		    localFarmFilter += " OR " + "IPv6Address" + " array-contains '" + localIP + "' OR " + 
			        		"IPv6Address" + " array-contains '[" + localIP + "]'";
			        }
			        else
			        {
		    		    localFarmFilter += " OR " + "IPv4Address" + " array-contains '" + localIP + "'";
			        }
			    }
			    // This closes the parenthesis opened after FarmType, so the OR terms stay grouped
			    // under the FarmType test.
			    localFarmFilter += ")";

			    if (logger.isLoggable(Level.FINEST))
			    {
			    	logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Local Farm filter:" + localFarmFilter);
			    }

			    localFarmCriteria.addResourceFilter(new ResourceFilter(SYSTEM_POOL_RESOURCE_TYPE, null, localFarmFilter));
			    ResourceInstance[] farmFound =   null;
			    
			    // If the query fails, the error is logged and a new farm is created instead.
			    try
			    {
			    	farmFound = rcs.getResources(localFarmCriteria);
			    } catch (ResourceCachingException e) {
			    		logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Resource caching service exception found", e);
			    }
			    
			    if ( farmFound != null && farmFound.length > 0 )
			    {
			    	if (logger.isLoggable(Level.FINEST))
			    	{
			    		logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "Found existed Farm, Using legacy one.");
			    	}
		    		// Only the first match is reused. Any other matches are left untouched.
		    		farmRI = farmFound[0];
				    // mark exist flag to true, so the RCS would just "update" it when performing addData
				    farmRI.setExistence(true);
				    existedFarm = true;
			    }
			}

			try 
			{
		    	// Add relevant farm properties.
		    	farmRI.setProperty(new Property("Name", ipHostName, 1));
		    	farmRI.setProperty(new Property("DisplayName", ipHostName, 1));
		    	farmRI.setProperty(new Property("SystemId", ipHostName, 1));
		    	
		    	farmRI.setProperty(new Property("PrimaryHostname", ipAddress, 1));
		    	if( isIPv6 )
		    	{
	    			farmRI.setProperty(new Property("IPv6Address", new String[]{ipAddress}, 20));
		    	}
		    	else
		    	{
		    		farmRI.setProperty(new Property("IPv4Address", new String[]{ipAddress}, 20));		    	
		    	}
        		farmRI.setProperty(new Property ("OperatingState", 20, 10));
        		farmRI.setProperty(new Property ("FarmType", "StorageEnsemble", 1));
		    	
                // add capability flags
                farmRI.setProperty(new Property("HighAvailabilityEnabled", isHAEnabled, 15));
        		farmRI.setProperty(new Property("HighAvailabilityCapable", isHAEnabled, 15));
        		farmRI.setProperty(new Property("HighAvailabilityPolicy", "Notify", 1));

        		farmRI.setProperty(new Property("IsAccessSuppoorted", 1, 7));
        		farmRI.setProperty(new Property("IsRevokeAccessSupported", 1, 7));
        		
        		// add DB related data into farmRI to be used later
        		farmRI.setProperty(new Property(PROPERTY_TPC_DB_PORT, DB2Port, 1));
        		
        		// add SRG name for Farm, used for discovery profile UI page
        		Property SRGNameProperty = protocol.getProperty(PROPERTY_TPC_SRG_NAME);
        		if(SRGNameProperty != null)
                {
        		    farmRI.setProperty(SRGNameProperty);
                }
        		
        		// add db name data to be stored for DB discovery to populate Discovery Profile UI page
        		Property TPCDBNameProperty = protocol.getProperty(PROPERTY_TPC_DB_NAME);		        		
        		if(TPCDBNameProperty != null)
                {
        			farmRI.setProperty(TPCDBNameProperty);
                }
        		
        		// On a reused farm, SourceTokens is replaced with the current profile id and
        		// location.
        		farmRI.setProperty(new Property("SourceTokens", sourceTokens, 20));
        		collection.addResourceInstance(SYSTEM_POOL_RESOURCE_TYPE, farmRI);
        	} catch (ResourceCollectionException e) {
        		logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] RCS Exception: " + e.getMessage(), e);
        	}

	    	// Initialize and add relevant Remote Service Access Point for this.
	    	if(logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, INNER_CLASSNAME, METHOD, "[TPC Discovery] Creating RemoteServiceAccessPoint");
	    	
	    	// For a reused farm, related resources are matched so they are updated rather than
	    	// duplicated. Ones that no longer match are removed.
	    	if ( existedFarm )
	    	{
			    // 2 query for existed resources, including RSAPs, IPPE, DNS PE, reuse the matching ones
			    // and remove the stale ones.
		    	ResourceInstance[] existedRSAPs = null;
	    		try
		    	{
	    			existedRSAPs = rcs.getRelatedResources(farmRI.getResourceReference(), "hosts", "RemoteServiceAccessPoint");
		    	}catch(ResourceCachingException ex)
		    	{
		    		logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] Exception occur when query for existed RSAPs.", ex);
		    	}
	    		if( existedRSAPs != null && existedRSAPs.length > 0 )
	    		{
	    			// It might have multiple existed RSAPs
	    			List<ResourceInstance> staleRSAPs = new ArrayList<ResourceInstance>();
	    			
	    			for (ResourceInstance exRSAP : existedRSAPs)
	    			{
	    				// found the one and reuse it
	    				String exAccessInfo = exRSAP.getProperty("AccessInfo").getValue();
	    				
	    				// An access point is matched by its class and by its exact AccessInfo,
	    				// ignoring case. One of the right class with a different address or port
	    				// is treated as stale.
	    				if(TPC_RSAP_CLASS.equalsIgnoreCase(exRSAP.getProperty("AccessClass").getValue()))
	    				{
	    					if( accessInfo.equalsIgnoreCase(exAccessInfo) )
	    					{
	    						tpcRSAP = exRSAP;
	    						// Mark existence to true, so RCS would do "update" instead of "add" for this RI
	    						tpcRSAP.setExistence(true);
	    					}
	    					else
	    					{
	    						// this could happen if user's environment has TPC port changed
	    						staleRSAPs.add(exRSAP);
	    					}
	    				}
	    				
	    				if(TPCDB_RSAP_CLASS.equalsIgnoreCase(exRSAP.getProperty("AccessClass").getValue()))
	    				{
	    					if ( db2AccessInfo.equalsIgnoreCase(exAccessInfo) )
	    					{
	    						dbRSAP = exRSAP;
	    						dbRSAP.setExistence(true);
	    					}
	    					else
	    					{
	    						staleRSAPs.add(exRSAP);
	    					}
	    				}
	    			}
	    			
	    			// remove stale RSAP before start to add new/updated
	    			for (ResourceInstance staleRSAP : staleRSAPs)
	    			{
	    				try
	    				{
	    				    rcs.removeResource(staleRSAP.getResourceReference());
	    				}
	    				catch (ResourceCachingException e)
	    				{
	    					logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] RCS Exception found when remove stale rsaps.", e);
	    				}
	    			}
	    		}
	    		
	    		// remove existed IPPE and DNS PE if the IP address changed between legacy and this discovery run.
	    		ResourceInstance[] existedIPs = null;
	    		try
		    	{
	    			existedIPs = rcs.getRelatedResources(farmRI.getResourceReference(), "hosts", "IPProtocolEndpoint");
		    	}catch(ResourceCachingException ex)
		    	{
		    		logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] Exception occur when query for existed IPPE Instance.", ex);
		    	}
	    		
		    	if( existedIPs != null && existedIPs.length > 0 )
		    	{
		    		// Should only have one existed
		    		if(logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Found existed IPPE, should only have one of them and update it.");
		    		for( ResourceInstance exIP : existedIPs )
		    		{
		    			Property ipv4prop = exIP.getProperty("IPv4Address");
		    			Property ipv6prop = exIP.getProperty("IPv6Address");
		    			
		    			// The endpoint matching the current address is kept. Any other is removed,
		    			// so the reused farm keeps at most the current IP endpoint.
		    			if( (ipv4prop != null && ipAddress.equalsIgnoreCase( ipv4prop.getValue() )) || 
		    					( ipv6prop != null && (ipAddress.equalsIgnoreCase( ipv6prop.getValue() ) ||
		    					// also match the stored bracketed form of the IPv6 address
		    							( "[" + ipAddress + "]" ).equalsIgnoreCase( ipv6prop.getValue() ))) )
		    			{
		    				ippeRI = exIP;
		    				// set the exist flag to true and RCS would do "update" for this RI
		    				ippeRI.setExistence(true);
		    			}
		    			else
		    			{
		    				// remove other existed ippe RI
		                    try {
		                    	rcs.removeResource(exIP.getResourceReference());
		                    } catch(ResourceCachingException e)
		    		        {
		                    	 logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] The existed RI from legacy farm can't be removed. This won't cause any problem but just redundant data.");
		                    }
		    			}
		    		}
		    	}
	    		
	    		// Also query for existed DNS PE instance of this legacy farm, and remove the ones whose host name differs from the latest one
	    		ResourceInstance[] existedDNS = null;
	    		try
		    	{
	    			// A failure here is logged, and no existing DNS endpoint is reused.
	    			existedDNS = rcs.getRelatedResources(farmRI.getResourceReference(), "hosts", "DNSProtocolEndpoint");
		    	}catch(ResourceCachingException e)
		    	{
		    		logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] Exception occur when query for existed DNS PE Instance.", e);
		    	}
	    		if( existedDNS != null && existedDNS.length > 0 )
	    		{
	    			// Should only have one existed
	    			if(logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Found existed DNS PE, should only have one of them and update it.");
	    			for( ResourceInstance exDNS : existedDNS )
	    			{
	    				Property hostNameProp = exDNS.getProperty("Hostname");
	    				
	    				// A DNS endpoint is kept only when its Hostname equals the newly resolved
	    				// name, ignoring case.
	    				if( hostNameProp != null  && ipHostName.equalsIgnoreCase( hostNameProp.getValue() ))
	    				{
	    					dnsRI = exDNS;
	    					dnsRI.setExistence(true);
	    				}
	    				else
	    				{
	    					try {
	    						rcs.removeResource(exDNS.getResourceReference());
	    					} catch(ResourceCachingException e)
		    		        {
	    						logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] RCS Exception found when try to remove the existed DNS instance.", e);
	                        }
	    				}
	    			}
	    		}
	    	}

	    	// Let's add all the instances/relationships into the collection,
	    	// creating new instances for the ones not reused from the legacy farm.
	    	if (tpcRSAP == null) tpcRSAP = new ResourceInstance("", null, "RemoteServiceAccessPoint");
	    	if(dbRSAP == null) dbRSAP = new ResourceInstance("", null, "RemoteServiceAccessPoint");
	    	if(ippeRI == null) ippeRI = new ResourceInstance("", null, "IPProtocolEndpoint");

	    	// The DNS PE would only be used in the cases that host name different than IP address
	    	if( dnsRI == null && !ipHostName.equals(ipAddress) )
	    	{
	    		dnsRI = new ResourceInstance("", null, "DNSProtocolEndpoint");
	    	}
	    	try 
		    {
	    		// generate the TPC server access point for the ip address
	    		
				if(logger.isLoggable(Level.FINE))
				{
					logger.logp(Level.FINE, INNER_CLASSNAME, METHOD, "[TPC Discovery] Creating RemoteServiceAccessPoint TPC server accessInfo: " + accessInfo );
				}
			
				tpcRSAP.setProperty(new Property("Name", accessInfo, 1));
				tpcRSAP.setProperty(new Property("AccessInfo", accessInfo, 1));
				// The port is parsed again from the same text that was validated by the socket
				// connect.
				tpcRSAP.setProperty(new Property("Port", Integer.parseInt(TPCPort), 7));
				tpcRSAP.setProperty(new Property("AccessType", TPC_RSAP_NAME, 1));
				tpcRSAP.setProperty(new Property("AccessClass", TPC_RSAP_CLASS, 1));
				tpcRSAP.setProperty(new Property("CommunicationState", 2, 10));
				
				// set the ipAddress of the TPC server.
				tpcRSAP.setProperty(new Property("IPAddress", ipAddress, 1));

			    collection.addResourceInstance("RemoteServiceAccessPoint", tpcRSAP);

			    // Each access point gets both a hosts and a primary accessedVia relationship from
			    // the farm.
			    RelationshipInstance FarmHostsTPCRSAPRel = new RelationshipInstance(null, "hosts");
			    FarmHostsTPCRSAPRel.setSourceReference(farmRI);
			    FarmHostsTPCRSAPRel.setTargetReference(tpcRSAP);
			    
			    collection.addRelationshipInstance("hosts", FarmHostsTPCRSAPRel);
			    
			    RelationshipInstance FarmAcvTPCRSAPRel = new RelationshipInstance(null, "accessedVia");
			    FarmAcvTPCRSAPRel.setSourceReference(farmRI);
			    FarmAcvTPCRSAPRel.setTargetReference(tpcRSAP);
			    FarmAcvTPCRSAPRel.setProperty(new Property("Primary", Boolean.TRUE, 15));
			    collection.addRelationshipInstance("accessedVia", FarmAcvTPCRSAPRel);

			} catch (ResourceCollectionException e) {
				logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] RCS Exception: " + e.getLocalizedMessage(), e);
			}

		    try
		    {
				if(logger.isLoggable(Level.FINE))
				{
					logger.logp(Level.FINE, INNER_CLASSNAME, METHOD, "[TPC Discovery] Creating RemoteServiceAccessPoint for DB2 server accessInfo: " + db2AccessInfo );
				}
			
				// the AccessInfo for DB2 is http://<ip address>:<db2port>/ - no access information is collected
				dbRSAP.setProperty(new Property("Name", db2AccessInfo, 1));
				dbRSAP.setProperty(new Property("AccessInfo", db2AccessInfo, 1));
				// DB2Port is parsed here, so it must be numeric text. On the local path it comes
				// from the connection configuration.
				dbRSAP.setProperty(new Property("Port", Integer.parseInt(DB2Port), 7));
				dbRSAP.setProperty(new Property("AccessType", TPCDB_RSAP_NAME, 1));
				dbRSAP.setProperty(new Property("AccessClass", TPCDB_RSAP_CLASS, 1));
				dbRSAP.setProperty(new Property("CommunicationState", 2, 10));
				
				dbRSAP.setProperty(new Property("IPAddress", db2IPAddress, 1));

			    collection.addResourceInstance("RemoteServiceAccessPoint", dbRSAP);

			    RelationshipInstance FarmHostsTPCDBRSAPRel = new RelationshipInstance(null, "hosts");
			    FarmHostsTPCDBRSAPRel.setSourceReference(farmRI);
			    FarmHostsTPCDBRSAPRel.setTargetReference(dbRSAP);
			    
			    collection.addRelationshipInstance("hosts", FarmHostsTPCDBRSAPRel);
			    
			    RelationshipInstance FarmAcvTPCDBRSAPRel = new RelationshipInstance(null, "accessedVia");
			    FarmAcvTPCDBRSAPRel.setSourceReference(farmRI);
			    FarmAcvTPCDBRSAPRel.setTargetReference(dbRSAP);
			    FarmAcvTPCDBRSAPRel.setProperty(new Property("Primary", Boolean.TRUE, 15));
			    collection.addRelationshipInstance("accessedVia", FarmAcvTPCDBRSAPRel);

			} catch (ResourceCollectionException e) {
				logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] RCS Exception: " + e.getLocalizedMessage(), e);
			}

		    if( logger.isLoggable(Level.FINE) ) logger.logp(Level.FINE, INNER_CLASSNAME, METHOD, "[TPC Discovery] Creating IPProtocolEndpoint ipAddress: " + ipAddress );

		    try 
		    {
		    	ippeRI.setProperty(new Property("Name", ipAddress, 1));
		        
		        // Mark this as the management endpoint
		        ippeRI.setProperty(new Property("Management", Boolean.TRUE, 15));
		        
        		if( isIPv6 )
        		{
        			ippeRI.setProperty(new Property("IPv6Address", ipAddress, 1));
        		}
        		else
        		{
        			ippeRI.setProperty(new Property("IPv4Address", ipAddress, 1));
        		}
        		collection.addResourceInstance("IPProtocolEndpoint", ippeRI );

        		RelationshipInstance FarmHostsIPPERel = new RelationshipInstance(null, "hosts");
        		FarmHostsIPPERel.setSourceReference(farmRI);
        		FarmHostsIPPERel.setTargetReference(ippeRI);
        		collection.addRelationshipInstance("hosts", FarmHostsIPPERel);
			} catch (ResourceCollectionException e) {
				logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] RCS Exception: " + e.getMessage(), e);
			}
		    
		    // This matches the condition under which dnsRI was created, so dnsRI is not null here.
		    if( ipHostName != null && !ipHostName.equals(ipAddress))
		    {
		        if(logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, INNER_CLASSNAME, METHOD, "Creating DNSProtocolEndpoint" );
	        	try {
			    	dnsRI.setProperty(new Property("Name", ipHostName, 1));
			    	dnsRI.setProperty(new Property("Hostname", ipHostName, 1));
	        		
	        		collection.addResourceInstance("DNSProtocolEndpoint", dnsRI );
					RelationshipInstance FarmHostsDNSRel = new RelationshipInstance(null, "hosts");
					FarmHostsDNSRel.setSourceReference(farmRI);
					FarmHostsDNSRel.setTargetReference(dnsRI);
	        		collection.addRelationshipInstance("hosts", FarmHostsDNSRel);
				} catch (ResourceCollectionException e) {
					logger.logp(Level.SEVERE, INNER_CLASSNAME, METHOD, "[TPC Discovery] RCS Exception: " + e.getMessage(), e);
				}    
		    }
			// Now we need to call add data.
		    IDiscoveryIntegratorService idis = Activator.getDefault().getDiscoveryIntegratorService();
		    
		    try 
		    {
				// Everything goes to the integrator in one call. Existence flags set above decide
				// update versus add.
				idis.integrateData(attributes, collection);
				if (logger.isLoggable(Level.INFO))
				{
					logger.logp(Level.INFO, INNER_CLASSNAME, METHOD, "[TPC Discovery] Collection added." );
				}
			} catch (DiscoveryIntegratorException e) {
				logger.logp(Level.WARNING, INNER_CLASSNAME, METHOD, "[TPC Discovery] Unable to add collection", e );
			}

			if (logger.isLoggable(Level.FINER))
			{
				logger.exiting(INNER_CLASSNAME, METHOD);
			}

		}

		/**
		* This method resolves the IP address where TPC has been installed to a host name using the DNS server
		* configured on the system.
		* If the system where this discovery is running cannot resolve the host name,
		* then the IP address is used as the host name.
		*/
		private String resolveHostName(String standardIPAddress) 
		{
			final String METHOD = "resolveHostName";
			
			String hostName = standardIPAddress;
			InetAddress inetAddress = null;
			try
			{
				 // A literal address is parsed without a lookup. The name lookup happens in
				 // getCanonicalHostName().
				 inetAddress = InetAddress.getByName(standardIPAddress);
					if (inetAddress != null) 
					{
						// When reverse lookup fails, getCanonicalHostName() returns the address
						// text, so the host name then equals the address.
						hostName = inetAddress.getCanonicalHostName();
						if (logger.isLoggable(Level.FINEST))
						{
						    logger.logp(Level.FINEST, INNER_CLASSNAME, METHOD, "[TPC Discovery] Resolve The hostname to [" + hostName + "] from IP [" + standardIPAddress + "]");
						}
					}
			}
			// if unable to get the hostname, then hostname will be the ip address.
			catch(UnknownHostException uhe)
			{
			    logger.logp(Level.WARNING, INNER_CLASSNAME, METHOD, "[TPC Discovery] UnknownHostException while getting the floating IP address: " + uhe.getMessage(), uhe);
			}

			return hostName;
		}

	}
	
	/**
	 * The helper function to retrieve specific discovery protocol property
	 * 
	 * @param protocol
	 * @param propKey
	 * @param defaultVal
	 * @return the property value or default value
	 */
	private static String retrievePropFromProtocol(DiscoveryProtocol protocol, String propKey, String defaultVal)
	{
		String value = defaultVal;
		// protocol must not be null. A property that is present wins even if its value is empty.
		Property prop = protocol.getProperty(propKey);
		
		if ( prop!= null )
		{
			value = prop.getValue();
		}
		return value;
	}
}

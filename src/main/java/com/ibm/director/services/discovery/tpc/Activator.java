/*
 * Eclipse plugin activator that keeps a static singleton and tracks two OSGi services: the
 * resource caching service and the discovery integrator service. start stores the bundle context
 * and opens one ServiceTracker per service, with this object as the customizer for both.
 * addingService and removedService fill and clear the cached service fields as services come and
 * go. The getters return the cached reference, or else ask the tracker, and for the integrator
 * also the registry directly. The getters need start to have run first, because the trackers and
 * theContext are only set there.
 */
package com.ibm.director.services.discovery.tpc;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.services.discovery.integrator.IDiscoveryIntegratorService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class Activator extends Plugin implements ServiceTrackerCustomizer {

    public static final String PLUGIN_ID = "com.ibm.director.services.discovery.tpc";

    // The shared instance
    private static Activator plugin;

    /**
     * BundleContext of this bundle
     */
    private static BundleContext theContext = null;

    private ResourceCachingService resourceCachingService = null;

    private ServiceTracker resourceCachingTracker = null;

    /**
     * Reference to the discovery integrator service
     */
    private IDiscoveryIntegratorService iDiscService = null;

    /**
     * The tracker for the discovery integrator service
     */
    private ServiceTracker iDiscServiceTracker = null;

    /**
     * The constructor
     */
    public Activator() {
        super();
        // The singleton is set here so that getDefault returns the instance the framework created;
        // stop sets it back to null.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // theContext has to be set before the trackers open, because open calls addingService at
        // once for services already registered, and addingService uses theContext.
        theContext = context;

        // Passing this as the customizer sends both trackers' events to the same callbacks, which
        // tell the two services apart with instanceof.
        resourceCachingTracker = new ServiceTracker(context, ResourceCachingService.class.getName(), this);
        resourceCachingTracker.open();

        iDiscServiceTracker = new ServiceTracker(context, IDiscoveryIntegratorService.class.getName(), this);
        iDiscServiceTracker.open();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Closing each tracker calls removedService for every service it still tracks, which
        // clears the cached fields and releases the references.
        plugin = null;
        if (resourceCachingTracker != null)
            resourceCachingTracker.close();
        if (iDiscServiceTracker != null)
            iDiscServiceTracker.close();
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    public Object addingService(ServiceReference servRef) {
        // getService raises the bundle's use count on the service; the matching ungetService is in
        // removedService.
        Object service = theContext.getService(servRef);

        if (service instanceof ResourceCachingService) {
            // Cache off the service
            resourceCachingService = (ResourceCachingService) service;
        } else if (service instanceof IDiscoveryIntegratorService) {
            iDiscService = (IDiscoveryIntegratorService) service;
        }

        // The tracker keeps the returned object as the tracked service; a null return would make
        // it ignore this reference.
        return service;
    }

    /**
     * A change to a service's properties keeps the same service object, so the cached field stays
     * valid.
     */
    public void modifiedService(ServiceReference servRef, Object service) {

    }

    public void removedService(ServiceReference servRef, Object service) {
        if (service instanceof ResourceCachingService) {
            resourceCachingService = null;
        } else if (service instanceof IDiscoveryIntegratorService) {
            iDiscService = null;
        }
        theContext.ungetService(servRef);
    }

    public ResourceCachingService getResourceCachingService() {
        // The cached field may still be null if this is called before the tracker's callback ran;
        // the tracker's current service fills it then. The result is null when no such service is
        // registered.
        if (resourceCachingService == null) {
            resourceCachingService = (ResourceCachingService) resourceCachingTracker.getService();
        }

        return resourceCachingService;
    }

    public IDiscoveryIntegratorService getDiscoveryIntegratorService() {
        if (iDiscService == null) {
            iDiscService = (IDiscoveryIntegratorService) iDiscServiceTracker.getService();

            // If the tracker has nothing yet, a direct registry lookup can still find a registered
            // service; the result is cached, so later calls skip both lookups.
            if (iDiscService == null) {
                // Fall back to looking the service up directly in the registry
                ServiceReference sr = theContext.getServiceReference(IDiscoveryIntegratorService.class.getName());

                if (sr != null)
                    iDiscService = (IDiscoveryIntegratorService) theContext.getService(sr);
            }
        }
        return iDiscService;
    }
}

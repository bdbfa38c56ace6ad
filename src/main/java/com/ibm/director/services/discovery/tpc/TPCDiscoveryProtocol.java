/*
 * Marks a discovery protocol whose identifier is its own fully qualified class name, which the
 * constructor hands to the DiscoveryProtocol base class. CLASS exposes the same string as a public
 * constant.
 */
package com.ibm.director.services.discovery.tpc;

import com.ibm.usmi.services.discovery.DiscoveryProtocol;

@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class TPCDiscoveryProtocol extends DiscoveryProtocol {
    public static final String CLASS = TPCDiscoveryProtocol.class.getName();

    private static final String identifier = TPCDiscoveryProtocol.class.getName();

    public TPCDiscoveryProtocol() {
        // The identifier is the same string as CLASS, so code can refer to this protocol through
        // that constant.
        super(identifier);
    }

    static String copyright() {
        return "\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n";
    }

}

/*
 * Holds two package-private notice strings, a full form and a short form, for other classes in
 * this package to use.
 */
package com.ibm.director.services.discovery.tpc;

class Copyright {
    static final String IBM_COPYRIGHT = "\n\nLicensed Materials - Property of IBM\nProgram License Number: L-LHIH-7RRKU8\n(C) Copyright IBM Corp. 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    static final String IBM_COPYRIGHT_SHORT = "\n\n(C) Copyright IBM Corp. 2009.\n\n";
}

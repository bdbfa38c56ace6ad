// Stand-in for the host's discovery integrator error.
package com.ibm.usmi.services.discovery.integrator;

public class DiscoveryIntegratorException extends Exception
{
}

// Stand-in for the host's resource cache error.
package com.ibm.sysmgmt.resource.caching;

public class ResourceCachingException extends Exception
{
	public ResourceCachingException(String message)
	{
		super(message);
	}
}

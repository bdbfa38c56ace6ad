// Stand-in for the host's error from building a resource collection.
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionException extends Exception
{
	public ResourceCollectionException(String message)
	{
		super(message);
	}
}

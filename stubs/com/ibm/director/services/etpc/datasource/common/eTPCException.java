// Stand-in for the Storage Control environment error.
package com.ibm.director.services.etpc.datasource.common;

public class eTPCException extends Exception
{
	public eTPCException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

// Stand-in for the host's copyright annotation on classes.
package com.ibm.sysmgmt.utils;

public @interface Copyright
{
	String value();
}

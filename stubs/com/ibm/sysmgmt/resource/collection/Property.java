// Stand-in for the host's resource property: a name, a value and a type code (20: String array).
package com.ibm.sysmgmt.resource.collection;

import java.util.Arrays;

public class Property
{
	private final String name;
	private final Object value;

	public Property(String name, Object value, int type)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the value as text, arrays as a bracketed list; null for no value
	 */
	public String getValue()
	{
		if (value instanceof Object[])
		{
			return Arrays.toString((Object[]) value);
		}
		return value == null ? null : value.toString();
	}

	public Object getValueObject()
	{
		return value;
	}
}

// Stand-in for the host's resource collection: the instances and relationships one discovery hands on.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceCollection
{
	private final List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
	private final List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();

	public void addResourceInstance(String type, ResourceInstance instance) throws ResourceCollectionException
	{
		if (instance == null)
		{
			throw new ResourceCollectionException("No resource instance of type " + type);
		}
		resources.add(instance);
	}

	public void addRelationshipInstance(String type, RelationshipInstance instance) throws ResourceCollectionException
	{
		if (instance == null)
		{
			throw new ResourceCollectionException("No relationship instance of type " + type);
		}
		relationships.add(instance);
	}

	public List<ResourceInstance> getResourceInstances()
	{
		return resources;
	}

	public List<RelationshipInstance> getRelationshipInstances()
	{
		return relationships;
	}
}

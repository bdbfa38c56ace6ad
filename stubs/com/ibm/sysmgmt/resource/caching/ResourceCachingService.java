// Stand-in for the host's resource cache service: resources and relationships held in memory.
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceCachingService
{
	// a filter's tokens: parentheses, '=', quoted text, and words (names, AND, OR, array-contains)
	private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|=|'[^']*'|[^\\s()=']+)\\s*");

	private final Map<Long, ResourceInstance> resources = new LinkedHashMap<Long, ResourceInstance>();
	// keyed by relationship type, source reference and target reference
	private final Map<String, RelationshipInstance> relationships = new LinkedHashMap<String, RelationshipInstance>();
	private long nextReference = 1;

	/**
	 * Stores what the integrator hands on: an instance marked as existing replaces the stored one
	 * of its reference, any other gets a new reference.
	 */
	public synchronized void store(ResourceCollection collection)
	{
		for (ResourceInstance resource : collection.getResourceInstances())
		{
			if (!resource.getExistence() || resource.getResourceReference() == null)
			{
				resource.setResourceReference(nextReference++);
			}
			resources.put(resource.getResourceReference(), resource);
		}
		for (RelationshipInstance relationship : collection.getRelationshipInstances())
		{
			relationships.put(relationship.getType() + " " + relationship.getSourceReference().getResourceReference() + " "
					+ relationship.getTargetReference().getResourceReference(), relationship);
		}
	}

	/**
	 * @return the stored resources of each filter's type that satisfy its filter text
	 */
	public synchronized ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException
	{
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceFilter filter : criteria.getResourceFilters())
		{
			Predicate<ResourceInstance> test = parse(filter.getFilter());
			for (ResourceInstance resource : resources.values())
			{
				if (resource.getType().equals(filter.getResourceType()) && test.test(resource) && !found.contains(resource))
				{
					found.add(resource);
				}
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	/**
	 * @return the stored resources of targetType that the referenced resource is the source of
	 *         through relationships of relationshipType
	 */
	public synchronized ResourceInstance[] getRelatedResources(Long reference, String relationshipType, String targetType) throws ResourceCachingException
	{
		checkKnown(reference);
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (RelationshipInstance relationship : relationships.values())
		{
			ResourceInstance target = resources.get(relationship.getTargetReference().getResourceReference());
			if (relationship.getType().equals(relationshipType) && reference.equals(relationship.getSourceReference().getResourceReference())
					&& target != null && target.getType().equals(targetType))
			{
				found.add(target);
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	/**
	 * Drops the resource and the relationships it is the source or target of.
	 */
	public synchronized void removeResource(Long reference) throws ResourceCachingException
	{
		checkKnown(reference);
		resources.remove(reference);
		relationships.values().removeIf(r -> reference.equals(r.getSourceReference().getResourceReference())
				|| reference.equals(r.getTargetReference().getResourceReference()));
	}

	public synchronized List<ResourceInstance> listResources()
	{
		return new ArrayList<ResourceInstance>(resources.values());
	}

	public synchronized List<RelationshipInstance> listRelationships()
	{
		return new ArrayList<RelationshipInstance>(relationships.values());
	}

	private void checkKnown(Long reference) throws ResourceCachingException
	{
		if (!resources.containsKey(reference))
		{
			throw new ResourceCachingException("No resource is stored with the reference " + reference);
		}
	}

	/**
	 * Reads a filter: Name='text', Name array-contains 'text', AND, OR and parentheses.
	 */
	private static Predicate<ResourceInstance> parse(String filter) throws ResourceCachingException
	{
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(filter);
		int end = 0;
		while (end < filter.length() && m.find(end) && m.start() == end)
		{
			tokens.add(m.group(1));
			end = m.end();
		}
		int[] next = { 0 };
		Predicate<ResourceInstance> test = end == filter.length() ? or(tokens, next) : null;
		if (test == null || next[0] != tokens.size())
		{
			throw new ResourceCachingException("Cannot read the filter: " + filter);
		}
		return test;
	}

	private static Predicate<ResourceInstance> or(List<String> tokens, int[] next)
	{
		Predicate<ResourceInstance> test = and(tokens, next);
		while (test != null && accept(tokens, next, "OR"))
		{
			Predicate<ResourceInstance> right = and(tokens, next);
			test = right == null ? null : test.or(right);
		}
		return test;
	}

	private static Predicate<ResourceInstance> and(List<String> tokens, int[] next)
	{
		Predicate<ResourceInstance> test = term(tokens, next);
		while (test != null && accept(tokens, next, "AND"))
		{
			Predicate<ResourceInstance> right = term(tokens, next);
			test = right == null ? null : test.and(right);
		}
		return test;
	}

	// a parenthesized expression or one comparison; null when the tokens do not form one
	private static Predicate<ResourceInstance> term(List<String> tokens, int[] next)
	{
		if (accept(tokens, next, "("))
		{
			Predicate<ResourceInstance> test = or(tokens, next);
			return accept(tokens, next, ")") ? test : null;
		}
		if (next[0] + 3 > tokens.size() || !tokens.get(next[0] + 2).startsWith("'"))
		{
			return null;
		}
		String name = tokens.get(next[0]);
		String operator = tokens.get(next[0] + 1);
		String text = tokens.get(next[0] + 2).substring(1, tokens.get(next[0] + 2).length() - 1);
		next[0] += 3;
		if (operator.equals("="))
		{
			return r -> r.getProperty(name) != null && text.equals(r.getProperty(name).getValue());
		}
		if (operator.equalsIgnoreCase("array-contains"))
		{
			return r -> {
				Property p = r.getProperty(name);
				return p != null && p.getValueObject() instanceof Object[] && Arrays.asList((Object[]) p.getValueObject()).contains(text);
			};
		}
		return null;
	}

	private static boolean accept(List<String> tokens, int[] next, String token)
	{
		if (next[0] < tokens.size() && tokens.get(next[0]).equalsIgnoreCase(token))
		{
			next[0]++;
			return true;
		}
		return false;
	}
}

/*
 * Keeps a multimap from non-empty string keys to lists of distinct objects, backed by a Hashtable.
 * Every method is synchronized, so add's lookup followed by insert happens as one step.
 */
package hf.lib.util;

import hf.lib.data.Empty;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HashtableEx
{
	private Hashtable<String, List<Object>> ht;
	public HashtableEx()
	{
		this(10);
	}
	public HashtableEx(int step)
	{
		ht = new Hashtable<String, List<Object>>(step);
	}
	public synchronized void add(String key, Object obj)
	{
		if (Empty.isEmpty(key) || null == obj) { return; }
		List<Object> lt = get(key);
		if (null == lt)
		{
			ht.put(key, lt = new ArrayList<Object>(2));
		}
		// The contains check uses equals, so adding an equal object twice stores it once.
		if (!lt.contains(obj))
		{
			lt.add(obj);
		}
	}
	public synchronized boolean containsKey(String key)
	{
		return ht.containsKey(key);
	}
	public synchronized List<Object> get(String key)
	{
		if (Empty.isEmpty(key)) { return null; }
		return ht.get(key);
	}
	public synchronized List<Object> remove(String key)
	{
		if (Empty.isEmpty(key)) { return null; }
		return ht.remove(key);
	}
	
}

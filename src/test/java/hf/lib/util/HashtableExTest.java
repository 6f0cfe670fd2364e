/*
 * Checks HashtableEx, which keeps a list of values per key. A repeated value or a null value is
 * not added, and an empty or null key is ignored. remove returns the key's list, or null once the
 * key is gone.
 */
package hf.lib.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class HashtableExTest {
	@Test public void oneKeyManyValues() {
		HashtableEx h = new HashtableEx();
		h.add("k", "a");
		h.add("k", 2);
		h.add("k", "a");
		h.add("k", null);
		h.add("", "x");
		h.add(null, "x");
		h.add("j", "b");
		assertEquals(Arrays.asList("a", 2), h.get("k"));
		assertTrue(h.containsKey("j") && !h.containsKey(""));
		assertNull(h.get(null));
		assertEquals(Arrays.asList("b"), h.remove("j"));
		assertFalse(h.containsKey("j"));
		assertNull(h.remove("j"));
		assertNull(h.get("j"));
	}
}

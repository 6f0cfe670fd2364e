/*
 * Null-or-empty checks for strings, arrays, collections and maps; each overload returns true for
 * null or for zero length or size. Java picks the overload by the declared type at compile time,
 * so a value typed as Object goes through the general version, which tests the runtime type
 * instead.
 */
package hf.lib.data;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 判空: null 或没有内容时为 true
 */
public class Empty
{
    public static boolean isEmpty (final String value)
    {
        return value == null || value.length() <= 0;
    }

    public static boolean isEmpty (final byte[] value)
    {
        return value == null || value.length <= 0;
    }

    public static boolean isEmpty (final int[] value)
    {
        return value == null || value.length <= 0;
    }

    public static boolean isEmpty (final Object[] value)
    {
        return value == null || value.length <= 0;
    }

    public static boolean isEmpty (final Collection<?> value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty (final Map<?, ?> value)
    {
        return value == null || value.isEmpty();
    }

    /**
     * String、数组、集合、Map 按内容判断，其他对象只判断 null
     */
    public static boolean isEmpty (final Object value)
    {
        if (value == null) return true;
        if (value instanceof CharSequence) return ((CharSequence) value).length() <= 0;
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        // Reflection also covers primitive arrays such as long[] or char[], which have no overload
        // of their own.
        if (value.getClass().isArray()) return Array.getLength(value) <= 0;
        // Any other non-null object counts as not empty.
        return false;
    }
}

/*
 * Parses strings into org.json objects, reads fields with fallback values instead of exceptions,
 * and builds JSON text by string concatenation. The getters return "", Integer.MIN_VALUE,
 * Long.MIN_VALUE or false when the object, key or value is missing, so callers test for those
 * values. The builders turn alternating key and value arguments into fields and drop pairs that
 * Empty.isEmpty rejects. Each builder loop leaves a trailing comma, which is stripped at the end.
 */
package hf.lib.data;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonBase
{
    public static JSONObject s2Json (String inJson)
    {
        try
        {
        	// The literal text null and a quoted "{}" string also give null. A top-level array or
        	// scalar fails the cast and ends in null too.
        	if (Empty.isEmpty(inJson) || "null".equals(inJson) || "\"{}\"".equals(inJson))
        		return null;
            final JSONTokener token = new JSONTokener(inJson);
            return (JSONObject) token.nextValue();
        }
		catch (Exception ext)
		{
			Logger.e("s2Json() " + ext);
		}
        return null;
    }

    public static JSONArray s2Arr (String inJson)
    {
        try
        {
        	if (Empty.isEmpty(inJson) || "null".equals(inJson))
        		return null;
            final JSONTokener token = new JSONTokener(inJson);
            return (JSONArray) token.nextValue();
        }
		catch (Exception ext)
		{
			Logger.e("s2Arr() "+ext.toString());
		}
        return null;
    }

    public static boolean isEmpty (final JSONArray jArr)
    {
        return jArr == null || jArr.length() <= 0;
    }

    public static String getString (final JSONObject json, String key)
    {
        try
        {
            // A missing key, JSON null and the text "null" all come back as "", so callers cannot
            // tell them apart.
            if (json == null || Empty.isEmpty(key)
                    || json.isNull(key)) return "";
            String value = json.getString(key);
            return "null".equals(value) ? "" : value;
        }
        catch (final Exception ext)
        {
            Logger.e("getString key:" + key + " " + ext.toString());
        }
        return "";
    }

    public static int getInt (final JSONObject json, String key)
    {
        try
        {
            // Integer.MIN_VALUE marks a missing, null or non-numeric value, so callers compare
            // against it rather than against 0.
            if (json == null || Empty.isEmpty(key)
                    || json.isNull(key)) return Integer.MIN_VALUE;
            return json.getInt(key);
        }
        catch (Exception ext)
        {
            ext.printStackTrace();
        }
        return Integer.MIN_VALUE;
    }

    public static long getLong (final JSONObject json, String key)
    {
        try
        {
            if (json == null || Empty.isEmpty(key)
                    || json.isNull(key)) return Long.MIN_VALUE;
            return json.getLong(key);
        }
        catch (Exception ext)
        {
            ext.printStackTrace();
        }
        return Long.MIN_VALUE;
    }

    public static boolean getBoolean (final JSONObject json, String key)
    {
        if (json == null || Empty.isEmpty(key) || json.isNull(key))
            return false;
        try
        {
            return json.getBoolean(key);
        }
        catch (Exception ext)
        {
            // Falls back to reading a number, so 1 gives true and 0 gives false; anything else
            // gives false.
            try
            {
                return json.getInt(key) != 0;
            }
            catch (Exception ext2)
            {
                Logger.e("");
            }
        }
        return false;
    }

    private static String putString (final Object key, final Object value)
    {
        // Only the value is escaped with JSONObject.quote; the key goes between the quotes as it
        // is.
        if (Empty.isEmpty(key) || Empty.isEmpty(value)) return "";
        return new StringBuilder("\"").append(key).append("\":")
                .append(JSONObject.quote(value.toString())).toString();
    }

    private static String putObj (final Object key, final Object value)
    {
        if (Empty.isEmpty(key) || Empty.isEmpty(value)) return "";
        // The value is inserted unquoted through toString, so numbers, booleans and JSON text that
        // is already built keep their form.
        return new StringBuilder("\"").append(key).append("\":").append(value).toString();
    }

    private static String putKV (final Object... obj)
    {
        if (obj == null) return "";
        final int length = obj.length;
        // An odd count means a key without a value, and the whole call yields "".
        if (length <= 0 || length % 2 != 0) return "";
        String json = null;
        String sv = null;
        String value = null;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < length; i += 2)
        {
            if (obj[i + 1] instanceof String)
            {
                if (!Empty.isEmpty(json = putString(obj[i], obj[i + 1])))
                    sb.append(json).append(",");
            }
            else if (obj[i + 1] instanceof String[])
            {
                // A String[] value becomes a JSON array of its quoted non-empty entries, and the
                // pair is dropped if none remain. For example, putJson("name", "a", "tags", new
                // String[]{"x", "y"}) gives {"name":"a","tags":["x","y"]}.
                sv = putV(obj[i + 1]);
                if (!Empty.isEmpty(sv) && !Empty.isEmpty(json = putObj(obj[i], "[" + sv + "]")))
                    sb.append(json).append(",");
            }
            else if (!Empty.isEmpty(json = putObj(obj[i], obj[i + 1])))
                sb.append(json).append(",");
        }
        value = sb.toString();
        if (Empty.isEmpty(value)) return "";
        return value.endsWith(",") ? value.substring(0, value.length() - 1) : value;
    }

    private static String putV (final Object... obj)
    {
        if (obj == null) return "";
        final int length = obj.length;
        if (length <= 0) return "";
        String value = null;
        final StringBuilder sb = new StringBuilder();
        final StringBuilder sb2 = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            if (obj[i] instanceof String)
            {
                if (!Empty.isEmpty(obj[i]))
                    sb.append(JSONObject.quote((String) obj[i])).append(",");
            }
            else if (obj[i] instanceof String[])
            {
                final String[] sArr = (String[]) obj[i];
                if (!Empty.isEmpty(sArr))
                {
                    // sb2 is reused for every nested array, so it is cleared first.
                    sb2.delete(0, sb2.length());
                    for (int j = 0; j < sArr.length; j++)
                        if (!Empty.isEmpty(sArr[j]))
                            sb2.append(JSONObject.quote(sArr[j])).append(",");
                    value = sb2.toString();
                    if (!Empty.isEmpty(value))
                        sb.append(value.endsWith(",") ? value.substring(0, value.length() - 1) : value).append(",");
                }
            }
            else sb.append(obj[i]).append(",");
        }
        value = sb.toString();
        if (Empty.isEmpty(value)) return "";
        return value.endsWith(",") ? value.substring(0, value.length() - 1) : value;
    }

    public static String putJson (final Object... obj)
    {
        String skv = putKV(obj);
        if (Empty.isEmpty(skv)) return "";
        return new StringBuilder("{").append(skv).append("}").toString();
    }

    public static String joinJson (final String... key_value)
    {
        if (key_value == null) return "";
        final int length = key_value.length;
        if (length <= 0 || length % 2 != 0) return "";
        String json = null;
        String value = null;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < length; i += 2)
        {
            // Values go in unquoted, so they must already be JSON text: values "\"x\"" and "[1]"
            // under keys a and b give {"a":"x","b":[1]}.
            if (!Empty.isEmpty(json = putObj(key_value[i], key_value[i + 1])))
                sb.append(json).append(",");
        }
        value = sb.toString();
        if (Empty.isEmpty(value)) return "";
        value = value.endsWith(",") ? value.substring(0, value.length() - 1) : value;
        return "{" + value + "}";
    }

    public static String joinArr (final String... json)
    {
        if (json == null) return "";
        final int length = json.length;
        if (length <= 0) return "";
        String value = null;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            // Empty fragments are skipped, and the rest are joined as given, so each one must
            // already be valid JSON.
            if (Empty.isEmpty(json[i])) continue;
            sb.append(json[i]);
            sb.append(",");
        }
        value = sb.toString();
        if (Empty.isEmpty(value)) return "";
        value = value.endsWith(",") ? value.substring(0, value.length() - 1) : value;
        return "[" + value + "]";
    }
}

/*
 * Robolectric checks for the data helpers: AES text encryption in two forms, file and byte
 * hashing, JSON reading and building, number and colour conversion, the Logger's debug switch, and
 * device identifiers, storage paths and resource lookup. Each test builds what it needs from the
 * application context and a temporary folder, except the serial test, which swaps in a shadow of
 * Build.
 */
package hf.lib.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Color;
import android.net.wifi.*;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import hf.lib.sys.Constant;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * LONG is 20 copies of a 14-character phrase that holds three CJK characters, 280 characters
	 * in all, so it spans many cipher blocks and includes multi-byte UTF-8.
	 */
	static final String K = "0123456789abcdef", K2 = "fedcba9876543210", LONG = "long text 长文本 ".repeat(20);
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx = RuntimeEnvironment.getApplication();

	@Test public void aes() throws Exception {
		AESJava a = new AESJava(K);
		String e = a.encrypt("hi");
		// The 2-byte text comes back as 32 upper-case hex digits, that is, 16 bytes.
		assertTrue(e, e.matches("[0-9A-F]{32}"));
		assertEquals("hi", a.decrypt(e));
		assertEquals(LONG, a.decrypt(a.encrypt(LONG)));
		// A wrong key and a corrupted hex prefix both make decrypt return null instead of
		// throwing.
		assertNull(new AESJava(K2).decrypt(e));
		assertNull(a.decrypt("zz" + e.substring(2)));
	}

	@Test public void aesCbc() throws Exception {
		AESJavaCBC c = new AESJavaCBC(K);
		String s = c.encrypt("hi"), l = c.encrypt(LONG);
		// The 17th character is a format flag: '0' for the short text and '1' for the long one, so
		// the layout depends on length.
		assertEquals('0', s.charAt(16));
		assertEquals('1', l.charAt(16));
		// Encrypting the same text twice must give different strings.
		assertNotEquals(s, c.encrypt("hi"));
		assertEquals("hi", c.decrypt(s));
		assertEquals(LONG, c.decrypt(l));
		// Layout 0 by hand: key + "0" + hex; AESJava(K) uses K as key and IV.
		String fixed = K + "0" + new AESJava(K).encrypt("hello");
		assertEquals("hello", c.decrypt(fixed));
		assertNull(new AESJavaCBC(K2).decrypt(fixed));
		// Putting "zz" in place of the first two hex digits, and putting '9' in place of the flag,
		// must each give null.
		assertNull(c.decrypt(K + "0zz" + fixed.substring(19)));
		assertNull(c.decrypt(K + "9" + fixed.substring(17)));
		// The constructor rejects a 5-character key, null and a 17-character key alike, each with
		// InvalidAlgorithmParameterException.
		for (String k : new String[] { "short", null, K + "0" })
			try {
				new AESJavaCBC(k);
				fail(k);
			} catch (InvalidAlgorithmParameterException ok) {}
	}

	@Test public void hash() throws Exception {
		// The same three bytes are hashed from a file and from memory; both overloads must agree,
		// and the digests are upper-case hex.
		File f = tmp.newFile();
		Files.write(f.toPath(), "abc".getBytes());
		String p = f.getPath(), s512 = "DDAF35A193617ABACC417349AE20413112E6FA4E89A97EA20A9EEEE64B55D39A2192992A274FC1A836BA3C23A3FEEBBD454D4423643CE80E2A9AC94FA54CA49F";
		assertEquals(s512, Hash.getFileHash(p));
		assertEquals(s512, Hash.getFileHash("abc".getBytes()));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Hash.getFileHash(p, Hash.HASH_MD5));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Hash.getFileHash("abc".getBytes(), Hash.HASH_SHA1));
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", Hash.getFileHash(p, Hash.HASH_SHA256));
		assertTrue(Hash.getFileHash(p, Hash.HASH_SHA384).startsWith("CB00753F45A35E8B"));
		// A path that does not exist and a null byte array both give null.
		assertNull(Hash.getFileHash(p + "x"));
		assertNull(Hash.getFileHash((byte[]) null));
	}

	@Test public void json() throws Exception {
		// The record mixes a real string, the text "null", JSON null, numbers, 1 and true as
		// booleans, and a non-number "q", so that each getter's fallback is exercised.
		JSONObject j = JsonBase.s2Json("{\"s\":\"v\",\"n\":\"null\",\"z\":null,\"i\":7,\"l\":12345678901,\"b\":1,\"t\":true,\"x\":\"q\"}");
		assertEquals("v", JsonBase.getString(j, "s"));
		// getString gives an empty string for the text "null", for JSON null, for a missing key
		// and for a null object, so the four concatenated are empty.
		assertEquals("", JsonBase.getString(j, "n") + JsonBase.getString(j, "z") + JsonBase.getString(j, "no") + JsonBase.getString(null, "s"));
		assertEquals(7, JsonBase.getInt(j, "i"));
		// The numeric getters use their type's minimum value as the not-found marker, and
		// getBoolean accepts 1 as true.
		assertEquals(Integer.MIN_VALUE, JsonBase.getInt(j, "x"));
		assertEquals(Integer.MIN_VALUE, JsonBase.getInt(j, "z"));
		assertEquals(12345678901L, JsonBase.getLong(j, "l"));
		assertEquals(Long.MIN_VALUE, JsonBase.getLong(j, "no"));
		assertTrue(JsonBase.getBoolean(j, "b") && JsonBase.getBoolean(j, "t"));
		assertFalse(JsonBase.getBoolean(j, "x") || JsonBase.getBoolean(j, "z"));
		// s2Json accepts only text that parses to an object, so a JSON string, an array or
		// truncated text gives null; s2Arr likewise gives null for anything but an array.
		for (String bad : new String[] { null, "", "null", "\"{}\"", "[1]", "{" }) assertNull(bad, JsonBase.s2Json(bad));
		for (String bad : new String[] { null, "null", "{}", "[" }) assertNull(bad, JsonBase.s2Arr(bad));
		assertEquals(2, JsonBase.s2Arr("[1,{}]").length());
		assertTrue(JsonBase.isEmpty(JsonBase.s2Arr("[]")) && JsonBase.isEmpty(null));

		// putJson takes key/value pairs: numbers and booleans stay unquoted, and empty elements of
		// a string array are dropped, so {"x", "", "y"} becomes ["x","y"].
		assertEquals("{\"a\":\"1\",\"b\":2,\"c\":[\"x\",\"y\"],\"d\":true}", JsonBase.putJson("a", "1", "b", 2, "c", new String[] { "x", "", "y" }, "d", true));
		// Empty values are left out, with their commas.
		assertEquals("{\"b\":\"2\"}", JsonBase.putJson("a", "", "b", "2", "c", new String[] { "" }, "d", null));
		assertEquals("{\"a\":\"1\"}", JsonBase.putJson("a", "1", "b", ""));
		// A dangling key, or nothing non-empty to write, makes each builder return an empty
		// string.
		assertEquals("", JsonBase.putJson("a") + JsonBase.putJson("a", "") + JsonBase.joinJson("a", "1", "b") + JsonBase.joinArr("", null));
		// joinJson inserts its values as raw JSON instead of quoting them, and skips the empty
		// one.
		String jj = JsonBase.joinJson("a", "{\"x\":1}", "b", "", "c", "[1]");
		assertEquals("{\"a\":{\"x\":1},\"c\":[1]}", jj);
		assertEquals(1, JsonBase.s2Json(jj).getJSONObject("a").getInt("x"));
		// joinArr likewise joins raw JSON texts and leaves out the empty one.
		assertEquals("[{},[]]", JsonBase.joinArr("{}", "", "[]"));
		// Quotes, backslashes and line breaks in values are escaped.
		String q = "say \"hi\" \\ \n";
		JSONObject e = JsonBase.s2Json(JsonBase.putJson("a", q, "c", new String[] { q }));
		assertEquals(q, e.getString("a"));
		assertEquals(q, e.getJSONArray("c").getString(0));
	}

	@Test public void numbersAndColours() {
		// Parsing accepts mixed-case hex; dec2Hex, dec2Oct and dec2Bin write lower case with no
		// prefix.
		assertEquals(255, NumConversion.hex2Dec("fF"));
		assertEquals(8, NumConversion.oct2Dec("10"));
		assertEquals(5, NumConversion.bin2Dec("101"));
		assertEquals("ff|377|11111111", NumConversion.dec2Hex(255) + "|" + NumConversion.dec2Oct(255) + "|" + NumConversion.dec2Bin(255));
		int a = 0xff102030, b = 0x80f0e0d0;
		assertEquals(0xff102030, CLR.colorGradient(a, b, 0f));
		// With the three-argument form, alpha stays 0xff at both ends even though b's alpha is
		// 0x80.
		assertEquals(0xfff0e0d0, CLR.colorGradient(a, b, 1f));
		// The four-argument form takes the alpha as given; at 0.25, red is 16 + 0.25 * (240 - 16)
		// = 72, green 32 + 48 = 80 and blue 48 + 40 = 88.
		assertEquals(Color.argb(9, 72, 80, 88), CLR.colorGradient(a, b, 9, .25f));
	}

	@Test public void loggerCrashOnlyInDebug() {
		List<String> got = new ArrayList<>();
		// With debug off nothing reaches the sink, not even an error. Switching debug on shows a
		// toast, whose text is captured at once, before the later calls.
		Logger.init(ctx, false, got::add);
		Logger.e("off");
		Logger.init(ctx, true, got::add);
		String toast = ShadowToast.getTextOfLatestToast();
		Logger.v("v");
		Logger.d("d");
		Logger.i("i");
		Logger.w("w");
		// Only e() is forwarded to the sink; v, d, i and w are not.
		Logger.e("on");
		Logger.init(ctx, false, null);
		assertEquals(Arrays.asList("on"), got);
		assertEquals(ctx.getPackageName() + " Debug Mode !!!", toast);
	}

	@Test public void deviceAndPaths() throws Exception {
		// The Wi-Fi shadow supplies the MAC, and both the context lookup and the no-argument
		// lookup must return it.
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setMacAddress("AA:BB:CC:DD:EE:01");
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		assertEquals("AA:BB:CC:DD:EE:01", MacAddress.getMac(ctx));
		assertEquals("AA:BB:CC:DD:EE:01", MacAddress.getMacAddress());
		// The Android ID written through Settings.System must be read back unchanged.
		Settings.System.putString(ctx.getContentResolver(), Settings.System.ANDROID_ID, "aid1");
		assertEquals("aid1", MacAddress.getAndroidId(ctx));
		ShadowBuild.setSerial("SN1");
		assertEquals("SN1", Constant.getSerial());

		// Storage paths must match Environment and the context; the thumbnail folder is a hidden
		// .thumbnails directory under the app's external pictures folder.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), PathMng.getExternalStorage());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), PathMng.getDCIM());
		assertEquals(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/.thumbnails", PathMng.getThumbnail(ctx));

		// Reporting the package as "android" makes FResMng look names up among the framework
		// resources, where ic_delete exists and an unknown name gives 0.
		Context sys = new ContextWrapper(ctx) {
			@Override public String getPackageName() { return "android"; }
		};
		assertEquals(android.R.drawable.ic_delete, new FResMng(sys).getDrawable("ic_delete"));
		assertEquals(0, new FResMng(sys).getDrawable("no_such_img"));
	}

	/** A device where the app may not read the serial (no READ_PHONE_STATE). */
	@Implements(Build.class) public static class NoPhoneState {
		@Implementation protected static String getSerial() { throw new SecurityException("READ_PHONE_STATE"); }
	}

	@Config(shadows = NoPhoneState.class)
	@Test public void serialWithoutPermission() {
		// When Build.getSerial throws SecurityException, Constant.getSerial falls back to
		// Build.UNKNOWN.
		assertEquals(Build.UNKNOWN, Constant.getSerial());
	}
}

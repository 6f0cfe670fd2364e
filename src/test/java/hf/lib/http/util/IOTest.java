/*
 * Checks IO file round trips. Plain text is written and read back, and text written with a key
 * reads back only with that same key. A stream saved with saveFile leaves a header record that
 * HeaderEntry can read. Every path sits under a subfolder of the temporary root that does not
 * exist yet, so each successful write shows the parent folder was created.
 */
package hf.lib.http.util;

import static org.junit.Assert.*;

import hf.lib.http.bean.HeaderInfo;
import hf.lib.http.data.HeaderEntry;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void writeAndReadPlainAndEncrypted() throws Exception {
		String plain = tmp.getRoot() + "/a/plain.txt", enc = tmp.getRoot() + "/b/enc.txt";
		String key = "0123456789abcdef";
		assertTrue(IO.write(plain, "hello 你好"));
		assertEquals("hello 你好", IO.read(plain));

		assertTrue(IO.write(enc, "secret 你好", key));
		// The bytes stored by the keyed write must not contain the plain text, so an unkeyed read
		// shows nothing readable.
		assertFalse(IO.read(enc).contains("secret"));
		assertEquals("secret 你好", IO.read(enc, null, key));
		// A different key of the same length must not give back the text.
		assertNotEquals("secret 你好", IO.read(enc, null, "fedcba9876543210"));
	}

	@Test public void saveFileWritesHeaderRecord() throws Exception {
		String p = tmp.getRoot() + "/c/body.bin";
		byte[] data = "stream body".getBytes("UTF-8");
		assertTrue(IO.saveFile(p, new ByteArrayInputStream(data), data.length, "LM-date", "UTF-8"));
		assertEquals("stream body", IO.read(p));
		HeaderInfo info = new HeaderEntry().getHeaderInfo(p);
		assertEquals("LM-date", info.sIfModifiedSince);
		assertEquals("UTF-8", info.sCharset);
		// The record holds the file's modified time as a decimal string, taken after the save
		// finished.
		assertEquals("" + new File(p).lastModified(), info.sFileLastModified);
		// The temp file's sink is closed: no descriptor of this process is left on the file.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(new File(p).getCanonicalPath(), fd.getCanonicalPath());

		// A zero-length stream makes saveFile return false and leaves no header record for that
		// path.
		assertFalse(IO.saveFile(tmp.getRoot() + "/c/empty.bin", new ByteArrayInputStream(new byte[0]), 0, "x", null));
		assertNull(new HeaderEntry().getHeaderInfo(tmp.getRoot() + "/c/empty.bin"));
	}
}

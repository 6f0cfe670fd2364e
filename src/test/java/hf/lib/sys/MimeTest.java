/*
 * Checks Mime.getMimeTypeFromUrl. The extension is read from the path with the query and fragment
 * ignored. No extension, or a null URL, gives an empty string, and an unknown extension gives
 * null.
 */
package hf.lib.sys;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeTest {
	@Test public void mimeFromUrl() {
		assertEquals("image/png", Mime.getMimeTypeFromUrl("http://h/a/b.png?x=1#f"));
		assertEquals("application/pdf", Mime.getMimeTypeFromUrl("file:///sdcard/doc.pdf"));
		assertEquals("", Mime.getMimeTypeFromUrl("http://h/a/b"));
		assertEquals("", Mime.getMimeTypeFromUrl(null));
		assertNull(Mime.getMimeTypeFromUrl("http://h/b.qqqz"));
	}
}

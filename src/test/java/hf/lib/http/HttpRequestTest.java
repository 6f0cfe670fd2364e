/*
 * Drives HttpRequest against a local MockWebServer, started on a random loopback port before each
 * test and shut down after it. The tests cover string requests with an encrypted cache, each cache
 * mode, the failure codes, merging of concurrent calls for one URL, file downloads, multipart and
 * form posts, and image caching. reply queues canned responses in order, and Rec counts results so
 * that each test can wait for them before checking the log and the requests the server recorded.
 */
package hf.lib.http;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import hf.lib.data.StrUtil;
import hf.lib.http.data.ReqMode;
import hf.lib.http.ifs.IReqAsync;
import hf.lib.http.util.IO;

import java.io.File;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

// Listeners run on OkHttp's threads (not the paused main looper), so each Rec waits on a latch.
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	/**
	 * A fixed Last-Modified value, used to see whether it comes back as If-Modified-Since.
	 */
	static final String LM = "Wed, 21 Oct 2015 07:28:00 GMT";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	MockWebServer server = new MockWebServer();
	Context ctx = RuntimeEnvironment.getApplication();
	HttpRequest http;

	@Before public void setUp() throws Exception {
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		http = new HttpRequest(ctx);
	}

	@After public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * The port changes on every run, so URLs, and the cache names derived from them, are built per
	 * test.
	 */
	String url(String p) {
		return "http://127.0.0.1:" + server.getPort() + p;
	}

	/**
	 * Cache paths under the temporary folder are removed along with it after each test.
	 */
	String path(String n) {
		return new File(tmp.getRoot(), n).getAbsolutePath();
	}

	void reply(int code, String body, String lastModified) {
		MockResponse r = new MockResponse().setResponseCode(code).setBody(body);
		// A null lastModified sends the reply without that header.
		server.enqueue(lastModified == null ? r : r.setHeader("Last-Modified", lastModified));
	}

	/** Records every callback; await() waits for n results (onResponse or onFailure). */
	static class Rec implements IReqAsync.OnReqStringListener, IReqAsync.OnReqIOListener, IReqAsync.OnReqImgListener {
		/**
		 * Both lists are synchronized because results arrive on OkHttp threads while the test
		 * thread reads them.
		 */
		final List<String> log = Collections.synchronizedList(new ArrayList<>());
		final List<Object> tags = Collections.synchronizedList(new ArrayList<>());
		final CountDownLatch latch;
		/**
		 * volatile, so that the tag written by onStart on another thread is visible to the test
		 * thread.
		 */
		volatile Object started;

		Rec(int n) { latch = new CountDownLatch(n); }

		Rec() { this(1); }

		public void onStart(Object tag) { started = tag; }

		/**
		 * Each result is logged as "cache:" or "net:" plus the body, or as "fail:" plus the code,
		 * so a test can compare a single list.
		 */
		public void onResponse(String s, boolean cache, Object tag) { done((cache ? "cache:" : "net:") + s, tag); }

		public void onFailure(int code, String msg, Object tag) { done("fail:" + code, tag); }

		void done(String s, Object tag) {
			log.add(s);
			tags.add(tag);
			latch.countDown();
		}

		List<String> await() throws InterruptedException {
			// Ten seconds without the expected number of results fails the test instead of
			// blocking forever.
			assertTrue("no callback", latch.await(10, SECONDS));
			return log;
		}
	}

	@Test public void reqStringSavesEncryptedCacheAndReadsItBack() throws Exception {
		String u = url("/str");
		reply(200, "hello body", null);
		Rec net = new Rec();
		http.reqString(u, net);
		assertEquals(Arrays.asList("net:hello body"), net.await());
		// The tag given to onStart is the same one that arrives with the result.
		assertEquals(net.started, net.tags.get(0));

		// The default string cache file is named by the lowercase MD5 of the URL, and its stored
		// text must not contain the plain body.
		String file = http.getDefaultStringCachePath(StrUtil.getMD5Lower(u));
		String raw = IO.read(file);
		assertNotNull(raw);
		assertFalse(raw.contains("hello"));

		Rec cache = new Rec();
		// ONLY_READ_CACHE answers from that file, so the server still counts only one request.
		http.reqString(u, cache, ReqMode.ONLY_READ_CACHE, null);
		assertEquals(Arrays.asList("cache:hello body"), cache.await());
		assertEquals(1, server.getRequestCount());
	}

	@Test public void cacheModes() throws Exception {
		String u = url("/modes"), p = path("modes/c");
		Rec none = new Rec();
		// With no cache file, ONLY_READ_CACHE fails with -3 and sends nothing.
		http.reqString(u, none, ReqMode.ONLY_READ_CACHE, p);
		assertEquals(Arrays.asList("fail:-3"), none.await());
		assertEquals(0, server.getRequestCount());

		reply(200, "one", LM);
		Rec r1 = new Rec();
		http.reqString(u, r1, ReqMode.REQUEST_NETWORK_NOT_MODIFIED_READ_CACHE, p);
		assertEquals(Arrays.asList("net:one"), r1.await());
		// The first conditional request has no record yet, so it sends an empty If-Modified-Since
		// header.
		assertEquals("", server.takeRequest().getHeader("If-Modified-Since"));

		server.enqueue(new MockResponse().setResponseCode(304));
		Rec r2 = new Rec();
		// The 304 is answered from the cache that r1 wrote, and the request carried the
		// Last-Modified value saved from r1's reply.
		http.reqString(u, r2, ReqMode.REQUEST_NETWORK_NOT_MODIFIED_READ_CACHE, p);
		assertEquals(Arrays.asList("cache:one"), r2.await());
		assertEquals(LM, server.takeRequest().getHeader("If-Modified-Since"));

		reply(500, "down", null);
		Rec r3 = new Rec();
		// A 500 in REQUEST_NETWORK_FAILED_READ_CACHE falls back to the cached "one" instead of
		// failing.
		http.reqString(u, r3, ReqMode.REQUEST_NETWORK_FAILED_READ_CACHE, p);
		assertEquals(Arrays.asList("cache:one"), r3.await());

		reply(200, "two", LM);
		Rec r4 = new Rec(2);
		// CACHE_THEN_REQUEST_NETWORK gives two results in order, the cache first, so this Rec
		// waits for 2.
		http.reqString(u, r4, ReqMode.CACHE_THEN_REQUEST_NETWORK, p);
		assertEquals(Arrays.asList("cache:one", "net:two"), r4.await());
		// These two calls consume the r3 and r4 requests, so the next takeRequest sees the request
		// from r5.
		server.takeRequest();
		server.takeRequest();

		// A cache file changed after its record was written sends no conditional date.
		assertTrue(new File(p).setLastModified(1000000000000L));
		reply(200, "three", null);
		Rec r5 = new Rec();
		http.reqString(u, r5, ReqMode.REQUEST_NETWORK_BY_CACHE, p);
		assertEquals(Arrays.asList("net:three"), r5.await());
		assertEquals("", server.takeRequest().getHeader("If-Modified-Since"));
	}

	@Test public void errorCodes() throws Exception {
		Rec bad = new Rec();
		// An empty save path is a parameter error, -1, yet onStart still runs and its tag matches
		// the failure's tag.
		http.reqIO(url("/bad"), bad, ReqMode.REQUEST_NETWORK_BY_CACHE, "");
		assertEquals(Arrays.asList("fail:-1"), bad.await());
		assertNotNull(bad.started);
		assertEquals(bad.started, bad.tags.get(0));

		reply(404, "nope", null);
		Rec http404 = new Rec();
		// A 404 is passed through as the failure code.
		http.reqString(url("/404"), http404, ReqMode.ONLY_REQUEST_NETWORK, path("e404"));
		assertEquals(Arrays.asList("fail:404"), http404.await());

		// A refused connection (a loopback server already shut down) gives -2.
		MockWebServer dead = new MockWebServer();
		// Starting the server and then shutting it down leaves a port that now refuses
		// connections.
		dead.start(InetAddress.getByName("127.0.0.1"), 0);
		String d = "http://127.0.0.1:" + dead.getPort() + "/dead";
		dead.shutdown();
		Rec refused = new Rec();
		http.reqString(d, refused, ReqMode.ONLY_REQUEST_NETWORK, path("dead"));
		assertEquals(Arrays.asList("fail:-2"), refused.await());

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network disconnected, the call fails with -4 before any request is sent,
		// so the server count stays at the single 404 request.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		String u = url("/offline");
		Rec off = new Rec();
		http.reqString(u, off, ReqMode.ONLY_REQUEST_NETWORK, path("off"));
		assertEquals(Arrays.asList("fail:-4"), off.await());
		assertEquals(1, server.getRequestCount());

		// The -4 must release the URL, so the next call for it reaches the server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		reply(200, "back", null);
		Rec on = new Rec();
		// Same URL and cache path as the offline call.
		http.reqString(u, on, ReqMode.ONLY_REQUEST_NETWORK, path("off"));
		assertEquals(Arrays.asList("net:back"), on.await());
	}

	@Test public void oneNetworkCallForAllCallersOfOneUrl() throws Exception {
		// The gate holds back the server's reply so that both calls are in flight at the same
		// time.
		CountDownLatch gate = new CountDownLatch(1);
		server.setDispatcher(new Dispatcher() {
			@Override public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
				gate.await(10, SECONDS);
				return new MockResponse().setBody("shared");
			}
		});
		String u = url("/merge");
		Rec a = new Rec(), b = new Rec();
		// Both callers use the same URL and the same cache path.
		http.reqString(u, a, ReqMode.REQUEST_NETWORK_BY_CACHE, path("merge"));
		http.reqString(u, b, ReqMode.REQUEST_NETWORK_BY_CACHE, path("merge"));
		// The first request is held at the server; no second one may follow it.
		assertNotNull(server.takeRequest(10, SECONDS));
		// Half a second with no second request shows that the second caller was attached to the
		// first call.
		assertNull(server.takeRequest(500, MILLISECONDS));
		gate.countDown();
		assertEquals(Arrays.asList("net:shared"), a.await());
		assertEquals(Arrays.asList("net:shared"), b.await());
		assertEquals(a.started, a.tags.get(0));
		assertEquals(b.started, b.tags.get(0));
		// Each caller keeps its own tag even though both share one network call.
		assertNotEquals(a.started, b.started);
		assertEquals(1, server.getRequestCount());
	}

	@Test public void reqIOSavesBodyToFile() throws Exception {
		reply(200, "io-bytes", null);
		// The dl folder does not exist yet, so the download must create it; the result is the
		// saved path.
		String p = path("dl/out.bin");
		Rec r = new Rec();
		http.reqIO(url("/io"), r, ReqMode.REQUEST_NETWORK_BY_CACHE, p);
		assertEquals(Arrays.asList("net:" + p), r.await());
		assertEquals("io-bytes", IO.read(p));
	}

	@Test public void postObjectSendsStringAndFileParts() throws Exception {
		File f = tmp.newFile("up.txt");
		assertTrue(IO.write(f.getAbsolutePath(), "file-data"));
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("name", "v1");
		// The String value becomes a plain field, and the File value becomes a file part named by
		// its key, with the file's name as the filename; LinkedHashMap keeps the order.
		map.put("doc", f);
		reply(200, "posted", null);
		Rec r = new Rec();
		http.postObject(url("/post?k=1"), map, r);
		assertEquals(Arrays.asList("net:posted"), r.await());

		RecordedRequest req = server.takeRequest();
		assertEquals("POST", req.getMethod());
		assertEquals("1", req.getRequestUrl().queryParameter("k"));
		// The existing query parameter is kept, and a uuid parameter is added next to it.
		assertNotNull(req.getRequestUrl().queryParameter("uuid"));
		String body = req.getBody().readUtf8();
		assertTrue(body, body.contains("name=\"name\"") && body.contains("v1"));
		assertTrue(body, body.contains("name=\"doc\"; filename=\"up.txt\"") && body.contains("file-data"));
	}

	@Test public void postObjectFormSendsFieldsAndHeader() throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		form.put("a", "1");
		form.put("b", "2");
		reply(200, "formed", null);
		Rec r = new Rec();
		http.postObjectForm(url("/form?k=1"), form, r, Collections.singletonMap("X-Token", "t1"));
		assertEquals(Arrays.asList("net:formed"), r.await());

		RecordedRequest req = server.takeRequest();
		assertEquals("POST", req.getMethod());
		// The form body is URL-encoded in map order, and the extra header map is sent as request
		// headers.
		assertEquals("a=1&b=2", req.getBody().readUtf8());
		assertEquals("1", req.getRequestUrl().queryParameter("k"));
		assertEquals("t1", req.getHeader("X-Token"));
		// The User-Agent set by the library must include this text.
		assertTrue(req.getHeader("User-Agent").contains("Emulator/2.0 ("));
	}

	@Test public void reqImgDownloadsOnceThenUsesCache() throws Exception {
		reply(200, "png-bytes", null);
		String u = url("/img.png");
		Rec first = new Rec();
		http.reqImg(u, first);
		// The image cache path is the default image folder plus the lowercase MD5 of the URL, and
		// the result is that path.
		String p = http.getDefaultImgCachePath(StrUtil.getMD5Lower(u));
		assertEquals(Arrays.asList("net:" + p), first.await());
		assertEquals("png-bytes", IO.read(p));

		Rec again = new Rec();
		http.reqImg(u, again);
		// The second call is served from the saved file, so only one request reached the server.
		assertEquals(Arrays.asList("cache:" + p), again.await());
		assertEquals(1, server.getRequestCount());
	}
}

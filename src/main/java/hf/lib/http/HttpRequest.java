/*
 * Issues asynchronous string, stream, image and post requests built by RequestFactory, each
 * carrying a cache path, the AES key and a User-Agent suffix, and sends them all through reqBase.
 * reqBase tags each call with a UUID, validates it, and uses its ReqMode to serve the cache, go to
 * the network, or both. A per-URL observer table lets later callers for a URL that is already in
 * flight join the running call instead of starting another. Every network outcome drains all
 * observers for that URL through onSuccess or onError, with cache fallbacks for the failure and
 * 304 modes.
 */
package hf.lib.http;

import android.content.Context;

import hf.lib.data.Empty;
import hf.lib.data.Logger;
import hf.lib.data.StrUtil;
import hf.lib.file.FileUtil;
import hf.lib.http.bean.BaseRequest;
import hf.lib.http.bean.HeaderInfo;
import hf.lib.http.bean.RequestEx;
import hf.lib.http.bean.RequestFactory;
import hf.lib.http.bean.StringRequest;
import hf.lib.http.bean.URLObserver;
import hf.lib.http.data.HeaderEntry;
import hf.lib.http.data.ReqMode;
import hf.lib.http.ifs.IOkHttpBase;
import hf.lib.http.ifs.IReqAsync;
import hf.lib.http.util.KeysFactory;
import hf.lib.sim.SIMMng;
import hf.lib.sys.Emulator;
import hf.lib.util.HashtableEx;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpRequest {
	/**
	 * ORDER_NA means no network call is needed; ORDER_NETWORK means the request must be sent.
	 */
	private final int ORDER_NA = 0;
	private final int ORDER_NETWORK = 1;

	private Context ctx;
	private ReqOkHttp reqOkHttp;
	/**
	 * Maps a URL to its waiting URLObserver entries; removing a URL returns the list of its
	 * observers.
	 */
	private HashtableEx htURLObserver;

	private String sAesKey;

	private String sAppendUA; // User-Agent

	public HttpRequest(Context ctx) {
		this(ctx, KeysFactory.getCacheAesKey(ctx));
	}

	public HttpRequest(Context ctx, String aesKey) {
		this.ctx = ctx;
		// The emulator check runs once, here, and its result is sent on every request this
		// instance makes.
		this.sAppendUA = "Emulator/2.0 (" + (Emulator.isEmulator(ctx) ? "true" : "false") + ")";
		reqOkHttp = new ReqOkHttp();
		htURLObserver = new HashtableEx();
		// An empty key is ignored, so getAesKey fetches the cached key lazily later.
		setAesKey(aesKey);
	}

	public void setAesKey(String key) {
		if (!Empty.isEmpty(key)) {
			sAesKey = key;
		}
	}

	public String getAesKey() {
		if ((null != ctx) && Empty.isEmpty(sAesKey)) {
			sAesKey = KeysFactory.getCacheAesKey(ctx);
		}
		return sAesKey;
	}

	/**
	 * requesting the same URL exist one request
	 *
	 * @return - true if no request for this URL was registered yet
	 */
	private synchronized <T> boolean putOnReqListener(String url, IReqAsync.IReqBase<T> iReq, Object tag) {
		// Checked before adding, so only the first caller for a URL gets true and sends the
		// request. With an empty URL or a null listener nothing is stored, but the result still
		// reports whether the URL was already present.
		boolean isRequest = !htURLObserver.containsKey(url);
		if (!Empty.isEmpty(url) && (null != iReq)) {
			URLObserver uo = new URLObserver();
			uo.iReq = iReq;
			uo.tag = tag;
			htURLObserver.add(url, uo);
		}
		return isRequest;
	}

	private synchronized List<Object> pullOnReqListener(String url) {
		return Empty.isEmpty(url) ? null : htURLObserver.remove(url);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////

	public void reqString(final String url, IReqAsync.OnReqStringListener iReq) {
		// The default cache file is cacheDir/value/ followed by the lowercase MD5 of the URL.
		reqString(url, iReq, getDefaultStringCachePath(StrUtil.getMD5Lower(url)));
	}

	public void reqString(final String url, IReqAsync.OnReqStringListener iReq, final String absCachePath) {
		reqString(url, iReq, ReqMode.REQUEST_NETWORK_BY_CACHE, absCachePath);
	}

	public void reqString(String url, final IReqAsync.OnReqStringListener iReq, final ReqMode reqMode, final String absCachePath) {
		StringRequest stringRequest = RequestFactory.getStringRequest(url, reqMode,
				Empty.isEmpty(absCachePath) ? getDefaultStringCachePath(StrUtil.getMD5Lower(url)) : absCachePath, getAesKey(), sAppendUA);
		reqBase(stringRequest, iReq);
	}

	public void reqIO(String url, IReqAsync.OnReqIOListener iReq, ReqMode reqMode, String absCachePath) {
		// No default cache path is filled in here, so checkAll rejects an empty path unless the
		// mode is ONLY_REQUEST_NETWORK and a listener is given.
		reqBase(RequestFactory.getInputStreamRequest(url, reqMode, absCachePath, sAppendUA), iReq);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	public void postObject(String url, Map<String, ?> map, final IReqAsync.OnReqStringListener iReq) {
		postObject(url, map, iReq, ReqMode.ONLY_REQUEST_NETWORK, null);
	}

	public void postObject(String url, Map<String, ?> map, final IReqAsync.OnReqStringListener iReq, final ReqMode reqMode, final String absCachePath) {
		// The unique URL stops a post from merging with a pending call in the observer table,
		// while the cache path still comes from the unchanged URL.
		StringRequest stringRequest = RequestFactory.getFileStringRequest(uniqueUrl(url), reqMode,
				Empty.isEmpty(absCachePath) ? getDefaultStringCachePath(StrUtil.getMD5Lower(url)) : absCachePath, getAesKey(), map, sAppendUA);
		reqBase(stringRequest, iReq);
	}

	private String uniqueUrl(String url) {
		return url + (url.contains("?") ? "&" : "?") + "uuid=" + UUID.randomUUID();
	}

	public void postObjectForm(String url, Map<String, String> mapBody, final IReqAsync.OnReqStringListener iReq) {
		postObjectForm(url, mapBody, iReq, null);
	}

	public void postObjectForm(String url, Map<String, String> mapBody, final IReqAsync.OnReqStringListener iReq, final Map<String, String> mapHeader) {
		postObjectForm(url, mapBody, iReq, mapHeader, ReqMode.ONLY_REQUEST_NETWORK, null);
	}

	public void postObjectForm(String url, Map<String, String> mapBody, final IReqAsync.OnReqStringListener iReq, final Map<String, String> mapHeader, final ReqMode reqMode, final String absCachePath) {
		StringRequest stringRequest = RequestFactory.getFormStringRequest(uniqueUrl(url), reqMode,
				Empty.isEmpty(absCachePath) ? getDefaultStringCachePath(StrUtil.getMD5Lower(url)) : absCachePath, getAesKey(), mapBody, mapHeader, sAppendUA);
		reqBase(stringRequest, iReq);
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////

	public void reqImg(String url, IReqAsync.OnReqImgListener iReq) {
		reqImg(url, iReq, getDefaultImgCachePath(StrUtil.getMD5Lower(url)));
	}

	public void reqImg(final String url, final IReqAsync.OnReqImgListener iReq, String absCachePath) {
		reqBase(RequestFactory.getImageRequest(url, Empty.isEmpty(absCachePath) ? getDefaultImgCachePath(StrUtil.getMD5Lower(url)) : absCachePath, sAppendUA), iReq);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////


	private <T> void reqBase(final BaseRequest<T> request, final IReqAsync.IReqBase<T> iReq) {
		// onStart fires before validation, so a listener can receive onStart followed by
		// onFailure(-1).
		Object uuid = start(iReq);
		if (checkAll(request, iReq, uuid)) {
			int order = handleCacheByMode(request, iReq, uuid);
			if (order == ORDER_NETWORK) {
				if (putOnReqListener(request.getUrl(), iReq, uuid)) {
					// A false result means the URL is already in flight and this listener will be
					// notified when that call finishes.
					if (isNetConnect()) {
						execRequest(request);
					} else {
						// Going through handleFailure lets the failed-read-cache mode still
						// deliver cached data and empties the observer list for this URL.
						handleFailure(request, -4, "网络未连接误");
					}
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////

	private <T> int handleCacheByMode(BaseRequest<T> request, IReqAsync.IReqBase<T> iReq, Object uuid) {
		int order = ORDER_NA;
		if (null == request) {
			return order;
		}
		try {
			switch (request.getReqMode()) {
				// Delivers the cache first, then falls through into the network cases without a
				// break.
				case CACHE_THEN_REQUEST_NETWORK:
					//先读缓存，再进行网络请求
					dealCache(request, iReq, uuid);
					order = ORDER_NETWORK;
				case REQUEST_NETWORK_FAILED_READ_CACHE:
				case REQUEST_NETWORK_NOT_MODIFIED_READ_CACHE:
				case REQUEST_NETWORK_BY_CACHE:
					//进行网络请求
				case ONLY_REQUEST_NETWORK:
					order = ORDER_NETWORK;
					break;
				// Never uses the network, and reports -3 when the cache is missing or cannot be
				// parsed.
				case ONLY_READ_CACHE:
					//从缓存中读取请求。
					if (!dealCache(request, iReq, uuid)) {
						if (null != iReq) {
							iReq.onFailure(-3, "文件错误", uuid);
						}
					}
					break;
				case NONE_CACHE_REQUEST_NETWORK:
					//无缓存，进行网络请求
					if (!dealCache(request, iReq, uuid)) {
						order = ORDER_NETWORK;
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	private <T> boolean dealCache(BaseRequest<T> request, IReqAsync.IReqBase<T> iReq, Object uuid) {
		boolean isExec = false;
		try {
			// Cache results go straight to the given listener with isCache true and bypass the
			// observer table.
			if ((null != request) && (FileUtil.isExists(request.getCachePath()) != null)) {
				T response = request.parseResponse();
				if ((response != null) && (null != iReq)) {
					iReq.onResponse(response, true, uuid);
					isExec = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("dealCache() " + e.toString());
		}
		return isExec;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unused")
	private String getLocalCharset(String path) {
		if (!Empty.isEmpty(path)) {
			HeaderEntry hEntry = new HeaderEntry();
			HeaderInfo hInfo = hEntry.getHeaderInfo(path);
			return (null != hInfo) ? hInfo.sCharset : StrUtil.UTF_8;
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private <T> void execRequest(final BaseRequest<T> request) {
		try {
			if (null != request) {
				// Translates ReqOkHttp callbacks into notifications for every observer registered
				// on this URL.
				IOkHttpBase<T> iOkHttp = new IOkHttpBase<T>() {
					@Override
					public void onStart() {
					}

					/**
					 * Response Success.
					 * @param t
					 */
					@Override
					public void onResponse(T t, int httpCode) {
						boolean isCache = false;
						int iErr = 200;
						String sErr = "NA";
						if (httpCode == 304) {
							// A 304 response in any other mode keeps code 200 and passes on the
							// body it was given.
							if (request.getReqMode() == ReqMode.REQUEST_NETWORK_NOT_MODIFIED_READ_CACHE) {
								// Read the cache when the response code 304
								try {
									t = request.parseResponse();
									if (null != t) {
										// Read the cache succeeded.
										isCache = true;
									} else {
										iErr = -3;
										sErr = "文件错误";
									}
								} catch (Exception e) {
									e.printStackTrace();
									Logger.e("ok http 304 response parse " + e.toString());
									iErr = -3;
									sErr = "文件错误";
								}
							}
						} else if (t == null) {
							iErr = -2;
							sErr = "服务器出错";
						}

						switch (iErr) {
							case 200:
								onSuccess(request.getUrl(), t, isCache);
								break;
							default:
								onError(request.getUrl(), iErr, sErr);
								break;
						}
					}

					/**
					 * request error.
					 * @param code         http code.
					 * @param errorCode    error code
					 * @param msgError request or parse exception message
					 */
					@Override
					public void onFailure(int code, int errorCode, String msgError) {
						handleFailure(request, errorCode, msgError);
					}
				};

				// Any method other than the two posts goes through reqBase.
				switch (request.getMethod()) {
					case RequestEx.METHOD_POST:
						// post object
						reqOkHttp.postObject(request, iOkHttp);
						break;
					case RequestEx.METHOD_POST_FORM:
						// post form
						reqOkHttp.postObjectForm(request, iOkHttp);
						break;
					default:
						reqOkHttp.reqBase(request, iOkHttp);
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The call never started: the callers already waiting on this URL get -2.
			handleFailure(request, -2, e.toString());
		}
	}

	private <T> void handleFailure(BaseRequest<T> request, int errorCode, String msgError) {
		if (null != request) {
			int iErr = errorCode;
			T t = null;
			// Only this mode retries from the cache; the other modes report the error as received.
			if (request.getReqMode() == ReqMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
				try {
					t = request.parseResponse();
					if (null != t) {
						// Read the cache succeeded.
						iErr = 200;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("handleFailure REQUEST_NETWORK_FAILED_READ_CACHE " + e.toString());
				}
			}

			if (iErr != 200) {
				// Observers receive the original errorCode; iErr only records whether the cache
				// read succeeded.
				onError(request.getUrl(), errorCode, msgError);
			} else {
				onSuccess(request.getUrl(), t, true);
			}

		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private <T> void onSuccess(String url, T t, boolean isCache) {
		// The URL entry is removed before listeners run, so a request for the same URL made from a
		// callback starts a new call.
		List<Object> list = pullOnReqListener(url);
		if (!Empty.isEmpty(list)) {
			for (Object obj : list) {
				if (obj instanceof URLObserver) {
					IReqAsync.IReqBase iReq = ((URLObserver) obj).iReq;
					if (null != iReq) {
						// Each listener gets the same result but its own tag, the UUID from its
						// own start call.
						iReq.onResponse(t, isCache, ((URLObserver) obj).tag);
					}
				}
			}
			list.clear();
		}
	}

	private void onError(String url, int code, String msg) {
		List<Object> list = pullOnReqListener(url);
		if (!Empty.isEmpty(list)) {
			for (Object obj : list) {
				if (obj instanceof URLObserver) {
					IReqAsync.IReqBase iReq = ((URLObserver) obj).iReq;
					if (null != iReq) {
						iReq.onFailure(code, msg, ((URLObserver) obj).tag);
					}
				}
			}
			list.clear();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	private <T> boolean checkAll(final BaseRequest<T> request, IReqAsync.IReqBase<T> iBase, Object uuid) {
		boolean checkResult = true;
		String url = null;
		String cachePath = null;
		ReqMode reqMode = ReqMode.ONLY_REQUEST_NETWORK;
		RequestEx reqEx = null != request ? request.getReqInfo() : null;

		if (reqEx != null) {
			url = reqEx.getUrl();
			cachePath = reqEx.getCachePath();
			reqMode = reqEx.getReqMode();
		}

		// Rejects a missing request, an empty or invalid URL, and an empty cache path unless the
		// mode is ONLY_REQUEST_NETWORK with a listener present; for example, an empty path with
		// CACHE_THEN_REQUEST_NETWORK fails with -1.
		if ((null == request) || Empty.isEmpty(url) || !StrUtil.isUrl(url)
				|| (Empty.isEmpty(cachePath) && ((null == iBase) || (reqMode != ReqMode.ONLY_REQUEST_NETWORK)))) {
			checkResult = false;
		}
		if (!checkResult) {
			if (null != iBase) {
				iBase.onFailure(-1, "参数错误", uuid);
			}
		}
		return checkResult;
	}

	private <T> Object start(IReqAsync.IReqBase<T> iBase) {
		// This UUID is the tag passed back in every callback for the call.
		final UUID uuid = UUID.randomUUID();
		onStart(iBase, uuid);
		return uuid;
	}

	private <T> void onStart(final IReqAsync.IReqBase<T> iBase, final Object uuid) {
		if (null != iBase) {
			iBase.onStart(uuid);
		}
	}

	private boolean isNetConnect() {
		return SIMMng.isConnected(ctx);
	}

	/**
	 * 根据URL 形成的MD5做为 FileName
	 *
	 * @return
	 */
	public String getDefaultStringCachePath(String fn) {
		// Without a context this returns "", which checkAll then treats as an empty cache path.
		return (ctx != null) ? ctx.getCacheDir().getAbsolutePath() + File.separator + "value" + File.separator + fn : "";
	}

	public String getDefaultImgCachePath(String fn) {
		return (ctx != null) ? ctx.getCacheDir().getAbsolutePath() + File.separator + "img" + File.separator + fn : "";
	}

}

/*
 * Sends each request asynchronously through one OkHttpClient, held in a static field and shared by
 * every instance; all three public methods take the same path. The listener's onStart runs on the
 * calling thread before the call is queued, while onResponse and onFailure run later on OkHttp's
 * threads.
 */
package hf.lib.http;

import hf.lib.data.Logger;
import hf.lib.http.bean.BaseRequest;
import hf.lib.http.ifs.IOkHttpBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 以共用的 OkHttpClient 异步发送请求；GET、multipart、表单的 body 已在 RequestEx 中设置
 */
public class ReqOkHttp {
	private static final OkHttpClient client = new OkHttpClient();

	public <T> void reqBase(BaseRequest<T> request, IOkHttpBase<T> iOkHttp) {
		enqueue(request, iOkHttp);
	}

	public <T> void postObject(BaseRequest<T> request, IOkHttpBase<T> iOkHttp) {
		enqueue(request, iOkHttp);
	}

	public <T> void postObjectForm(BaseRequest<T> request, IOkHttpBase<T> iOkHttp) {
		enqueue(request, iOkHttp);
	}

	private <T> void enqueue(final BaseRequest<T> request, final IOkHttpBase<T> iOkHttp) {
		iOkHttp.onStart();
		client.newCall(request.getReqInfo().getReqInfo()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Transport failures, such as a refused connection or a timeout, report HTTP code
				// 0 because no response exists.
				Logger.e("ReqOkHttp onFailure " + e.toString());
				// -2 服务器无返回
				iOkHttp.onFailure(0, -2, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					int code = response.code();
					// 304 goes to the parser along with the success codes. Any other non-2xx code
					// goes to onFailure with the status as both codes and the reason phrase as the
					// message.
					if (response.isSuccessful() || code == 304) {
						iOkHttp.onResponse(request.parseResponse(response), code);
					} else {
						iOkHttp.onFailure(code, code, response.message());
					}
				} finally {
					// The response is closed even when parsing throws, so parseResponse must read
					// the body before it returns.
					response.close();
				}
			}
		});
	}
}

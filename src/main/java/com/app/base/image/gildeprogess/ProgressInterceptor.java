/*
 * OkHttp interceptor that reports download progress to a listener chosen by request URL, looked up
 * in a process-wide static map filled by addListener and emptied by removeListener. On success,
 * intercept wraps the body in ProgressResponseBody, whose source counts bytes as the consumer
 * reads them. Callbacks therefore run on whatever thread reads the body.
 */
package com.app.base.image.gildeprogess;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * OkHttp 拦截器: 按 url 把下载进度报给 addListener 登记的监听(在下载线程回调)
 */
public class ProgressInterceptor implements Interceptor {
	/**
	 * Keyed by the request URL as OkHttp prints it, so a key must match that text exactly; a later
	 * addListener for the same URL replaces the earlier one.
	 */
	static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();

	public static void addListener(String url, ProgressListener listener) {
		LISTENER_MAP.put(url, listener);
	}

	public static void removeListener(String url) {
		LISTENER_MAP.remove(url);
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		String url = chain.request().url().toString();
		Response response;
		try {
			response = chain.proceed(chain.request());
		} catch (IOException e) {
			// A network error notifies the listener and is then rethrown unchanged.
			ProgressListener listener = LISTENER_MAP.get(url);
			if (listener != null) {
				listener.onFaile();
			}
			throw e;
		}
		ProgressListener listener = LISTENER_MAP.get(url);
		if (listener == null || response.body() == null) {
			return response;
		}
		// A non-success status reports failure, but the response is still returned unwrapped.
		if (!response.isSuccessful()) {
			listener.onFaile();
			return response;
		}
		return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
	}

	private static class ProgressResponseBody extends ResponseBody {
		private final ResponseBody body;
		private final ProgressListener listener;
		private BufferedSource source;

		ProgressResponseBody(ResponseBody body, ProgressListener listener) {
			this.body = body;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() {
			return body.contentLength();
		}

		@Override
		public BufferedSource source() {
			// Built once, so repeated source() calls share one stream and one byte count.
			if (source == null) {
				source = Okio.buffer(new ForwardingSource(body.source()) {
					long read;
					int last = -1;

					@Override
					public long read(Buffer sink, long byteCount) throws IOException {
						long n = super.read(sink, byteCount);
						long total = contentLength();
						read += n == -1 ? 0 : n;
						// Percent of bytes read so far, so 500 of 2000 gives 25. With an unknown
						// length it stays 0 until end of stream gives 100, and only changes are
						// reported.
						int progress = total > 0 ? (int) (read * 100 / total) : (n == -1 ? 100 : 0);
						if (progress != last) {
							last = progress;
							listener.onProgress(progress);
						}
						return n;
					}
				});
			}
			return source;
		}
	}
}

/*
 * Routes every Glide URL load through an OkHttp client that carries ProgressInterceptor, so
 * downloads report progress. registerComponents replaces Glide's GlideUrl-to-InputStream loader
 * with LoaderFactory, whose loader builds one Fetcher per request. The Fetcher enqueues an
 * asynchronous call and hands the body stream to Glide on success. It keeps the body so cleanup
 * can close it once Glide has read it, and cancel stops an in-flight call.
 */
package com.app.base.image.gildeprogess;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide 经 OkHttp 下载网络图片, 中间经过 ProgressInterceptor 报告下载进度
 * (在 AndroidManifest 中以 meta-data name=本类 value="GlideModule" 登记)
 */
public class ProgressGlideModule implements GlideModule {

	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
	}

	@Override
	public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		// One client, built once at registration, is shared by every load this factory creates.
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor()).build();
		registry.replace(GlideUrl.class, InputStream.class, new LoaderFactory(client));
	}

	private static class LoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
		private final OkHttpClient client;

		LoaderFactory(OkHttpClient client) {
			this.client = client;
		}

		@NonNull
		@Override
		public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
			return new ModelLoader<GlideUrl, InputStream>() {
				@Override
				public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
					// The GlideUrl serves as the source key of the load.
					return new LoadData<>(url, new Fetcher(client, url));
				}

				@Override
				public boolean handles(@NonNull GlideUrl url) {
					// Claims every GlideUrl, so no other loader for this pair is consulted.
					return true;
				}
			};
		}

		@Override
		public void teardown() {
		}
	}

	private static class Fetcher implements DataFetcher<InputStream> {
		private final OkHttpClient client;
		private final GlideUrl url;
		private volatile Call call;
		private ResponseBody body;

		Fetcher(OkHttpClient client, GlideUrl url) {
			this.client = client;
			this.url = url;
		}

		@Override
		public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
			Request.Builder request = new Request.Builder().url(url.toStringUrl());
			// Headers attached to the GlideUrl are copied onto the OkHttp request.
			for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
			// call is volatile because cancel may run on a different thread from loadData; a
			// cancel that arrives before this line finds null and does nothing.
			call = client.newCall(request.build());
			call.enqueue(new Callback() {
				@Override
				public void onFailure(@NonNull Call call, @NonNull IOException e) {
					callback.onLoadFailed(e);
				}

				@Override
				public void onResponse(@NonNull Call call, @NonNull Response response) {
					// The body is kept even on a failed status, so cleanup can close it.
					body = response.body();
					if (response.isSuccessful() && body != null) {
						callback.onDataReady(body.byteStream());
					} else {
						// A non-success status, or a missing body, is reported as an HttpException
						// carrying the HTTP message and code.
						callback.onLoadFailed(new HttpException(response.message(), response.code()));
					}
				}
			});
		}

		@Override
		public void cleanup() {
			if (body != null) {
				body.close();
			}
		}

		@Override
		public void cancel() {
			if (call != null) {
				call.cancel();
			}
		}

		@NonNull
		@Override
		public Class<InputStream> getDataClass() {
			return InputStream.class;
		}

		@NonNull
		@Override
		public DataSource getDataSource() {
			return DataSource.REMOTE;
		}
	}
}

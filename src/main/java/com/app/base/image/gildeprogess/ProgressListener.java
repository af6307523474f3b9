/*
 * Receives ProgressInterceptor's 0..100 updates and its failure notice.
 */
package com.app.base.image.gildeprogess;

/**
 * 图片下载进度(0..100)
 */
public interface ProgressListener {
	void onProgress(int progress);

	void onFaile();
}

/*
 * Lazily creates one shared instance using double-checked locking on a volatile field, and on
 * platform init starts IconCache, reporting init success once the cache calls onFinish.
 */
package com.jh.adapters;

import android.content.Context;

import com.self.api.icon.IconCache;

public class IconCacheInitAdapter extends AdInitManagerBase  {

	private static volatile IconCacheInitAdapter instance = null;

	public static IconCacheInitAdapter getInstance() {
		if (instance == null) {
			synchronized (IconCacheInitAdapter.class) {
				if (instance == null) {
					instance = new IconCacheInitAdapter();
				}
			}
		}
		return instance;
	}

	@Override
	public void initPlatforSDK(Context context) {

		super.initPlatforSDK(context);

		IconCache.getInstance().initCache(context, new IconCache.InitListener() {
			@Override
			public void onFinish() {

				log("init finish");
				OnInitSuccess("");

			}
		});
	}

}

package com.rs.waterdrinking.main.support;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Compares the version text read from the store page with the installed versionName.
 */
public class WDVersionComparator {

	/**
	 * True when the store's dotted version, e.g. "1.2.3", is newer than the installed one.
	 * "0" (no version line found) and "" (package not published) are never newer. Text that is
	 * not a dotted number throws NumberFormatException.
	 */
	public static boolean isVersionDownloadableNewer(Context context, String storeVersion) throws PackageManager.NameNotFoundException {
		if (storeVersion.trim().isEmpty()) {
			return false;
		}
		String installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		String[] store = storeVersion.trim().split("\\.");
		String[] installed = installedVersion.split("\\.");
		for (int i = 0; i < Math.max(store.length, installed.length); i++) {
			int storePart = i < store.length ? Integer.parseInt(store[i]) : 0;
			int installedPart = i < installed.length ? Integer.parseInt(installed[i]) : 0;
			if (storePart != installedPart) {
				return storePart > installedPart;
			}
		}
		return false;
	}
}

/*
 * Takes a snapshot of the installed applications at construction and looks one up by process name.
 */
package com.jaldezo.monitor.flow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {
	private List<ApplicationInfo> allAppList;

	public PackageUtil(Context context) {
		try {
			PackageManager mPackageManager = context.getApplicationContext().getPackageManager();
			// GET_UNINSTALLED_PACKAGES also lists apps removed with their data kept. A failure
			// leaves allAppList null, which getApplicationInfo treats as no match.
			allAppList = mPackageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			mPackageManager.getInstalledPackages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ApplicationInfo getApplicationInfo(String packName) {
		if (packName == null || allAppList == null || allAppList.size() == 0) {
			return null;
		}

		for (ApplicationInfo appinfo : allAppList) {
			// Compares processName, not packageName, and returns the first match in list order.
			if (packName.equals(appinfo.processName)) {
				return appinfo;
			}
		}
		return null;
	}

}

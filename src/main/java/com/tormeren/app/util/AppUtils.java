/*
 * Static helpers shared by the app: a cached package list and package lookups, launcher and Play
 * Store checks, intents that open URLs, stores, videos and other apps, file copy and background
 * delete, storage path builders that end in "/", analytics calls, and version name comparison. The
 * only mutable state is installedPackages, which refreshInstalledPackages fills and
 * isPackageInstalled reads. Most intent helpers add FLAG_ACTIVITY_NEW_TASK so they can start
 * activities from non-activity contexts.
 */
package com.tormeren.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tormeren.app.activity.TormerenAppActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
	/**
	 * Cache of PackageInfo objects; it starts empty, so isPackageInstalled reports false for every
	 * name until refreshInstalledPackages has run.
	 */
	public static List installedPackages = new ArrayList();

	public static void refreshInstalledPackages(Context context) {
		// The old list is emptied before the field is pointed at the package manager's fresh list.
		installedPackages.clear();
		installedPackages = context.getPackageManager().getInstalledPackages(0);
	}

	/**
	 * Only sent when TormerenAppActivity.instance is set; otherwise the view is silently dropped.
	 */
	public static void trackScreenView(String screenName) {
		if (TormerenAppActivity.instance != null) {
			EasyTracker.getTracker().sendView(screenName);
		}
	}

	public static boolean isSDCardEnabled() {
		return true;
	}

	/**
	 * Linear scan of the cached list only, so the result reflects the last refresh rather than the
	 * current device state; compare checkPackageInstalled.
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		boolean result = false;
		if (installedPackages.size() > 0) {
			for (int i = 0; i < installedPackages.size(); i++) {
				if (((PackageInfo) installedPackages.get(i)).packageName
						.equals(packageName)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public static boolean isPackageInList(Context context, String packageName,
			List packageList) {
		boolean result = false;
		// A null or empty list gives false; every element is cast to PackageInfo, so the list must
		// hold only those.
		if (packageList != null && packageList.size() > 0) {
			for (int i = 0; i < packageList.size(); i++) {
				if (((PackageInfo) packageList.get(i)).packageName
						.equals(packageName)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public static boolean copyFile(String srcFile, String destFile) {
		// A missing or empty source is reported as success
		boolean result = true;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			File file = new File(srcFile);
			Log.i("SourceFile", srcFile);
			Log.i("TargetFile", destFile);
			if (file.exists() && file.length() > 0L) {
				fis = new FileInputStream(srcFile);
				fos = new FileOutputStream(destFile);
				byte[] buffer = new byte[1024];
				int byteRead = 0;
				// Copies in 1 KB chunks until read returns -1; the destination is created or
				// truncated first, so a failure midway leaves a partial file and returns false.
				while (true) {
					byteRead = fis.read(buffer);
					if (byteRead == -1) {
						break;
					} else {
						fos.write(buffer, 0, byteRead);
					}
				}

				fis.close();
				fos.close();
			}
		} catch (Exception e) {
			Log.e("copyFile error!", e.toString());
			result = false;
		} finally {
			// Streams are closed again here to cover the exception path; a second close after
			// success has no effect, and errors from it are ignored.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	public static boolean hasPendingUpdate(String srcPkg, String launcher,
			String apkFilePath) {
		return false;
	}

	/**
	 * True when the Play Store package resolves at least one launcher activity; the first match's
	 * class name is tested for being non-empty.
	 */
	public static boolean hasPlayStore(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage("com.android.vending");
		List resolveInfo = context.getPackageManager().queryIntentActivities(
				intent, PackageManager.GET_ACTIVITIES);
		String className = "";
		if (resolveInfo != null && resolveInfo.size() > 0) {
			className = ((ResolveInfo) resolveInfo.get(0)).activityInfo.name;
		}

		return !className.equals("");
	}

	public static boolean checkPackageInstalled(Context context,
			String packageName) {
		// Unlike isPackageInstalled, this asks the package manager on every call, so it sees
		// installs made after the last refresh.
		return isPackageInList(context, packageName,
				context.getPackageManager().getInstalledPackages(0));
	}

	public static boolean isPatchAvailable(String srcPkg, String launcher,
			String packageFilePath) {
		return false;
	}

	/**
	 * Returns the first launcher activity class of the package, or an empty string when it has
	 * none or is not installed.
	 */
	public static String getLauncherActivity(Context context,
			String packageName) {
		String className = "";
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List resolveInfo = context.getPackageManager().queryIntentActivities(
				intent, PackageManager.GET_ACTIVITIES);
		if (resolveInfo != null && resolveInfo.size() > 0) {
			className = ((ResolveInfo) resolveInfo.get(0)).activityInfo.name;
		}

		return className;
	}

	/**
	 * Dropped silently when TormerenAppActivity.instance is null.
	 */
	public static void trackEvent(String category, String action, String label) {
		if (TormerenAppActivity.instance != null) {
			EasyTracker.getTracker().sendEvent(category, action, label,
					Long.valueOf(0L));
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// All three checks must pass; with no connection the active network is null and the result
		// is false.
		if ((netInfo != null) && (netInfo.isAvailable()) && (netInfo.isConnected())) {
			isAvailable = true;
		}

		return isAvailable;
	}

	/**
	 * A files directory at /x/files yields "/x/files/", so callers can append names directly.
	 */
	public static String getFilesDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	public static void openInPlayStore(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// url is parsed as the URI to view. If the Play Store has no launcher activity,
		// any app that handles the URI may open it.
		intent.setData(Uri.parse(url));
		String playClassName = getLauncherActivity(context,
				"com.android.vending");
		if (!playClassName.equals("")) {
			intent.setClassName("com.android.vending", playClassName);
		}

		// Needed to start an activity from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String getAppDataPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Unlike openVideo, this catches nothing, so a URL that no installed app can view makes
	 * startActivity throw to the caller.
	 */
	public static void openUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	public static String getExternalStoragePath(Context context) {
		File file = new File(Environment.getExternalStorageDirectory(), "/");
		return file.getPath() + "/";
	}

	public static void launchApp(Context context, String packageName) {
		try {
			// getLaunchIntentForPackage returns null for a missing or non-launchable package; the
			// resulting exception is caught and logged, and nothing opens.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("startApp", e.toString());
		}
	}

	public static String getAndroidDataPath(Context context) {
		// Builds <external storage>/Android/data/<this package>/ for the running app.
		File file = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + context.getPackageName());
		return file.getPath() + "/";
	}

	public static void deleteInBackground(Context context, String filePath) {
		File file = new File(filePath);
		// Existence is checked only at call time; the delete itself runs on a new thread and this
		// method returns at once.
		if (file.exists()) {
			new Thread(new DeleteFileTask(file, context)).start();
		}

	}

	public static String getObbPath(Context context) {
		// This obb folder sits at the external storage root, not under Android/.
		File file = new File(Environment.getExternalStorageDirectory(),
				"/obb");
		return file.getPath() + "/";
	}

	public static void openWandoujiaDetail(Context context, String packageName) {
		try {
			Intent intent = new Intent();
			// Targets an explicit component in a third-party app; when that app or activity is
			// missing, startActivity throws and the error is only logged.
			intent.setComponent(new ComponentName("com.wandoujia.phoenix2",
					"com.wandoujia.phoenix2.activities.NewAppDetailActivity"));
			intent.setData(Uri.parse("http://apps.wandoujia.com/apps/" + packageName));
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("motionelf WanDouJia", e.toString());
		}
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;

		try {
			// Returns an empty string if this app's own package cannot be found.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("get", e.toString());
		}

		return versionName;
	}

	/**
	 * Compares version names part by part between the dots, numbers by value, so "1.10" is above
	 * "1.9". A missing part counts as 0, and a part that is not a number compares as text.
	 */
	public static int compareVersions(String left, String right) {
		// For "1.2" and "1.2.0" the missing third part becomes "0", so they are equal; for "10"
		// and "9a" the parse fails and text comparison ranks "10" below "9a".
		String[] leftParts = left.split("\\.");
		String[] rightParts = right.split("\\.");
		for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
			String leftPart = i < leftParts.length ? leftParts[i] : "0";
			String rightPart = i < rightParts.length ? rightParts[i] : "0";
			int result;
			try {
				result = Long.compare(Long.parseLong(leftPart), Long.parseLong(rightPart));
			} catch (NumberFormatException e) {
				result = leftPart.compareTo(rightPart);
			}
			// The sign gives the order, negative when left is lower, but text comparisons can
			// return magnitudes other than 1, so only the sign carries meaning.
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Same as openUrl, except that failures to start an activity are caught and logged.
	 */
	public static void openVideo(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			Log.e("motionelf play video", e.toString());
		}

	}
}

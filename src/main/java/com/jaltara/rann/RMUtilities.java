/*
 * Gives native code, via static and instance calls, access to Android device and app facts and
 * actions: locale, model, memory, display density, haptics, keep-screen-on, browsing, sharing and
 * notch detection. The constructor must run first, because it stores the activity and its system
 * services in static fields that almost every method reads. It also starts a background task that
 * replaces the placeholder device ID, so `GetDeviceID` returns "WAITING" until that task has
 * assigned a value. The notch check reads a vendor API by reflection, then model-name tables, and
 * remembers only a positive answer.
 */
package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Everything is static except instance methods that read the same static fields, so a second
 * construction replaces the shared activity and services for every caller.
 */
class RMUtilities
{
	// Static Member Variable -------------------------------------------------
	private static RMFrameworkActivity m_Activity;
	private static WindowManager m_WindowMgr;
	private static ActivityManager m_ActivityMgr;
	private static Window m_Window;
	/**
	 * Stays at the placeholder until the background task in `GooglePlayADID` writes either the
	 * advertising ID or the ANDROID_ID setting.
	 */
	private static String m_sADID = "WAITING";
	/**
	 * Only ever set to true, so one positive detection lets later `hasNotch` calls return
	 * immediately; a negative result is recomputed on every call.
	 */
	protected static boolean m_bHasNotch;

	/**
	 * Must run before any static getter that touches `m_Activity`, or those getters would
	 * dereference a null activity.
	 */
	RMUtilities(RMFrameworkActivity _activity) {
		m_Activity = _activity;
		m_ActivityMgr = (ActivityManager) m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
		m_Window = m_Activity.getWindow();
		m_WindowMgr = (WindowManager) m_Activity.getSystemService(Context.WINDOW_SERVICE);

		// The ID lookup runs off the main thread because the advertising ID client does blocking
		// work that is not allowed on the main thread.
		new GooglePlayADID().execute();

		// For Debugging //
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMUtilities has been created.");
	}

	public String ConvertByteToString(byte[] _array, String _charsetname) {
		// `Charset.forName` throws for an unknown or illegal charset name instead of falling back
		// to a default.
		return new String(_array,Charset.forName(_charsetname));
	}

	public String ConvertByteToUTF8String(byte[] _array) {
		return new String(_array,Charset.forName("UTF-8"));
	}

	// Static methods available before allocate RMUtilities
	public static int generateViewId() {
		// Does not read any static field set by the constructor, so it is safe to call before the
		// constructor has run.
		return View.generateViewId();
	}

	public boolean hasSoftMenu() {
		boolean hasMenuKey = ViewConfiguration.get(m_Activity.getApplicationContext()).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		// Reports a soft menu only when the device has neither a permanent menu key nor a back
		// key; either hardware key alone gives false.
		if (!hasMenuKey && !hasBackKey) return true;

		return false;
	}

	public static String GetDeviceID() {

		return m_sADID;
	}

	public static String GetModelName() {
		return android.os.Build.MODEL;
	}

	public static String GetAppName() {

		PackageManager pm = m_Activity.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(m_Activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// A missing package leaves `ai` null, which the next line turns into the label
			// "Unknown".
			ai = null;
		}
		final String applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "Unknown";

		return applicationName;
	}

	public static String GetAppID() {

		return m_Activity.getPackageName();
	}

	public static String GetPackageName() {

		// 설치된 APK 파일의 이름을 가져온다.
		final PackageManager pm = m_Activity.getPackageManager();
		ApplicationInfo ai;
		try {
			// Returns only the file name of the installed APK path, not the full path; any
			// failure, including a null `publicSourceDir`, ends in "Unknown".
			ai = pm.getApplicationInfo(m_Activity.getPackageName(), 0);
			File file = new File(ai.publicSourceDir);

			return file.getName();

		} catch (final Throwable e) {
			// Do nothing
		}
		return "Unknown";
	}

	public static String GetLangCode() {
		// On API 24 and later the first entry of the locale list is used; older releases read the
		// single `locale` field.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// `getLanguage` gives only the language part, e.g. "en" for an en_US locale.
			return m_Activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
		} else {
			return m_Activity.getResources().getConfiguration().locale.getLanguage();
		}
	}

	public static String GetLocaleCode() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// `toString` keeps the region, e.g. "en_US", unlike `GetLangCode`.
			return m_Activity.getResources().getConfiguration().getLocales().get(0).toString();
		} else {
			return m_Activity.getResources().getConfiguration().locale.toString();
		}
	}

	public static String GetOSVersion() {

		return android.os.Build.VERSION.RELEASE;
	}

	public void Vibrate(int level) {

		// Maps the level to one of two fixed haptic patterns, e.g. 5 gives a keyboard tap and 11 a
		// long press; it uses the framework's static view, not `m_Window`.
		if (level <= 10) {
			RMFrameworkActivity.m_View.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		} else {
			RMFrameworkActivity.m_View.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}
	}

	public void TerminateApp() {

		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Destroying app...");

		m_Activity.Terminate();
	}

	public int GetScreenDPI() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Reads the default display's metrics freshly on each call, so a density change shows up
		// on the next call.
		m_WindowMgr.getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.densityDpi;
	}

	public long GetTotalMemSize() {

		MemoryInfo info = new MemoryInfo();

		// Each call fills a new `MemoryInfo`, so both memory getters return bytes as of that
		// moment.
		m_ActivityMgr.getMemoryInfo(info);

		return info.totalMem;
	}

	public long GetFreeMemSize() {

		MemoryInfo info = new MemoryInfo();

		m_ActivityMgr.getMemoryInfo(info);

		return info.availMem;
	}

	public boolean SetBackLight(final boolean bOn) {

		// Window flags are changed on the UI thread, so the change is posted there and may take
		// effect after this method has returned.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bOn) {
					m_Window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					m_Window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});

		// Returns the requested state, not a confirmation that the flag was actually applied.
		return bOn;
	}

	public void OpenBrowser(Uri _Url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, _Url);

		// `setFlags` replaces all flags, and NO_HISTORY keeps the launched activity out of the
		// history stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		m_Activity.startActivity(intent);
	}

	public void ShareText(String sTitle, String sMsg) {

		Intent l_intent = new Intent(android.content.Intent.ACTION_SEND);
		l_intent.setType("text/plain");

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		l_intent.putExtra(Intent.EXTRA_SUBJECT, sTitle);
		l_intent.putExtra(Intent.EXTRA_TEXT, sMsg);

		// Wraps the send intent in a chooser titled with the subject, so the user picks a target
		// app each time.
		l_intent = Intent.createChooser(l_intent, sTitle);

		m_Activity.startActivity(l_intent);
	}

	@SuppressLint("PrivateApi")
	public static boolean hasNotch() {
		// Any earlier positive result returns at once; the reflection and table scans below run
		// only while no notch has yet been found.
		if (m_bHasNotch) return true;

		try {
			// Any exception, such as a missing class or method, or a null or too-short array, is
			// caught and only logged, and detection continues with the model tables.
			Class<?> c = m_Activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			// The method is called as a static method, and the code treats its result as an int
			// array whose second element decides the answer.
			int[] ret = (int[]) c.getMethod("hasNotchInScreen").invoke(c);
			if (ret[1] > 5) {
				m_bHasNotch = true;
				return true;
			}
		} catch (Exception e) {
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] hasNotch, not hwuawei case.");
		}

		// Normalises the model name: uppercase, all whitespace removed, then "HUAWEI" removed,
		// e.g. "HUAWEI CLT-L29" becomes "CLT-L29".
		String strModel = RMUtilities.GetModelName();
		strModel = strModel.toUpperCase();
		strModel = strModel.replaceAll("\\s+","");   //replace all blanks
		strModel = strModel.replaceAll("HUAWEI","");

		// Lines may hold several comma-separated names; the leading comma and the stray trailing
		// commas only add empty tokens, which the loop skips.
		String strModelFull = "," +
				"ASUS_ZE620KL\n," +
				"ASUS_ZS620KL\n," +
				"PAAM00\n," +
				"CPH1819\n," +
				"PAD-M00\n," +
				"PADM00\n," +
				"PAFM00\n," +
				"PAFT00\n," +
				"CPH1825\n," +
				"CPH1881\n," +
				"CPH1823\n," +
				"CPH1851\n," +
				"PBMM00\n," +
				"PBBT00\n," +
				"PBCM30\n," +
				"CPH1893\n" +
				////////////////////
				"OPPO R15\n" +
				"OPPO R15 Dream Mirror\n" +
				"OPPO F7\n" +
				"OPPO A3\n" +
				"OPPO A30\n" +
				"OPPO F7 Youth\n" +
				"OPPO Find X\n" +
				"OPPO A5\n" +
				"OPPO A3s\n" +
				"OPPO F9\n" +
				"OPPO F9 Pro\n" +
				"OPPO R17\n" +
				"OPPO R17 Pro\n" +
				"OPPO R15 Neo\n" +
				"OPPO AX5\n" +
				"OPPO A7x,\n" +
				"OPPO A70\n" +
				"OPPO K1\n" +
				"OPPO R15x\n" +
				"OPPO R17 Neo\n" +
				////////////////////
				"ONEPLUS A6000\n" +
				"ONEPLUS A6003\n" +
				"ONEPLUS A6010\n" +
				"ONEPLUS A6013\n" +
				"ONE A6000\n" +
				"ONE A6003\n" +
				"ONE A6010\n" +
				"ONE A6013\n" +
				////////////////////
				"LM-G710,LG-G710\n" +
				"LM-G710VM,LG-G710VM\n" +
				"LM-G710N,LG-G710N\n" +
				"LM-G710P,LG-G710P\n" +
				"LM-G710EM,LG-G710EM\n" +
				"LG-V405,LM-V405\n" +
				"LG-V405TA,LM-V405TA\n" +
				"LG-V405UA,LM-V405UA\n" +
				"LG-V409,LM-V409\n" +
				"LG-V409N,LM-V409N\n" +
				"LG-V409V,LM-V409V\n" +
				////////////////////
				"LEAGOO S9\n" +
				"LEAGOO M11\n" +
				////////////////////
				"OUKITEL U18\n" +
				"OUKITEL U19\n" +
				"OUKITEL C12 Pro\n" +
				////////////////////
				"FS8010\n" +
				"FS8018\n" +
				////////////////////
				"707SH\n" +
				"SH-03K\n" +
				"Aquos C10\n" +
				"801SH\n" +
				////////////////////
				"Mi 8\n" +
				"Mi 8 SE\n" +
				"Mi 8 Explorer Edition\n" +
				"Redmi 6 Pro\n" +
				"Mi Max 3 Pro\n" +
				"Mi A2 Lite\n" +
				"Pocophone F1\n" +
				"Poco F1\n" +
				"Mi 8 Lite\n" +
				"Mi 8 Youth\n" +
				"Redmi Note 6 Pro,Redmi Note 6Pro\n" +
				"Mi8 Screen Fingerprint Edition\n" +
				"Mi 8 Pro\n" +
				"Mi 8 Under Display Edition\n" +
				"Mi Mix 3,Mi Mix3\n" +
				////////////////////
				"Panasonic ELUGA Y\n" +
				"Panasonic ELUGA X1\n" +
				"Panasonic ELUGA X1 Pro\n" +
				"Panasonic ELUGA X1Pro\n" +
				"Panasonic ELUGA Z1,\n" +
				"Panasonic ELUGA Z1 Pro\n" +
				"Panasonic ELUGA Z1Pro\n" +
				////////////////////
				"One Power\n" +
				"P30 Note,P30Note\n" +
				"P30 Play,P30Play\n" +
				////////////////////
				"moto One Power,XT1942,XT1942-1,XT1942-2\n" +
				"moto P30 Note,moto P30Note\n" +
				"moto P30 Play,moto P30Play\n" +
				"moto P30,XT1943\n" +
				"One,One Android One\n" +
				"moto One,One Android One\n" +
				"moto One,moto One Android One\n" +
				"motorola One,motorola One Android One\n" +
				////////////////////
				"Lenovo Z5,L78011\n" +
				"Lenovo Z5 Pro,Z5Pro\n" +
				"Lenovo S5 Pro,S5Pro\n" +
				////////////////////
				"Nokia X6,TA-1099\n" +
				"Nokia X6,\n" +
				"Nokia X5,TA-1109\n" +
				"Nokia 6.1 Plus,6.1 Plus Android One\n" +
				"Nokia 6.1 Plus,TA-1103\n" +
				"Nokia 6.1 Plus,TA-1116\n" +
				"Nokia 5.1 Plus,5.1+\n" +
				"Nokia 5.1 Plus,5.1Plus\n" +
				"Nokia 5.1 Plus,TA-1105\n" +
				"Nokia 5.1 Plus,TA-1108\n" +
				"Nokia 5.1 Plus,TA-1112\n" +
				"Nokia 5.1 Plus,TA-1120\n" +
				"Nokia 7.1 Plus,7.1Plus\n" +
				"Nokia 7.1 Plus,7.1+\n" +
				"Nokia 7.1 Plus,TA-1131\n" +
				"Nokia X7,TA-1131\n" +
				"Nokia 7.1,TA-1085\n" +
				"Nokia 7.1,TA-1095\n" +
				"Nokia 7.1,TA-1096\n" +
				"Nokia 7.1,TA-1100\n" +
				////////////////////
				"Pixel 3 XL,Pixel3XL\n" +
				////////////////////
				"SUGAR S20,\n" +
				"SUGAR S20s,\n" +
				////////////////////
				"Nut R1,Nuts R1\n" +
				////////////////////
				"X5_Soul_Pro\n" +
				"X5_Soul_Mini\n" +
				"X5_Soul,\n" +
				"X5_Soul_Style,\n" +
				////////////////////
				"Wiko View 2\n" +
				"Wiko View 2 Pro\n" +
				"Wiko View 2 Go\n" +
				"Wiko View 2 Go\n" +
				"Wiko View 2 Plus\n" +
				////////////////////
				"ZTE Axon 9 Pro,ZTE Axon 9Pro\n" +
				////////////////////
				"DOOGEE X70,\n" +
				"DOOGEE BL5500 Lite,DOOGEE BL5500Lite\n" +
				////////////////////
				"GOME U9,\n" +
				////////////////////
				"UMIDIGI Z2,\n" +
				"UMIDIGI Z2 Pro\n" +
				"UMIDIGI One\n" +
				"UMIDIGI One Pro\n" +
				"UMIDIGI Z2 Special Edition,UMIDIGI Z2 SE\n" +
				"UMIDIGI A3 Pro\n" +
				////////////////////
				"HiSense H20,\n" +
				"HiSense H18,\n" +
				"HiSense H12,\n" +
				"HiSense H12 Lite\n" +
				////////////////////
				"Alcatel 5V,\n" +
				////////////////////
				"P20 Lite,ANE-L02\n" +
				"ANE-L02K\n" +
				"ANE-L03\n" +
				"ANE-L12JPZ\n" +
				"ANE-L21\n" +
				"ANE-L22\n" +
				"ANE-L23\n" +
				"ANE-LX1\n" +
				"nova 3e\n" +
				"ANE-AL00\n" +
				"ANE-L21\n" +
				"ANE-TL00\n" +
				"ANE-LX1\n" +
				"ANE-LX2\n" +
				"ANE-LX2J\n" +
				"ANE-LX3\n" +
				"P20\n" +
				"EML-L09\n" +
				"EML-L22\n" +
				"EML-L29\n" +
				"P20 Pro,CLT-L04\n" +
				"P20 Pro,CLT-L09\n" +
				"P20 Pro,CLT-L29\n" +
				"Honor 10\n" +
				"COL-AL00\n" +
				"COL-AL10\n" +
				"COL-L29\n" +
				"COL-TL00\n" +
				"COL-TL10\n" +
				"Honor 9i\n" +
				"LLD-AL20\n" +
				"LLD-AL30\n" +
				"Honor Play\n" +
				"COR-AL00\n" +
				"COR-L29\n" +
				"COR-TL10\n" +
				"Honor 10 GT\n" +
				"Honor 10GT\n" +

				"nova 3\n" +
				"nova3\n" +
				"PAR-AL00\n" +
				"PAR-LX1\n" +
				"PAR-LX1M\n" +
				"PAR-LX9\n" +
				"PAR-TL20\n" +

				"Honor 9N\n" +
				"nova3i\n" +
				"INE-AL00\n" +
				"INE-TL00\n" +
				"INE-LX2\n" +
				"P smart+\n" +
				"INE-LX1\n" +
				"Honor 8X Max SD660,ARE-AL00\n" +
				"Glory 8x\n" +
				"JSN-L21\n" +
				"JSN-L42\n" +
				"Honor 8X Max Sd636\n" +
				"Mate 20 Lite,SNE-LX1\n" +
				"SNE-LX2\n" +
				"SNE-LX3\n" +
				"Maimang7\n" +
				"Mang7\n" +
				"Mate20\n" +
				"HMA-AL00\n" +
				"HMA-L09\n" +
				"HMA-L29\n" +
				"HMA-TL00\n" +
				"Honor 8C\n" +
				"Honor Play 8C\n" +
				"BKK-AL10\n" +
				"Mate 20 Pro\n" +
				"LYA-AL00\n" +
				"LYA-AL00P\n" +
				"LYA-L09\n" +
				"LYA-L29\n" +
				"LYA-TL00\n" +
				"Enjoy 9 Plus\n" +
				"Enjoy 9+\n" +
				"JKM-AL00\n" +
				"Y9(2019)\n" +
				"JKM-LX1\n" +
				"JKM-LX3\n" +
				"Enjoy Max\n" +
				"Mate 20 X\n" +
				"Mate 20 RS Porsche Design\n" +
				"Honor Magic 2,TNY-TL00\n" +
				////////////////////
				"koobee F2 Plus,F2+\n" +
				"koobee F2 Plus,F2Plus\n" +
				"";

		// Splits on runs of commas and newlines, so "P20 Pro,CLT-L09\n" yields "P20 Pro" and
		// "CLT-L09"; the leading delimiter produces an empty first element.
		String[] modelArray = strModelFull.split("[,\n]+");

		for (String str: modelArray) {
			if (str.length()==0) continue;
			// Table entries get the same whitespace removal and are compared without regard to
			// case, so "OPPO R15" matches a device model "oppo r15". Entries that still contain
			// the word the model normalisation strips out can never match.
			String str2 = str.replaceAll("\\s+","");
			// A match returns true without setting `m_bHasNotch`, so later calls scan the tables
			// again.
			if (str2.equalsIgnoreCase(strModel)) {
				return true;
			}
		}

		// Model name prefixes that also have a notch
		String strModelPrefix =
				",SM-G975\n" +
						",SM-G887\n" +
						"Asus Zenfone Max Pro\n" +
						"ZB631\n" +
						"PAR-LX\n" +
						"LM-Q9\n" +
						"";

		// The prefix table uses the same delimiters, so, as with the exact table, the leading
		// commas only produce empty tokens.
		String[] modelPreArray = strModelPrefix.split("[,\n]+");

		for (String str: modelPreArray) {
			if (str.length()==0) continue;

			// Entries are uppercased and stripped of whitespace before the prefix test, e.g. model
			// "SM-G975F" starts with "SM-G975" and is reported as notched.
			String str2 = str.toUpperCase().replaceAll("\\s+","");
			if (strModel.startsWith(str2)) {
				return true;
			}
		}

		// Reached only when the reflection check and both tables have failed.
		return false;
	}

	/**
	 * Google Play Service를 사용하여 Device ID를 가져온다
	 * */
	private static class GooglePlayADID extends AsyncTask<Void, Void, String> {
		/**
		 * Tries the advertising ID first and falls back to ANDROID_ID only if loading the client
		 * class or fetching the ID throws.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				// `loadClass` throws when the client class is absent, so the missing-library case
				// reaches the catch and then the fallback.
				Class<?> c = m_Activity.getClassLoader().
						loadClass("com.google.android.gms.ads.identifier.AdvertisingIdClient");

				if(c != null) {
					// Blocking call, which is why it runs inside `doInBackground`; the result is
					// written straight into the shared static field.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity);
					m_sADID = adInfo.getId();

					return m_sADID;
				}

			} catch (Exception e) {
				// do nothing
			}

			// The fallback value replaces the placeholder as well, so after this task has finished
			// `GetDeviceID` no longer returns "WAITING".
			m_sADID = Settings.Secure.getString(m_Activity.getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Getting ADID was failed. instead using ANDROID_ID");

			return m_sADID;
		}

		/**
		 * Runs on the UI thread after the lookup and only logs the ID that was stored.
		 */
		@Override
		protected void onPostExecute(String msg) {

			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] ADID found.'" + m_sADID + "'");

		}
	}

	public static String GetDeviceNumber() {
		return "";
	}
}

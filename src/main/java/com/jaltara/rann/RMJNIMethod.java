/*
 * Connects the native engine with the Android side. The native methods cover app lifecycle,
 * logging, touch and key input, and file and screen callbacks. The instance methods take
 * byte-array arguments and hand the work to the activity's helper objects. Most of those arguments
 * are decoded as text and split on '|' into fields. Every instance method that touches
 * m_MainActivity needs the constructor to have run first. UI work is posted with runOnUiThread,
 * and the external SD card switch runs on its own thread and reports back through FileCB.
 */
package com.jaltara.rann;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.nio.charset.Charset;

public class RMJNIMethod {
	/**
	 * Debug levels passed to JNITrace as iMode; code in this package logs with RMDBG_ERROR and
	 * RMDBG_STRONG.
	 */
	public static final int RMDBG_FULL = 0;
	public static final int RMDBG_LOG = 1;
	public static final int RMDBG_WARNING = 2;
	public static final int RMDBG_ERROR = 3;
	public static final int RMDBG_STRONG = 4;

	/**
	 * A regex character class that matches a literal '|'; a bare "|" would be an alternation of
	 * two empty patterns, and split would then cut between every character.
	 */
	private final String _Separator = "[|]";
	/**
	 * Static, so every instance shares whichever activity the most recent constructor stored.
	 */
	private static RMFrameworkActivity m_MainActivity;

	/*
	JNI Native Methods
	 */
	public native void InitJNI(RMFrameworkActivity aActivity);
	public static native boolean InitApp(RMFrameworkActivity hActivity);
	public static native void DestroyApp();
	public static native boolean StartApp();
	public static native void PauseApp();
	public static native void ResumeApp();
	public static native boolean RefreshApp();
	public static native void RenderApp();

	public static native void JNITrace(int iMode, String sLogMessage);
	public static native void JNIAssert(String sLogMessage);

	public static native void TouchesBegan(int iFingerID, int iX, int iY);
	public static native void TouchesMoved(int iFingerID, int iX, int iY);
	public static native void TouchesEnded(int iFingerID, int iX, int iY);
	public static native void EnqueKeyInput(char cKeyCode, boolean bIsShift);

	/**
	 * Receives the result of the external SD card switch from SetUseExtSDCard's worker thread
	 * instead of a return value.
	 */
	public static native void FileCB(boolean bSuccess);
	public static native void SetStatusBarHeight(int iHeight);
	public static native void SetNaviBarHeight(int iHeight);
	public static native void RenewScreen();
	public static native void SetSystemPath(String sAppPath, String sDataPath, String sTempPath);

	public RMJNIMethod(RMFrameworkActivity hActivity)
	{
		// Overwrites the shared static, so creating a second instance redirects all instances to
		// the new activity.
		m_MainActivity = hActivity;
	}

	/*
	Device Attributes Routines
	 */

	public String GetDeviceNumber() { return RMUtilities.GetDeviceNumber(); }
	public String GetDeviceID() { return RMUtilities.GetDeviceID(); }
	public String GetModelName() { return RMUtilities.GetModelName(); }
	public String GetAppName() { return RMUtilities.GetAppName(); }
	public String GetAppID() { return RMUtilities.GetAppID(); }
	public String GetPackageName() { return RMUtilities.GetPackageName(); }
	public String GetLangCode() { return RMUtilities.GetLangCode(); }
	public String GetLocaleCode() { return RMUtilities.GetLocaleCode(); }

	/*
	Platform Specific
	 */
	public String GetOSVersion() { return RMUtilities.GetOSVersion(); }
	public int GetScreenDPI() { return RMFrameworkActivity.m_Util.GetScreenDPI(); }
	public long GetTotalMemSize() { return RMFrameworkActivity.m_Util.GetTotalMemSize(); }
	public long GetFreeMemSize() { return RMFrameworkActivity.m_Util.GetFreeMemSize(); }

	public void TerminateApp()
	{
		RMFrameworkActivity.m_Util.TerminateApp();
	}

	public int GetScreenWidth()
	{
		// The size is fetched from the activity on every call rather than cached.
		Point hScreenSize = m_MainActivity.getDisplaySize();
		return hScreenSize.x;
	}

	public int GetScreenHeight()
	{
		Point hScreenSize = m_MainActivity.getDisplaySize();
		return hScreenSize.y;
	}

	public boolean HasNotch() {
		return RMUtilities.hasNotch();
	}

	public String GetString(byte[] abData)
	{
		// A leading zero byte is read as an empty C string. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		if(abData[0] == 0) return new String();
		// Decodes the whole array length, not just up to a terminator. Under ASCII, bytes above
		// 127 become replacement characters.
		return new String(abData, Charset.forName("ASCII"));
	}

	public void SetUseExtSDCard(byte[] abData)
	{
		// Only "TRUE" in any letter case enables the card; "1" or "yes" give false.
		final boolean bUse = GetString(abData).equalsIgnoreCase("TRUE");
		// The storage switch runs off the calling thread, so this method returns at once and the
		// outcome arrives later through FileCB.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileCB(m_MainActivity.m_FS.SetUseExtSDCard(bUse));
			}
		}).start();
	}

	public boolean IsUsingExtSDCard()
	{
		return m_MainActivity.m_FS.IsUsingExtSDCard();
	}

	public boolean SetBackLight(byte[] abData)
	{
		boolean bIsOn = GetString(abData).equalsIgnoreCase("TRUE");
		return RMFrameworkActivity.m_Util.SetBackLight(bIsOn);
	}

	public void ShowStatusBar(byte[] abData)
	{
		boolean bIsOn = GetString(abData).equalsIgnoreCase("TRUE");
		m_MainActivity.ShowStatusBar(bIsOn);
	}

	public void SetRenderingArea(byte[] abData)
	{
		String sParam = GetString(abData);
		// For "0|0|320|480" the rect is left 0, top 0, right 320, bottom 480. Fewer than four
		// fields or non-numeric text throw, and nothing here catches it.
		String[] asRect = sParam.split("[|]");
		Rect hRect = new Rect(Integer.parseInt(asRect[0]), Integer.parseInt(asRect[1]), Integer.parseInt(asRect[2]), Integer.parseInt(asRect[3]));
		RMFrameworkActivity.m_View.setActiveScreen(hRect);
	}

	public void Vibrate(byte[] abData)
	{
		// The text is a decimal millisecond count, e.g. "200".
		int iMiliSec = Integer.parseInt(GetString(abData));
		RMFrameworkActivity.m_Util.Vibrate(iMiliSec);
	}

	/*
	Popup Message and ETC
	 */
	public int PopMessageBox(byte[] abData)
	{
		// The first pass decodes as ASCII only to read the charset name in field 0. The whole
		// array is then decoded again with that charset, so the message and labels may be
		// non-ASCII.
		String sParam = GetString(abData);

		try {
			String[] asOption = sParam.split("[|]");
			if(asOption.length < 4) {
				JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + sParam);
				return -1;
			}
			String sCharType = asOption[0];
			// An unknown or malformed charset name throws here and ends in the catch, which
			// returns -1.
			String sNewParam = new String(abData, Charset.forName(sCharType));
			String[] asNewOption = sNewParam.split("[|]");
			if(asNewOption.length < 4) {
				JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + sParam);
				return -1;
			}

			String sMsg = asNewOption[1];
			// For "UTF-8|Hello|OK|NULL" this gives Pop("Hello", "OK", null): a NULL true label
			// becomes "Close" and a NULL false label means no second button.
			String sTrueBtn = asNewOption[2].equalsIgnoreCase("NULL") ? "Close" : asNewOption[2];
			String sFalseBtn = asNewOption[3].equalsIgnoreCase("NULL") ? null : asNewOption[3];
			// -1 is returned for bad input; any other value comes from Pop.
			return RMFrameworkActivity.m_Popup.Pop(sMsg, sTrueBtn, sFalseBtn);
		} catch (Exception e) {
			e.printStackTrace();
			JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + sParam);
			return -1;
		}
	}

	public void ShareText(byte[] abData)
	{
		// Uses the same two-pass decoding as PopMessageBox, with the layout charset|message|title.
		String sParam = GetString(abData);

		try {
			String[] asOption = sParam.split("[|]");
			if(asOption.length < 3) {
				JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + sParam);
				// AssertionError is an Error, not an Exception, so the catch below does not stop
				// it and it reaches the caller.
				throw new AssertionError();
			}
			String sCharType = asOption[0];
			String sNewParam = new String(abData, Charset.forName(sCharType));
			String[] asNewOption = sNewParam.split("[|]");
			if(asNewOption.length < 3) {
				JNITrace(RMDBG_ERROR, "[ERR] ShareText: Wrong Parameter " + sParam);
				throw new AssertionError();
			}

			String sMsg = asNewOption[1];
			String sTitle = asNewOption[2];

			// Field order is message then title, while ShareText takes the title first.
			RMFrameworkActivity.m_Util.ShareText(sTitle, sMsg);
		} catch (Exception e) {
			e.printStackTrace();
			JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + sParam);
		}
	}

	public void OpenBrowser(byte[] abData)
	{
		// Decodes the whole array as EUC-KR directly and skips GetString's leading-zero check.
		String sParam = new String(abData, Charset.forName("EUC-KR"));
		Uri url = Uri.parse(sParam);
		RMFrameworkActivity.m_Util.OpenBrowser(url);
	}
	
	public void OpenWebView(final byte[] abData)
	{
		String sParam = GetString(abData);
		String[] asOption = sParam.split("[|]");
		// Exactly 17 fields are required; any other count returns silently. A '|' inside the URL
		// changes the count and the view is not opened.
		if(asOption.length != 17) return;

		// Layout: fields 0-3 are the rect, 4-7 the first RGBA, 8 the URL, 9-11 flags, 12-15 the
		// second RGBA and 16 the back-key flag. Parsing runs on the calling thread, so a
		// NumberFormatException happens before anything is posted.
		final Rect rWnd = new Rect(Integer.parseInt(asOption[0]), Integer.parseInt(asOption[1]), Integer.parseInt(asOption[2]), Integer.parseInt(asOption[3]));
		final int iR = Integer.parseInt(asOption[4]);
		final int iG = Integer.parseInt(asOption[5]);
		final int iB = Integer.parseInt(asOption[6]);
		final int iA = Integer.parseInt(asOption[7]);
		final String sURL = asOption[8];
		// A flag is true for any nonzero number, e.g. "2".
		final boolean bIsNoScroll = Integer.parseInt(asOption[9]) != 0;
		final boolean bIsNoNavigator = Integer.parseInt(asOption[10]) != 0;
		final boolean bIsNoBackButton = Integer.parseInt(asOption[11]) != 0;
		final int iR2 = Integer.parseInt(asOption[12]);
		final int iG2 = Integer.parseInt(asOption[13]);
		final int iB2 = Integer.parseInt(asOption[14]);
		final int iA2 = Integer.parseInt(asOption[15]);
		final boolean bCloseByBackKey = Integer.parseInt(asOption[16]) != 0;

		m_MainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Color.argb takes alpha first, so the RGBA fields are reordered here.
				m_MainActivity.m_WebView.Open(sURL,
						rWnd,
						Color.argb(iA, iR, iG, iB),
						bIsNoScroll,
						bIsNoNavigator,
						bIsNoBackButton,
						Color.argb(iA2, iR2, iG2, iB2),
						bCloseByBackKey);
			}
		});
	}
	
	public void CloseWebView() {
		// Posted to the UI thread and not awaited; the web view may still be open when this
		// returns.
		m_MainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_MainActivity.m_WebView.Close();
			}
		});
	}

	public void ReloadWebView() {
		m_MainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_MainActivity.m_WebView.Reload();
			}
		});
	}

	public void GoBackWebView() {
		m_MainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_MainActivity.m_WebView.GoBack(true);
			}
		});
	}

	/*
	EditBox Routines
	 */
	public void PopEditBox(final byte[] abData)
	{
		// Decoded as UTF-8 straight from the array, without GetString's leading-zero check.
		final String sParam = new String(abData, Charset.forName("UTF-8"));
		String[] asOption = sParam.split("[|]");
		if(asOption.length < 3) {
			JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + sParam);
			return;
		}

		final long uiMaxLen = Long.parseLong(asOption[0]);
		final long uiMaxLine = Long.parseLong(asOption[1]);
		final long uiType = Long.parseLong(asOption[2]);
		// For "100|1|0|hi" the box opens with max length 100, 1 line, type 0 and content "hi".
		// Without a fourth field the content is empty, and text after a fourth '|' is dropped.
		final String sContent = (asOption.length > 3) ? asOption[3] : "";

		// The new thread only posts the work to the UI thread, so the caller never waits for the
		// box to appear.
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_MainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_MainActivity.m_EditBox.Pop(uiMaxLen, uiMaxLine, uiType, sContent);
					}
				});
			}
		}).start();
	}

	public void ClearEditBox()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_MainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_MainActivity.m_EditBox.Clear();
					}
				});
			}
		}).start();
	}
	
	public void CloseEditBox()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_MainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_MainActivity.m_EditBox.Close(false);
					}
				});
			}
		}).start();
	}

	public boolean IsEditBoxOpened() {
		// Read on the calling thread, so a check made right after PopEditBox can run before the
		// posted Pop and see the box as closed.
		return m_MainActivity.m_EditBox.IsOpened();
	}

	public boolean IsEditBoxFull() {
		return m_MainActivity.m_EditBox.IsFull();
	}

	public float GetRotationRate(byte[] abData)
	{
		// The decimal text is used as an index into the vectors RMSensor keeps; it is passed on
		// without a range check.
		int iIndex = Integer.parseInt(GetString(abData));
		return RMFrameworkActivity.m_Sensor.GetRotationRate(iIndex);
	}

	public float GetGravity(byte[] abData)
	{
		int iIndex = Integer.parseInt(GetString(abData));
		return RMFrameworkActivity.m_Sensor.GetGravity(iIndex);
	}

	public float GetAcceleration(byte[] abData)
	{
		int iIndex = Integer.parseInt(GetString(abData));
		return RMFrameworkActivity.m_Sensor.GetAcceleration(iIndex);
	}

	public float GetGyroscope(byte[] abData)
	{
		int iIndex = Integer.parseInt(GetString(abData));
		return RMFrameworkActivity.m_Sensor.GetGyroscope(iIndex);
	}

	public boolean SetSensorOn(byte[] abData)
	{
		// Unlike the other flag parsers this is case-sensitive, so "true" turns the sensors off.
		boolean bIsOn = GetString(abData).equals("TRUE");
		return RMFrameworkActivity.m_Sensor.SetSensorOn(bIsOn);
	}

	/*
	File System Routines
	 */
	public long GetTotalDiskSpace(byte[] abData) 
	{
		String sPath = GetString(abData);
		return m_MainActivity.m_FS.GetTotalDiskSpace(sPath);
	}

	public long GetFreeDiskSpace(byte[] abData)
	{
		String sPath = GetString(abData);
		return m_MainActivity.m_FS.GetFreeDiskSpace(sPath);
	}

	public long GetUsedDiskSpace(byte[] abData)
	{
		String sPath = GetString(abData);
		return m_MainActivity.m_FS.GetUsedDiskSpace(sPath);
	}

	public boolean CreateDir(byte[] abData)
	{
		String sPath = GetString(abData);
		// Uses the static RMFileSystem.makePath, not the activity's m_FS instance.
		return RMFileSystem.makePath(sPath);
	}

	public String GetAllAssetDirectories(byte[] abData)
	{
		String sTargetPath = GetString(abData);
		return m_MainActivity.m_FS.GetAllAssetDirectories(sTargetPath);
	}

	/*
	Network Routines
	 */
	public String GetIPAddress()
	{
		return RMFrameworkActivity.m_NetModule.GetIPAddress();
	}

	public int GetActiveNetType()
	{
		return RMFrameworkActivity.m_NetModule.GetActiveNetType();
	}

	public boolean CallPhone(byte[] abData)
	{
		String sPhoneNumber = GetString(abData);
		return RMFrameworkActivity.m_NetModule.CallPhone(sPhoneNumber);
	}
}

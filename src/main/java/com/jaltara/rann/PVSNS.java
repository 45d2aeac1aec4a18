/*
 * Holds result codes and native callbacks for login, logout, share and invite operations.
 * Initialize only stores the context in a static field shared by every instance, so the most
 * recent call wins, and Finalize does nothing. SUCCESS and the cancel and fail constants are the
 * result codes defined here, and the static native methods pass results back to native code.
 */
package com.jaltara.rann;

import android.content.Context;

public class PVSNS {

	public static final String LOGTAG = "[PVAccount_Java]";

	/**
	 * Static and set only by Initialize, so it stays null until the first Initialize call.
	 */
	public static Context m_Context = null;

	public static final int SUCCESS							= 1;
	public static final int SNS_INVITE_CANCEL				= 8002;
	public static final int SNS_INVITE_FAIL					= 8003;
	public static final int LOGIN_SNS_CANCEL				= 2022;
	public static final int LOGIN_SNS_FAIL					= 2023;
	public static final int SNS_SHARE_CANCEL				= 8005;
	public static final int SNS_SHARE_FAIL					= 8006;
	public static final int LOGOUT_SNS_FAIL					= 2024;

	public boolean Initialize(Context context)
	{
		PVSNS.m_Context = context;
		return true;
	}

	public void Finalize()
	{
	}

	public static native void onShareResult(int nSNSType, int nResult, String sPostId, String sMsg);
	public static native void onInviteResult(int nSNSType, int nResult, String sError, String sToken, String sInfo);
	public static native void onLoginResult(int nResult, int nCallbackID, String sId, String sName, String sEmail, String sToken, String sImagePath, String sInfo);
	public static native void onLogoutResult(int nResult, int nCallbackID);
}

package com.jaltara.rann;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

class RMNetwork {

	private static RMFrameworkActivity m_Activity;
	private static ConnectivityManager m_ConnectivityMgr;

	RMNetwork(RMFrameworkActivity activity)
	{
		m_Activity = activity;
		m_ConnectivityMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMNetwork has been created.");
	}

	String GetIPAddress()
	{
		try
		{
			for (NetworkInterface hInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress hAddress : Collections.list(hInterface.getInetAddresses()))
				{
					if (!hAddress.isLoopbackAddress() && hAddress instanceof Inet4Address) return hAddress.getHostAddress();
				}
			}
		}
		catch (Exception e)
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[FWK] [ERR] GetIPAddress: " + e);
		}
		return "";
	}

	int GetActiveNetType()
	{
		if (m_ConnectivityMgr == null) return -1;

		NetworkInfo hInfo = m_ConnectivityMgr.getActiveNetworkInfo();
		if (hInfo == null || !hInfo.isConnected()) return -1;
		return hInfo.getType();
	}

	boolean CallPhone(String sPhoneNumber)
	{
		Intent hIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sPhoneNumber));
		try
		{
			m_Activity.startActivity(hIntent);
		}
		catch (ActivityNotFoundException e)
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[FWK] [ERR] CallPhone: " + e);
			return false;
		}
		return true;
	}
}

/*
 * Static helpers that decode byte arrays with a named charset or UTF-8, plus a connection-type
 * enum and a native configuration callback.
 */
package com.jaltara.rann;

import java.nio.charset.Charset;

public class RMUtil
{
	public static final String ConvertByteToString(byte[] abData, String sEncodeType)
	{
		return new String(abData, Charset.forName(sEncodeType));
	}

	public static final String ConvertByteToUTF8String(byte[] abData)
	{
		return new String(abData, Charset.forName("UTF-8"));
	}
	
	public enum CONNECTION_TYPE
	{
		TEST,
		QA,
		SERVICE	
	};
	
	public static native void onGetConfig(String sSPlist);
}

/*
 * Runnable that writes the current URL of the given RMWebView's WebView to the native trace log.
 */
package com.jaltara.rann;

class RMWebViewUrlLogger implements Runnable 
{		
	final RMWebView rmWebView;		
	RMWebViewUrlLogger(RMWebView hWebView) { rmWebView = hWebView;}	

	public void run() 
	{			
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [WEB] URL: " + rmWebView.m_WebView.getUrl());
	}
}

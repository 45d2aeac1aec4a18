/*
 * Consumes one in-app purchase through the Play billing service and reports success or failure to
 * a FinishPurchaseListener. FinishPurchase either binds the service first, parking the transaction
 * in m_sTransactionInfo until onServiceConnected starts the worker, or starts the worker at once
 * when a connection already exists. The worker splits the "data|signature" string, checks both
 * halves against the purchases the service currently lists, reads the purchase token from the JSON
 * data and calls consumePurchase. Finalize unbinds and clears the activity and listener, so call
 * it only after the listener has fired.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PVPurchaseFinisherGP implements ServiceConnection
{
	public interface FinishPurchaseListener
	{
		public void onFinishComplete(PVPurchaseFinisherGP purchaser, boolean bSuccess);
	}
	
	private Activity                m_Activity      = null;
	private IInAppBillingService    m_MarketService = null;
	private FinishPurchaseListener  m_Listener      = null;
	/**
	 * Holds a transaction only while a bind is pending; FinishPurchase resets it on each call so
	 * an existing connection never replays an older one.
	 */
	private String                  m_sTransactionInfo = null;
	
	/**
	 * Undoes the bindService registration; m_MarketService is left as is, and dropping the
	 * listener makes a worker that finishes later skip its callback.
	 */
	public void Finalize()
	{
		m_Activity.unbindService(this);
		m_Activity      = null;
		m_Listener      = null;
		m_sTransactionInfo = null;
	}
	
	public void FinishPurchase(final String sTransactionInfo, Activity activity, FinishPurchaseListener listener)
	{
		m_Activity      = activity;
		m_Listener      = listener;
		m_sTransactionInfo = null;
		
		// Binding is asynchronous and its result arrives through onServiceConnected, so the
		// transaction is stored here rather than processed.
		if (m_MarketService == null)
		{
			// Remember the transaction until the billing service is connected
			m_sTransactionInfo = sTransactionInfo;
			Intent sIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			sIntent.setPackage("com.android.vending");
			// If the bind cannot even start, failure is reported synchronously on the caller's
			// thread.
			if (!m_Activity.bindService(sIntent, this, Context.BIND_AUTO_CREATE))
			{
				m_Listener.onFinishComplete(this, false);
			}
		}
		else
		{
			// Already connected: consume on a new thread, because the billing calls block while
			// waiting on the service.
			SpawnThread(sTransactionInfo).start();
		}
	}
	
	private Thread SpawnThread(final String sTransactionInfo)
	{
		return new Thread(new Runnable()
		{
			public void run()
			{
				boolean bError = false;
				try
				{
					// Expects the "purchaseData|signature" form that PVPurchaseGP builds; a string
					// with no '|' yields one token, so the second nextToken throws and the outer
					// catch reports failure.
					StringTokenizer sStrTokenizer = new StringTokenizer(sTransactionInfo, "|");
					String sPurchaseInfo = sStrTokenizer.nextToken();
					String sSignature = sStrTokenizer.nextToken();
					String sPackageName = m_Activity.getPackageName();
					int iConsuemedResult = -1;

					// API version 3, owned in-app items; with a null continuation token only the
					// first page of results is examined.
					Bundle packageNamesBundle = m_MarketService.getPurchases(3, sPackageName, "inapp", null);
					int iGetPurchasseResponseCode = packageNamesBundle.getInt("RESPONSE_CODE");
					if (iGetPurchasseResponseCode == 0)
					{
						Log.d("[PVPURCHASE_JV]", "[CompletionPurchase] Must handling consume");

						ArrayList<String> purchaseDataList = packageNamesBundle
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

						ArrayList<String> signatureList = packageNamesBundle
							.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

						int iIndex = purchaseDataList.indexOf(sPurchaseInfo);
						int iSignatureIndex = signatureList.indexOf(sSignature);
						// The purchase counts as owned only when its data and signature sit at the
						// same index of the two parallel lists, e.g. data at 2 and signature at 2
						// passes, data at 2 with the signature absent (-1) fails.
						if (iIndex == -1 || iIndex != iSignatureIndex)
						{
							bError = true;
						}
						else
						{
							String sPurchaseToken = "";
							try
							{
								JSONObject sJsonObject = new JSONObject(sPurchaseInfo);
								sPurchaseToken = sJsonObject.getString("purchaseToken");
							}
							catch (JSONException e)
							{
								Log.d("[PVPURCHASE_JV]", "[CompletionPurchase] " + e.getMessage());
								e.printStackTrace();
							}

							// Response 0 means consumed; any other code is reported to the
							// listener as failure.
							iConsuemedResult = m_MarketService.consumePurchase(3, sPackageName, sPurchaseToken);
							Log.d("[PVPURCHASE_JV]", "[CompletionPurchase] consume result : " + iConsuemedResult);
							if (iConsuemedResult != 0)
							{
								bError = true;
							}
						}
					}
					else
					{
						bError = true;
					}
				}
				catch (Exception e)
				{
					Log.d("[PVPURCHASE_JV]", "[CompletionPurchase] " + e.getMessage());
					e.printStackTrace();
					bError = true;
				}

				// Finalize may have cleared the listener while this thread ran; when it is
				// present, the callback runs on this worker thread, not the UI thread.
				if (m_Listener != null)
				{
					m_Listener.onFinishComplete(PVPurchaseFinisherGP.this, !bError);
				}
			}
		});
	}
	
	@Override
	public void onServiceConnected(ComponentName sComponentName, IBinder sIbinder)
	{
		// Connections from other packages are ignored, so only the vending billing service is
		// adopted.
		if (sComponentName.getPackageName().equals("com.android.vending") == false)
		{
			Log.d("[PVPURCHASE_JV]", "[onServiceConnected] service's connection signal received - PackageName : " + sComponentName.getPackageName());
			return;
		}
		m_MarketService = IInAppBillingService.Stub.asInterface(sIbinder);
		// A transaction stored by FinishPurchase before binding is processed now that the service
		// exists.
		if (m_sTransactionInfo != null)
		{
			SpawnThread(m_sTransactionInfo).start();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName sComponentName)
	{
		if (sComponentName.getPackageName().equals("com.android.vending") == false)
		{
			return;
		}
		// With the service cleared, the next FinishPurchase binds again before consuming.
		m_MarketService = null;
	}
}

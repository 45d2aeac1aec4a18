/*
 * Implements the PVPurchase contract on the Play in-app billing service, API version 3. Initialize
 * binds the service; when onServiceConnected adopts it, the listener gets onInitCompletion, and
 * before that Purchase, CheckNotCompletedPurchases and GetProductInfo each end in failure reports.
 * Purchase reports an owned, unconsumed item through onPurchaseCompletion, or else launches the
 * buy flow, whose result intent GenerateTransactionInfo turns into the "data|signature" string
 * that PVPurchaseFinisherGP consumes. Results and failures reach the PVPurchaseListener, with
 * market response codes translated by GetPVErrorCode.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVPurchaseGP extends PVPurchase implements ServiceConnection
{

	private IInAppBillingService m_MarketService = null;
	/**
	 * Codes still waiting for a detail query; this is the caller's own list, so GetProductInfo's
	 * worker empties the caller's list as it drains it.
	 */
	private ArrayList<String> m_aProductCode;

	@Override
	public boolean Initialize(Activity activity, PVPurchaseListener listener)
	{
		if (!super.Initialize(activity, listener))
		{
			return false;
		}
		// Initialization succeeds as soon as the bind starts; readiness is signalled later through
		// onInitCompletion.
		return BindMarket();
	}

	/**
	 * Hands the listener the product codes of owned, unconsumed purchases together with their
	 * "data|signature" strings; a nonzero response code or any exception ends in
	 * onNotCompletedPurchases(false, null, null).
	 */
	@Override
	public void CheckNotCompletedPurchases()
	{
		String sPackageName = null;
		ArrayList<String> productCodeList = null;
		ArrayList<String> saTransactionInfo = null;
		try
		{
			sPackageName = m_Activity.getPackageName();
			Bundle packageNamesBundle = m_MarketService.getPurchases(3, sPackageName, "inapp", null);
			int iResponseCode = packageNamesBundle.getInt("RESPONSE_CODE");
			if (iResponseCode == 0)
			{
				Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNonConsumedPurchases] there are not-consumed purchases.");

				productCodeList = packageNamesBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = packageNamesBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = packageNamesBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (!productCodeList.isEmpty())
				{
					// Left null when nothing is owned, so the listener then receives an empty code
					// list with a null transaction list.
					saTransactionInfo = new ArrayList<String>();
				}

				// The three lists are parallel, so index i of each describes the same purchase,
				// e.g. code 0 pairs data 0 and signature 0 into "data0|signature0".
				for (int i = 0; i < productCodeList.size(); ++i)
				{
					String productCode = productCodeList.get(i);
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					saTransactionInfo.add(purchaseData + "|" + signature);
					Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNotConsumedPurchases] " + (i+1) + ". productCode:" + productCode);
				}

				m_Listener.onNotCompletedPurchases(true, productCodeList, saTransactionInfo);
				return;
			}
		}
		catch (RemoteException e)
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNotConsumedPurchases] " + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNotConsumedPurchases] " + e.getMessage());
			e.printStackTrace();
		}

		m_Listener.onNotCompletedPurchases(false, null, null);
	}

	@Override
	public void Finalize()
	{
		UnBindMarket();
		super.Finalize();
	}

	/**
	 * An owned, unconsumed copy of productCode is not bought again: its stored transaction is
	 * reported with result 1 so verification and consumption can proceed. Otherwise the buy intent
	 * starts and its outcome returns to the activity's onActivityResult under requestCode.
	 */
	@Override
	public void Purchase(int requestCode, String productCode)
	{
		if (m_MarketService == null)
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase] Invalid market service");
			m_Listener.onError(3021);
			return;
		}

		try
		{
			String sPackageName = m_Activity.getPackageName();
			Log.d("[PVPURCHASE_JV]", "package name : " + sPackageName + ", product code : " + productCode);

			boolean bPurchased = false;
			Bundle packageNamesBundle = m_MarketService.getPurchases(3, sPackageName, "inapp", null);
			int iResponseCode = packageNamesBundle.getInt("RESPONSE_CODE");
			if (iResponseCode == 0)
			{
				Log.d("[PVPURCHASE_JV]", "[Purchase] Must handling consume");

				ArrayList<String> productCodeList = packageNamesBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = packageNamesBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = packageNamesBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				int iIndex = productCodeList.indexOf(productCode);
				Log.d("[PVPURCHASE_JV]", "iIndex:" + iIndex);
				if (iIndex != -1)
				{
					String purchaseData = purchaseDataList.get(iIndex);
					String signature = signatureList.get(iIndex);
					String transactionInfo = purchaseData + "|" + signature;

					bPurchased = true;
					Log.d("[PVPURCHASE_JV]", "not consumed purchase detected, toss and progress receipt verification.");
					m_Listener.onPurchaseCompletion(1, transactionInfo);
				}
			}
			
			if (bPurchased == false)
			{
				// The last argument is the developer payload string attached to the purchase.
				Bundle bundle = m_MarketService.getBuyIntent(3, sPackageName, productCode, "inapp", "this_string_has_no_meaning");
				PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null)
				{
					Log.d("[PVPURCHASE_JV]", "[Purchase] purchase success");
					// The three zeros are the flag mask, flag values and extra flags, so the
					// intent is sent without changes.
					m_Activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
							Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				}
				else
				{
					Log.d("[PVPURCHASE_JV]", "[Purchase] pendingIntent null");
					m_Listener.onError(3021);
				}
			}
		}
		catch (IntentSender.SendIntentException e)
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase] " + e.getMessage());
			e.printStackTrace();
			m_Listener.onError(3021);
		}
		catch (RemoteException e)
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase] " + e.getMessage());
			e.printStackTrace();
			m_Listener.onError(3021);
		}
	}

	/**
	 * Builds the same "data|signature" form used for owned purchases from the buy flow's result
	 * extras; PVPurchaseFinisherGP later splits it on '|'.
	 */
	@Override
	public String GenerateTransactionInfo(final Intent sData)
	{
		return sData.getStringExtra("INAPP_PURCHASE_DATA") + "|" + sData.getStringExtra("INAPP_DATA_SIGNATURE");
	}

	private boolean BindMarket()
	{
		Intent sIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		sIntent.setPackage("com.android.vending");
		return m_Activity.bindService(sIntent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Pairs with the bind done in Initialize; Finalize calls it before the superclass cleanup.
	 */
	private void UnBindMarket()
	{
		m_Activity.unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName sComponentName, IBinder sIbinder)
	{
		if (sComponentName.getPackageName().equals("com.android.vending") == false)
		{
			Log.d("[PVPURCHASE_JV]", "[onServiceConnected] service's connection signal received - PackageName : " + sComponentName.getPackageName());
			return;
		}
		// Once the vending package's binder is adopted, the listener learns that the service is
		// ready.
		m_MarketService = IInAppBillingService.Stub.asInterface(sIbinder);
		m_Listener.onInitCompletion();
	}

	@Override
	public void onServiceDisconnected(ComponentName sComponentName)
	{
		if (sComponentName.getPackageName().equals("com.android.vending") == false)
		{
			return;
		}
		// After a disconnect, Purchase reports an error until a new connection arrives.
		m_MarketService = null;
	}

	/**
	 * Queries details on a worker thread and delivers every returned detail object in one
	 * JSONArray, or a single onError and no array if any batch fails or throws.
	 */
	@Override
	public void GetProductInfo(ArrayList<String> aProductCode)
	{
		m_aProductCode = aProductCode;

		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					JSONArray jsonDetails = new JSONArray();
					while (m_aProductCode.size() > 0)
					{
						// Query the product details in batches of at most 19 codes
						final int iCount = 19;
						// Example: 45 codes go out as batches of 19, 19 and 7; removeAll drops the
						// sent codes from the front, and also any later duplicates of them.
						ArrayList<String> newList = new ArrayList(m_aProductCode.subList(
								0,
								Math.min(iCount,
										m_aProductCode.size())));
						m_aProductCode.removeAll(newList);

						Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", newList);
						Bundle skuDetails = m_MarketService.getSkuDetails(3,
								m_Activity.getPackageName(),
								"inapp", querySkus);

						int response = skuDetails.getInt("RESPONSE_CODE");
						// Market code 0 maps to 1, the only value treated as success here.
						int ePVResultCode = GetPVErrorCode(response);
						if (ePVResultCode == 1)
						{
							for (String thisResponse : skuDetails.getStringArrayList("DETAILS_LIST"))
							{
								JSONObject object = new JSONObject(thisResponse);
								jsonDetails.put(object);
							}
						}
						else
						{
							Log.d("[PVPURCHASE_JV]", "[PVPurchaseGP] GetProductInfo response code error:" + response);
							m_Listener.onError(ePVResultCode);
							return;
						}
					}

					m_Listener.onGetProductInfo(jsonDetails);
				}
				catch(Exception e)
				{
					Log.d("[PVPURCHASE_JV]", "[PVPurchaseGP] GetProductInfo exception:" + e);
					// Any exception, such as a failed JSON parse or a missing service, becomes
					// error 3007.
					m_Listener.onError(3007);
				}
			}
		}).start();
	}

	/**
	 * Translates a billing response code into this program's result code; codes not listed,
	 * negative ones included, fall through to 0.
	 */
	@Override
	public int GetPVErrorCode(int iMarketCode)
	{
		switch (iMarketCode)
		{
			case 1: return 3010;
			case 2: return 7;
			case 3: return 3009;
			case 4: return 3011;
			case 5: return 3020;
			case 6: return 3021;
			case 7: return 3001;
			case 8: return 3019;
			case 0: return 1;
		}
		return 0;
	}
}

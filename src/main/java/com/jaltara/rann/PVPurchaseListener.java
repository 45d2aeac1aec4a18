/*
 * Callbacks through which the purchase classes report results; PVPurchaseGP may call
 * onGetProductInfo and onError from a worker thread rather than the UI thread.
 */
package com.jaltara.rann;

import java.util.ArrayList;

import org.json.JSONArray;

public interface PVPurchaseListener
{
	public void onInitCompletion();
	public void onNotCompletedPurchases(boolean bSuccess, ArrayList<String> productCodeList, ArrayList<String> saTransactionInfo);
	public void onPurchaseCompletion(int ePurchaseResultCode, String transactionInfo);
	public void onGetProductInfo(JSONArray jsonDetails);
	public void onError(int error);
}

/*
 * Hosts a single purchase. The launching intent supplies a market number and a product code, and
 * onCreate builds the matching PVPurchase with this activity as its listener. When the back end
 * reports init completion, the purchase starts with a fixed request code. The outcome arrives
 * through onActivityResult or the listener callbacks, goes to PVPurchase.onPurchaseResult with the
 * product code, and the activity finishes.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

public class PVPurchaseActivity  extends Activity implements PVPurchaseListener {
    private static final int BILLING_REQUEST_ID = 10138;
    private PVPurchase m_Purchase;
    private String m_sProductCode;

    public PVPurchaseActivity(){
        m_Purchase = null;
        m_sProductCode = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final int iMarketType = intent.getIntExtra("market_type", PVPurchase.PV_MARKET_INVALID);
        m_sProductCode = intent.getStringExtra("product_code");
        // An unknown market or a failed Initialize reports PV_UNKNOWN with the product code and
        // closes the activity at once.
        if(InitializePurchase(iMarketType) == false){
            PVPurchase.onPurchaseResult(PVPurchase.PV_UNKNOWN, m_sProductCode, null);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Finalize drops the back end's references to this activity and listener before teardown.
        if(m_Purchase != null) m_Purchase.Finalize();
        super.onDestroy();
        Log.d(PVPurchase.LOGTAG, "Destroy VSPuchase");
    }

    private boolean InitializePurchase(int _iMarketType){
        m_Purchase = PVPurchase.CreatePurchase(_iMarketType);
        if(m_Purchase == null) return false;
        return m_Purchase.Initialize(this, this);
    }

    private void PurchaseItem(String _sItemName){
        m_Purchase.Purchase(BILLING_REQUEST_ID, _sItemName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(PVPurchase.LOGTAG, "Activty Result");
        if(requestCode == BILLING_REQUEST_ID){
            Log.d(PVPurchase.LOGTAG, "Billing Result");
            // On success, transaction info is built from the result intent, or left empty when no
            // intent came back. Any other result code, cancellation included, goes through
            // GetPVErrorCode.
            if(resultCode == RESULT_OK){
                // Success
                String sTransInfo = "";
                if(data != null){
                    sTransInfo = m_Purchase.GenerateTransactionInfo(data);
                }

                PVPurchase.onPurchaseResult(PVPurchase.PV_OK, m_sProductCode, sTransInfo);
            } else{
                // Failed : Cancel 포함
                int iResponseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 0;
                PVPurchase.onPurchaseResult(m_Purchase.GetPVErrorCode(iResponseCode), m_sProductCode, null);
            }

            finish();
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onInitCompletion() {
        PurchaseItem(m_sProductCode);
    }

    @Override
    public void onGetProductInfo(JSONArray _JsonArray) {
    }

    @Override
    public void onNotCompletedPurchases(boolean bHadToConsume, ArrayList<String> _arrayValidReceiptList, ArrayList<String> _arrayInvalidReceiptList) {

        // Nothing is reported unless consumption was needed and both lists exist. Entries are
        // paired by index: the first list's item is passed as the reference and the second's as
        // the data. For example, sizes 3 and 2 report indices 0 and 1 only.
        if((bHadToConsume == false) || (_arrayValidReceiptList == null) || _arrayInvalidReceiptList == null){

            return;
        }

        for (int i = 0; i < _arrayValidReceiptList.size(); i++) {
            if(i < _arrayInvalidReceiptList.size()){
                    PVPurchase.onPurchaseResult(PVPurchase.PV_OK, _arrayValidReceiptList.get(i), _arrayInvalidReceiptList.get(i));
                }

        }
    }

    @Override
    public void onPurchaseCompletion(int iState, String sReceipt) {
        // The back end's own state code is passed through unchanged, followed by finish, so each
        // activity reports one completion.
        PVPurchase.onPurchaseResult(iState, m_sProductCode, sReceipt);
        finish();
    }

    @Override
    public void onError(int iErrCode) {
        PVPurchase.onPurchaseResult(iErrCode, m_sProductCode, null);
        finish();
    }
}

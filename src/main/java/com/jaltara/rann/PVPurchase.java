/*
 * Defines the shared contract for store purchase back ends. It holds result codes, market numbers,
 * JNI entry points that deliver results to native code, and abstract operations each store
 * implementation supplies. CreatePurchase picks the implementation from a market number.
 * Initialize stores the activity and listener that implementations report through, and Finalize
 * drops them.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PVPurchase {

    /**
     * General result codes, passed as the first argument of the native callbacks.
     */
    public static final int PV_UNKNOWN = 0;
    public static final int PV_OK = 1;
    public static final int PV_INVALID_PARAM = 2;
    public static final int PV_INVALID_SESSION = 3;
    public static final int PV_INVALID_ENC_INFO = 4;
    public static final int PV_INVALID_RESPONSE = 5;
    public static final int PV_TIMEOUT = 6;
    public static final int PV_NETWORK_IS_NOT_STABLE = 7;


    /**
     * Market numbers accepted by CreatePurchase. Each one equals the ordinal of the same-named
     * MARKET_TYPE value; for example, PV_MARKET_CMGE is 8, which is CMGE.ordinal().
     */
    public static final int PV_MARKET_INVALID = 0;
    public static final int PV_MARKET_GOOGLEPLAY = 1;
    public static final int PV_MARKET_APPSTORE = 2;
    public static final int PV_MARKET_WINDOW = 3;
    public static final int PV_MARKET_SK = 4;
    public static final int PV_MARKET_NAVER = 5;
    public static final int PV_MARKET_XSOLLA = 6;
    public static final int PV_MARKET_PAYMENTWALL = 7;
    public static final int PV_MARKET_CMGE = 8;


    /**
     * Purchase-specific codes in the range 3001 to 3021, not declared in numeric order. For
     * example, PV_PURCHASE_CANCEL is 3010 and is declared second.
     */
    public static final int PV_PURCHASE_ALREADY_PURCHASED = 3001;
    public static final int PV_PURCHASE_CANCEL = 3010;
    public static final int PV_PURCHASE_INVALID_ENVIRONMENT = 3009;



    public static final int PV_PURCHASE_INVALID_IAP_REFERENCE = 3002;
    public static final int PV_PURCHASE_INVALID_RECEIPT_PARAM = 3003;
    public static final int PV_PURCHASE_INVALID_RECEIPT_FORMAT = 3004;
    public static final int PV_PURCHASE_INVALID_RECEIPT = 3005;
    public static final int PV_PURCHASE_INVALID_SECRET_CODE = 3006;
    public static final int PV_PURCHASE_UNAVAILABLE_MARKET_SERVER = 3007;
    public static final int PV_PURCHASE_EXPIRED_SUBSCRIPTION = 3008;
    public static final int PV_PURCHASE_INVALID_UPDATE_INVEN_URI = 3013;
    public static final int PV_PURCHASE_INVALID_REF_ITEM = 3011;
    public static final int PV_PURCHASE_UPDATE_INVEN_FAIL = 3014;
    public static final int PV_PURCHASE_NOT_ENOUGH_IAP = 3012;

    public static final int PV_PURCHASE_INVALID_CLIENT = 3015;
    public static final int PV_PURCHASE_INVALID_PAYMENT = 3016;
    public static final int PV_PURCHASE_PAYMENT_NOT_ALLOWED = 3017;

    public static final int PV_PURCHASE_TIMEOUT = 3018;
    public static final int PV_PURCHASE_CONSUME_ITEM_FAIL = 3019;
    public static final int PV_PURCHASE_DEVELOPER_ERROR = 3020;
    public static final int PV_PURCHASE_FATAL_ERROR = 3021;


    protected PVPurchaseListener m_Listener;
    protected Activity m_Activity;
    public final static String LOGTAG = "[PVPURCHASE_JV]";

    protected PVPurchase(){

    }

    public enum MARKET_TYPE{
        INVALID,
        GOOGLEPLAY,
        APPSTORE,
        WINDOW,
        SK,
        NAVER,
        XSOLLA,
        PAYMENTWALL,
        CMGE,
    }



    /**
     * These are native methods implemented through JNI. Java code in this package calls them to
     * hand results over, as PVCmge.Purchase does with PV_PURCHASE_CANCEL.
     */
    public static native void onInitResult(int _result);
    public static native void onGetProductInfoResult(int _result, String _data);
    public static native void onPurchaseResult(int _result, String _iap_ref, String _data);
    public static native void onValidateProductResult(int _result, String _iap_ref, boolean isValid);

    /**
     * Only PV_MARKET_GOOGLEPLAY yields an object. Every other number, including the other defined
     * markets, returns null, which PVPurchaseActivity treats as an initialization failure.
     */
    public static PVPurchase CreatePurchase(int _iMarketType){
        if(_iMarketType == PV_MARKET_GOOGLEPLAY)
            return new PVPurchaseGP();

        return null;
    }

    /**
     * The base version always returns true, so an override that calls through to it inherits that
     * result.
     */
    public boolean Initialize(Activity _Activity, PVPurchaseListener _Listener){
        m_Activity = _Activity;
        m_Listener = _Listener;

        return true;
    }

    public void Finalize(){
        m_Activity = null;
        m_Listener = null;
    }

    /**
     * Maps a store-specific response code to a PV code. PVPurchaseActivity passes the
     * RESPONSE_CODE extra here, or 0 when no result intent came back.
     */
    public abstract int GetPVErrorCode(int _iErrCode);
    public abstract void Purchase(int _iRequestID, String _sItemID);
    public abstract void GetProductInfo(ArrayList<String> _ArrayList);
    public abstract String GenerateTransactionInfo(Intent _Data);
    public abstract void CheckNotCompletedPurchases();
}

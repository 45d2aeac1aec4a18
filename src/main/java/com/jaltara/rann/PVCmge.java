/*
 * Provides one lazily created shared instance that answers platform calls with fixed outcomes.
 * Login and logout report failure codes to PVSNS.onLoginResult with all text fields empty. A
 * purchase request reports cancellation to PVPurchase.onPurchaseResult. The lifecycle hooks, Exit
 * and SummitExtra do nothing.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import org.json.JSONObject;

public class PVCmge {

    public void Login(int iCallbackID) {
        // Reports the result at once on the calling thread. It echoes iCallbackID so the receiver
        // can match the answer to its request.
        PVSNS.onLoginResult(PVSNS.LOGIN_SNS_FAIL, iCallbackID, "", "", "", "", "", "");
    }

    public void Logout(int iCallbackID){
        PVSNS.onLoginResult(PVSNS.LOGOUT_SNS_FAIL, iCallbackID, "", "", "", "", "", "");
    }

    public void Exit(){

    }

    public void Purchase(String _sData){
        // Parsing only checks that the data is JSON. If parsing throws, the result call is
        // skipped, so malformed data produces a log line and no purchase result.
        try {
            // 형식 검사용 파싱
            new JSONObject(_sData);
            // The unparsed string is passed on unchanged as the item reference, with null data.
            PVPurchase.onPurchaseResult(PVPurchase.PV_PURCHASE_CANCEL, _sData, null);
        }
        catch(Exception e)
        {
            Log.e("error", e.getMessage());

        }

    }


    public void SummitExtra(String _sName)
    {

    }

    static PVCmge s_Inst = null;

    public static PVCmge GetInstance() {
        if(s_Inst == null) {
            s_Inst = new PVCmge();
        }

        return s_Inst;
    }

    public void OnCreate(Activity _Activity){ // 액티비티 Oncreate
    }

    public void OnConfigurationChanged(Configuration _Configuration)  // 액티비티 OnConfigurationChanged
    {
    }

    public void OnDestroy() {  //액티비티 onDestroy 에서 호출

    }

    public void OnStop() {  //액티비온 onstop 에서 호출
    }

    public void OnStart() {  // 액티비티 onstart 에서 호출

    }

    public void OnPause() {
    }

    public void OnResume() {

    }

    public void OnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void OnRestart(){

    }

    public void OnNewIntent(Intent intent){  // onnewintent  콜백 오면  전달

    }

    public void OnBackPressed(){  //onbackpressed

    }


    public void OnActivityResult(int requestCode, int resultCode, Intent data) {  // 액티비티 에서 onActivityResult 콜백에서 호출

    }
}

/*
 * Wraps Google sign-in through a GoogleApiClient held by one shared instance. Init must run first
 * to build the client with email and ID-token options. GooglePlaySignIn then launches the sign-in
 * screen. The hosting activity forwards its results to onActivityResult, which sends RC_SIGN_IN to
 * handleSignInResult and RC_RESOLVE_ERROR back to Connect. Outcomes go to PVSNS tagged with the
 * callback ID stored by the latest sign-in or sign-out call. Connection failures are resolved
 * through a system dialog, one at a time, guarded by m_bResolvingConnectionFailure.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class PVGooglePlay implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "RANN";

    /**
     * onActivityResult tells the two flows apart by these request codes, so they must differ from
     * any other request code the hosting activity uses.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_RESOLVE_ERROR = 9002;

    private GoogleApiClient m_GoogleApiClient = null;
    /**
     * Stays true while a resolution dialog is showing, so a second failure callback cannot start
     * another dialog. It is cleared when the RC_RESOLVE_ERROR result arrives or when the failure
     * has no resolution.
     */
    private boolean m_bResolvingConnectionFailure = false;

    private String m_sID = "";
    private String m_sName = "";
    private String m_sEmail = "";
    private String m_sAccessToken = "";
    private String m_sExtra = "";

    static PVGooglePlay m_Self = null;

    public static PVGooglePlay GetInstance(){
        if(m_Self == null){
            m_Self = new PVGooglePlay();
        }

        return m_Self;
    }

    private Activity m_MainActivity = null;
    /**
     * Only one callback ID is kept, so a sign-in result is reported under whichever ID was stored
     * last.
     */
    private int m_iCallbackID = 0;

    /**
     * Until this runs the client is null, so Connect and CallSignOut simply return. The key goes
     * to requestIdToken as the server client ID the ID token is issued for.
     */
    public void Init(Activity activity, String key){
        m_MainActivity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(key).build();

        m_GoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    public void Connect()
    {
        // Returns early while a connection is live or in progress, so repeated calls do not
        // restart it. SIGN_IN_MODE_OPTIONAL lets the client connect without a signed-in account.
        if(m_GoogleApiClient == null || m_GoogleApiClient.isConnected() || m_GoogleApiClient.isConnecting())
            return;

        m_GoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    public void Disconnet()
    {
        if(m_GoogleApiClient == null || m_GoogleApiClient.isConnected() == false)
            return;

        m_GoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        if(m_bResolvingConnectionFailure)
            return;

        m_bResolvingConnectionFailure = true;

        // With a resolution, the dialog's answer arrives later as RC_RESOLVE_ERROR. If the intent
        // cannot be sent, a plain reconnect is tried and the flag stays set.
        if(connectionResult.hasResolution()){
            try{
                connectionResult.startResolutionForResult(m_MainActivity, RC_RESOLVE_ERROR);
            }catch (IntentSender.SendIntentException e){
                m_GoogleApiClient.connect();
            }

        }else{
            // Without a resolution, the flag is cleared so a later failure can be handled. Access
            // is revoked if connected, and LOGIN_SNS_CANCEL is reported with whatever account
            // fields are cached.
            m_bResolvingConnectionFailure = false;
            CallSignOut();
            PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "google play connect fail");
        }
    }

    public void GooglePlaySignIn(int iCallbackID)
    {
        m_iCallbackID = iCallbackID;
        // The result returns through the activity's onActivityResult with RC_SIGN_IN, and must be
        // forwarded to onActivityResult here to be reported.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(m_GoogleApiClient);
        m_MainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void GooglePlaySignOut(int iCallbackID)
    {
        // The cached fields are cleared before revoking. SUCCESS is reported even when CallSignOut
        // returns early because the client is not connected.
        m_sID = "";
        m_sName = "";
        m_sEmail = "";
        m_sAccessToken = "";
        m_sExtra = "";

        m_iCallbackID = iCallbackID;

        CallSignOut();
        PVSNS.onLogoutResult(PVSNS.SUCCESS, iCallbackID);
    }

    private void CallSignOut()
    {
        if(m_GoogleApiClient == null || m_GoogleApiClient.isConnected() == false)
            return;

        // Revokes access rather than only signing out. The revoke status is ignored, and
        // disconnect runs right after without waiting for it.
        Auth.GoogleSignInApi.revokeAccess(m_GoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
        m_GoogleApiClient.disconnect();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:"+result.isSuccess());
        if(result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // The ID field is filled with the email address, and the access token is always empty.
            // The photo URL replaces m_sExtra only when present; otherwise the previous value is
            // sent.
            m_sID = acct.getEmail();
            m_sEmail = acct.getEmail();
            m_sName = acct.getDisplayName();
            m_sAccessToken = "";

            Uri photoUrl = acct.getPhotoUrl();

            if(photoUrl != null)
                m_sExtra = photoUrl.toString();

            PVSNS.onLoginResult(PVSNS.SUCCESS, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, m_sExtra, "");

        }
        else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
            // Cancel and fail pass the cached fields: values from an earlier successful sign-in,
            // or empty strings after sign-out.
            PVSNS.onLoginResult(PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
        }
       else{
            PVSNS.onLoginResult(PVSNS.LOGIN_SNS_FAIL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PVGooglePlay.RC_SIGN_IN: {
                onResult(requestCode, resultCode, data);
                break;
            }
            case PVGooglePlay.RC_RESOLVE_ERROR:{
                // The flag is cleared whatever the dialog returned. Only RESULT_OK reconnects, so
                // a dismissed dialog ends the attempt without any PVSNS report.
                m_bResolvingConnectionFailure = false;
                if(resultCode == Activity.RESULT_OK){
                    Connect();
                }
                break;
            }
        }
    }


}

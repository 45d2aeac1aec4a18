package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GooglePlayTest extends RunningApp {

    private PVGooglePlay signIn() {
        PVGooglePlay play = PVGooglePlay.GetInstance();
        play.Init(app, "1234-abcd.apps.googleusercontent.com");
        play.GooglePlaySignIn(7);
        ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(PVGooglePlay.RC_SIGN_IN, screen.requestCode);
        return play;
    }

    /** The sign-in screen's answer, as it hands it back to the activity. */
    private void answer(Status status, GoogleSignInAccount account) {
        Intent data = new Intent().putExtra("googleSignInStatus", status);
        if (account != null) data.putExtra("googleSignInAccount", account);
        app.onActivityResult(PVGooglePlay.RC_SIGN_IN, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    @Test
    public void theSignInScreensResultReachesTheEngine() {
        signIn();
        answer(Status.RESULT_SUCCESS, GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")));
        assertTrue(engine().contains("onLoginResult(1, 7, player@example.com, null, player@example.com, , , )\n"));
    }

    @Test
    public void aCancelledOrFailedSignInAndTheSignOut() {
        signIn();
        answer(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
        assertTrue(engine().contains("onLoginResult(2022, 7, "));
        signIn();
        answer(new Status(CommonStatusCodes.INTERNAL_ERROR), null);
        assertTrue(engine().contains("onLoginResult(2023, 7, "));
        PVGooglePlay.GetInstance().GooglePlaySignOut(8);
        assertTrue(engine().endsWith("onLogoutResult(1, 8)\n"));
    }

    @Test
    public void eachFailedConnectionIsReportedOrResolved() throws Exception {
        PVGooglePlay play = PVGooglePlay.GetInstance();
        play.Init(app, "1234-abcd.apps.googleusercontent.com");
        play.Connect();
        awaitEngine("google play connect fail)\n");
        assertTrue(engine().contains("onLoginResult(2022, "));
        int iLength = engine().length();
        play.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        assertTrue(engine().substring(iLength).contains("google play connect fail"));

        ConnectionResult signIn = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        play.onConnectionFailed(signIn);
        ShadowActivity.IntentSenderRequest resolution = shadowOf(app).getLastIntentSenderRequest();
        assertEquals(PVGooglePlay.RC_RESOLVE_ERROR, resolution.requestCode);
        app.onActivityResult(PVGooglePlay.RC_RESOLVE_ERROR, Activity.RESULT_CANCELED, null);
        play.onConnectionFailed(signIn);
        assertNotSame(resolution, shadowOf(app).getLastIntentSenderRequest());
        play.Disconnet();
    }
}

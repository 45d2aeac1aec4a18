package com.jaltara.prd_sr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltara.rann.PVGooglePlay;
import com.jaltara.rann.RMFrameworkActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends RMFrameworkActivity {
    static {
        System.loadLibrary("native_core");
    }

    void CheckPermission(String[] permissions) {
        List<String> unacceptedRequest = new ArrayList<>();
        for (String perm: permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_DENIED) {
                unacceptedRequest.add(perm);
            }
        }

        if (unacceptedRequest.isEmpty()) {
            Log.i("RANN", "granted that all permissions");
        } else {
            String[] permissionRequest = unacceptedRequest.toArray(new String[0]);
            Log.i("RANN", String.format("requested : %s", Arrays.toString(permissionRequest)));
            ActivityCompat.requestPermissions(this, permissionRequest, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int index = 0; index < grantResults.length; ++index) {
                String perm = permissions[index];
                int result = grantResults[index];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.i("RANN", String.format("fail that accepted request : %s", perm));
                    AlertDialog.Builder setting_dialog = new AlertDialog.Builder(this);
                    setting_dialog.setTitle("权限申请");
                    setting_dialog.setMessage("请在系统设置中开启存储等权限，以正常运行游戏" );
                    setting_dialog.setCancelable(false);
                    setting_dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_JNI.TerminateApp();
                        }
                    });
                    setting_dialog.show();
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linkJNI(new SRJNIMethod(this));
    }

    @Override
    public void onDestroy() {
        ((SRJNIMethod) m_JNI).OnKillAll();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SRJNIMethod) m_JNI).OnResume();
    }

    @Override
    public void onPause() {
        ((SRJNIMethod) m_JNI).OnPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PVGooglePlay.GetInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

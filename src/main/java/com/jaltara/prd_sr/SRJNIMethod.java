package com.jaltara.prd_sr;

import com.jaltara.rann.PVCmge;
import com.jaltara.rann.RMJNIMethod;

public class SRJNIMethod extends RMJNIMethod {

    public SRJNIMethod(MainActivity activity) {
        super(activity);
    }

    public void OnResume() {
        PVCmge.GetInstance().OnResume();
    }

    public void OnPause() {
        PVCmge.GetInstance().OnPause();
    }

    public void OnKillAll() {
        PVCmge.GetInstance().OnDestroy();
    }
}

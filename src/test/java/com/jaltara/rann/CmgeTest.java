package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;

public class CmgeTest extends RunningApp {

    @Test
    public void loginLogoutAndPurchaseAnswerThroughTheResultNatives() {
        PVCmge.GetInstance().Login(5);
        assertTrue(engine().endsWith("onLoginResult(2023, 5, , , , , , )\n"));
        PVCmge.GetInstance().Logout(6);
        assertTrue(engine().endsWith("onLoginResult(2024, 6, , , , , , )\n"));
        PVCmge.GetInstance().Purchase("{\"product\":\"gem_100\"}");
        assertTrue(engine().endsWith("onPurchaseResult(3010, {\"product\":\"gem_100\"}, null)\n"));

        int iLength = engine().length();
        PVCmge.GetInstance().Purchase("gem_100");
        assertEquals(iLength, engine().length());
    }
}

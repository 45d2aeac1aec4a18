package com.jaltara.prd_sr;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class MainActivityTest extends RunningApp {

    @Test
    public void startInitializesTheEngineAndRunsTheMainLoop() {
        assertTrue(app.m_bIsInitialized);
        assertTrue(new File(app.getFilesDir(), "local").isDirectory());
        assertTrue(engine().contains("InitApp(com.jaltara.prd_sr.MainActivity)"));
        assertTrue(engine().contains("StartApp()"));
        assertTrue(engine().contains("ResumeApp()"));
        assertTrue(app.m_bIsRunning);
        assertTrue(((Thread) app.m_MainLoop).isAlive());
    }
}

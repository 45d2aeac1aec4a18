package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltara.prd_sr.RunningApp;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ConversionsTest extends RunningApp {

    @Test
    public void bytesTurnIntoStringsInTheirCharset() {
        byte[] abKorean = "안녕하세요".getBytes(Charset.forName("EUC-KR"));
        byte[] abChinese = "权限申请".getBytes(StandardCharsets.UTF_8);
        assertEquals("안녕하세요", RMUtil.ConvertByteToString(abKorean, "EUC-KR"));
        assertEquals("权限申请", RMUtil.ConvertByteToUTF8String(abChinese));
        assertEquals("안녕하세요", RMFrameworkActivity.m_Util.ConvertByteToString(abKorean, "EUC-KR"));
        assertEquals("权限申请", RMFrameworkActivity.m_Util.ConvertByteToUTF8String(abChinese));
        assertEquals("", app.m_JNI.GetString(new byte[] {0}));
        assertTrue(new PVSNS().Initialize(app));
        assertEquals(app, PVSNS.m_Context);
    }
}

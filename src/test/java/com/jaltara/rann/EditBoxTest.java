package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;

public class EditBoxTest extends RunningApp {

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && (type != TextView.class || !(view instanceof EditText))) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Pops the edit box as the engine does, from its own thread, and answers its text field. */
    private EditText pop(String sParam) throws Exception {
        app.m_JNI.PopEditBox(sParam.getBytes("UTF-8"));
        runMainUntil(() -> app.m_JNI.IsEditBoxOpened());
        return find(app.getWindow().getDecorView(), EditText.class);
    }

    @Test
    public void popShowsTheTextAndTheKeyboardAndSendClearsIt() throws Exception {
        EditText edit = pop("10|1|1|hi");
        assertTrue(app.m_JNI.IsEditBoxOpened());
        assertEquals("hi", edit.getText().toString());
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        surface().onSurfaceChanged(null, 1080, 1200);
        assertFalse(engine().contains("(1080x1200)"));

        edit.setText("0123456789abc");
        assertEquals("0123456789", edit.getText().toString());
        assertTrue(app.m_JNI.IsEditBoxFull());

        ((View) edit.getParent()).performClick();
        assertFalse(engine().contains("NativeCBSend("));
        find(app.getWindow().getDecorView(), TextView.class).performClick();
        assertTrue(engine().contains("NativeCBSend(0123456789)\n"));
        assertEquals("", edit.getText().toString());
        assertFalse(app.m_JNI.IsEditBoxFull());

        edit.setText("done");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(engine().contains("NativeCBSend(done)\n"));
        assertEquals("", edit.getText().toString());

        edit.setText("gone");
        app.m_JNI.ClearEditBox();
        runMainUntil(() -> edit.length() == 0);
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void closeKeepsTheTextAndBackForcesTheClose() throws Exception {
        ViewGroup content = app.findViewById(android.R.id.content);
        int iViews = content.getChildCount();
        pop("10|1|1|").setText("keep");
        app.m_JNI.CloseEditBox();
        runMainUntil(() -> !app.m_JNI.IsEditBoxOpened());
        assertFalse(app.m_JNI.IsEditBoxOpened());
        assertEquals(iViews, content.getChildCount());
        assertFalse(engine().contains("NativeCBForcedClose()"));

        EditText edit = pop("10|1|1|");
        assertEquals("keep", edit.getText().toString());
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(app.m_JNI.IsEditBoxOpened());
        assertTrue(engine().contains("NativeCBForcedClose()\n"));
    }

    @Test
    public void passwordAndNumberTypesAndTheLineLimit() throws Exception {
        EditText edit = pop("8|1|4|");
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, edit.getInputType());
        app.m_EditBox.Close(false);
        shadowOf(Looper.getMainLooper()).idle();
        edit = pop("8|2|0|");
        assertEquals(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        app.m_EditBox.Close(false);
        shadowOf(Looper.getMainLooper()).idle();
        edit = pop("20|2|1|");
        edit.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        edit.layout(0, 0, 500, edit.getMeasuredHeight());
        edit.setText("1\n2\n3\n4");
        assertEquals("1\n2", edit.getText().toString());
    }
}

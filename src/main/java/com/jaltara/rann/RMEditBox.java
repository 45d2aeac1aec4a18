/*
 * Shows a text-entry bar for native code at the bottom of the activity: Pop builds a fresh edit
 * field beside a send button, applies the length, line and input-type limits it is given, adds
 * both views over the activity's content and asks for the soft keyboard. Text goes to native code
 * through NativeCBSend when the send button is tapped or Done is pressed on a single-line field,
 * and the field is then cleared. Close, also reached from the Back key, tears the views down on
 * the UI thread, hides the keyboard and keeps the typed text in m_sContent so that a later Pop
 * with empty content restores it.
 */
package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Listens to clicks from both the send button and the bar layout; onClick acts only on the send
 * button.
 */
public class RMEditBox implements View.OnClickListener
{
	private RMFrameworkActivity		m_MainActivity;
	private TextView				m_SendBtn;

	/**
	 * m_bIsOpened drops at once in Close, but m_bIsClosed turns true only when the posted teardown
	 * has run, so for a moment both are false.
	 */
	private boolean					m_bIsOpened		= false;
	private boolean					m_bIsClosed		= true;
	private int						m_iMaxLen		= 0;
	/**
	 * Text kept from the last Close; Pop restores it when given empty content, and Clear empties
	 * it.
	 */
	private String					m_sContent		= "";

	private CustomEditText			m_EditBox		= null;
	private LinearLayout			m_EditBoxLayout	= null;
	private RelativeLayout			m_ContainerLayout	= null;

	/**
	 * The context must be an RMFrameworkActivity or the cast throws. The button is measured here
	 * so that MakeLayout can read its width.
	 */
	public RMEditBox(Context pContext)
	{
		m_MainActivity = (RMFrameworkActivity)pContext;

		m_SendBtn = new TextView(m_MainActivity);
		m_SendBtn.setText("✔︎");
		m_SendBtn.setTextColor(0xff333333);
		m_SendBtn.setBackgroundColor(0xffeeeeee);
		m_SendBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		m_SendBtn.setClickable(true);
		m_SendBtn.setOnClickListener(this);
		m_SendBtn.setId(RMUtilities.generateViewId());
		m_SendBtn.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMEditBox has been created.");
	}

	@Override
	public void onClick(View v)
	{
		// Taps on m_EditBoxLayout also land here and are ignored.
		if (v != m_SendBtn)
		{
			return;
		}

		// Clear runs after the send, so m_sContent is emptied as well and a later Pop starts blank
		// unless content is passed in.
		NativeCBSend(m_EditBox.getText().toString());
		Clear();
	}

	public class CustomEditText extends EditText
	{
		public CustomEditText(Context pContext)
		{
			super(pContext);
		}

		public CustomEditText(Context pContext, AttributeSet aSet)
		{
			super(pContext, aSet);
		}

		public CustomEditText(Context pContext, AttributeSet aSet, int iDefStyleAttr)
		{
			super(pContext, aSet, iDefStyleAttr);
		}

		@SuppressLint("NewApi")
		public CustomEditText(Context pContext, AttributeSet aSet, int iDefStyleAttr, int iDefStyleRes)
		{
			super(pContext, aSet, iDefStyleAttr, iDefStyleRes);
		}

		@Override
		protected void onSelectionChanged(int iSelStart, int iSelEnd)
		{
			super.onSelectionChanged(iSelStart, iSelEnd);
		}

		/**
		 * While the bar is open, a change in the field's size lifts the main view by the bar
		 * height less the screen's bottom gap; for a 120 px bar and a 40 px gap, translationY
		 * becomes -80.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			if (m_bIsOpened && m_EditBoxLayout != null)
			{
				m_EditBoxLayout.requestLayout();
				int iBottomGap = RMFrameworkActivity.m_View.getScreenBottomGap();
				// Shift the main view up so the edit bar stays visible above the keyboard
				m_MainActivity.runOnUiThread(new Runnable() {
					public void run()
					{
						RMFrameworkActivity.m_View.setTranslationY(-m_EditBoxLayout.getHeight() + iBottomGap);
					}
				});
			}

			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
			// Only the key-up of Back closes the bar; returning true consumes the event before the
			// IME sees it, and Close(true) reports the forced close to native code.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
				Close(true);

				return true;
			}

			return super.onKeyPreIme(keyCode, event);
		}
	}

	/**
	 * A new field is built on every Pop; the earlier instance is simply replaced.
	 */
	private void CreateEditBox(final long uiMaxLine)
	{
		m_EditBox = null;
		m_EditBox = new CustomEditText(m_MainActivity);
		m_EditBox.setBackgroundColor(0xffeeeeee);
		m_EditBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		m_EditBox.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		m_EditBox.setId(RMUtilities.generateViewId());
		m_EditBox.setFocusable(true);
		m_EditBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The send button turns orange only while there is text to send.
				if (m_EditBox.getText().length() > 0)
				{
					m_SendBtn.setTextColor(0xffffa000);
				}
				else
				{
					m_SendBtn.setTextColor(0xff333333);
				}

				// Drop the last character once the text spills over the line limit
				if (m_EditBox.getLineCount() > m_EditBox.getMaxLines())
				{
					s.delete(s.length() - 1, s.length());
				}
			}
		});

		// A limit of 1 gives a single-line field with a Done action that sends; any other value
		// allows that many lines and no editor action.
		if (uiMaxLine == 1)
		{
			m_EditBox.setSingleLine(true);
			m_EditBox.setMaxLines(1);

			m_EditBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			m_EditBox.setSingleLine(false);
			m_EditBox.setMaxLines((int)uiMaxLine);

			m_EditBox.setImeOptions(EditorInfo.IME_ACTION_NONE);
		}
		m_EditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				switch (actionId)
				{
					case EditorInfo.IME_ACTION_DONE:
						// Done sends only from a single-line field, but it is consumed either way;
						// every other action returns false and keeps the default handling.
						if (m_EditBox.getMaxLines() == 1)
						{
							String sMessage = m_EditBox.getText().toString();
							NativeCBSend(sMessage);
							Clear();
						}
						return true;

					case EditorInfo.IME_ACTION_NONE:
					case EditorInfo.IME_ACTION_GO:
					case EditorInfo.IME_ACTION_NEXT:
					case EditorInfo.IME_ACTION_SEARCH:
					case EditorInfo.IME_ACTION_SEND:
						break;

					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Returns false without doing anything if the bar is already open. The steps run in this
	 * order: build the field, set the length filter, post the input type, lay out, open, then fill
	 * in the text.
	 */
	protected boolean Pop(long uiMaxLen, final long uiMaxLine, final long uiType, String sContent)
	{
		if (m_MainActivity == null || IsOpened())
		{
			return false;
		}

		m_iMaxLen = (int)uiMaxLen;
		CreateEditBox(uiMaxLine);

		InputFilter[] filterArray = new InputFilter[1];
		// Filters also apply to setText, so content longer than uiMaxLen is cut down to that
		// length.
		filterArray[0] = new InputFilter.LengthFilter((int)uiMaxLen);
		m_EditBox.setFilters(filterArray);

		// The input type is set in a later main-thread message, so when Pop runs on that thread it
		// is applied after the rest of Pop has finished.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run()
			{
				int iInputOption = (uiMaxLine == 1) ? 0 : InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				// uiType is cast to char, keeping only its low 16 bits (65536 becomes 0, a number
				// field). 0 gives numbers, 1 text, 3 email and 4 a masked password; any other
				// value gives text. Email and password drop the multi-line flag.
				switch ((char)uiType)
				{
					case 0:
						m_EditBox.setInputType(iInputOption | InputType.TYPE_CLASS_NUMBER);
						break;

					case 1:
						m_EditBox.setInputType(iInputOption | InputType.TYPE_CLASS_TEXT);
						break;

					case 3:
						m_EditBox.setInputType(
								InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
						break;

					case 4:
						m_EditBox.setInputType(
								InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
						m_EditBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
						break;

					default:
						m_EditBox.setInputType(iInputOption | InputType.TYPE_CLASS_TEXT);
						break;
				}
			}
		});

		MakeLayout();

		Open();
		// The cursor is then placed after the last character.
		if (sContent.length() > 0)
		{
			m_EditBox.setText(sContent);
		}
		else
		{
			m_EditBox.setText(m_sContent);
		}
		m_EditBox.setSelection(m_EditBox.getText().length());

		return true;
	}

	private void MakeLayout()
	{
		// The gap is a quarter of the field's measured height. For a 1080 px screen, an 80 px
		// field and a 60 px button, the gap is 20 and the field width is 1080 − 60 − 60 = 960,
		// with margins of 20 on each side.
		int gap = m_EditBox.getMeasuredHeight() / 4;
		int iWidth = m_MainActivity.m_JNI.GetScreenWidth();
		int iSendBtnWidth = m_SendBtn.getMeasuredWidth();

		m_ContainerLayout = new RelativeLayout(m_MainActivity);
		m_ContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_ContainerLayout.setBackgroundColor(0x00ff0000);

		m_EditBoxLayout = new LinearLayout(m_MainActivity);
		m_EditBoxLayout.setBackgroundColor(0xffeeeeee);
		m_EditBoxLayout.setId(RMUtilities.generateViewId());
		m_EditBoxLayout.setClickable(true);
		m_EditBoxLayout.setOnClickListener(this);
		m_EditBoxLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams editBoxParams =
				new LinearLayout.LayoutParams(iWidth - gap * 3 - iSendBtnWidth, LayoutParams.WRAP_CONTENT);
		editBoxParams.setMargins(gap, 0, gap, 0);
		m_EditBoxLayout.addView(m_EditBox, editBoxParams);

		RelativeLayout.LayoutParams entryBtnParams = new RelativeLayout.LayoutParams(iSendBtnWidth, LayoutParams.MATCH_PARENT);
		// The check mark sits at the bottom with a gap of padding, so it stays level with the last
		// line as the field grows.
		m_SendBtn.setGravity(Gravity.BOTTOM);
		m_SendBtn.setPadding(0, 0, 0, gap);
		m_EditBoxLayout.addView(m_SendBtn, entryBtnParams);

		RelativeLayout.LayoutParams editLayoutParams =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_EditBoxLayout.setLayoutParams(editLayoutParams);

		m_ContainerLayout.addView(m_EditBoxLayout);
		// The container is laid over the existing content; closeControl later removes it from its
		// parent.
		m_MainActivity.addContentView(m_ContainerLayout,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The open flags are set only if the input method service is found; otherwise Pop still
	 * returns true while IsOpened stays false.
	 */
	protected void Open()
	{
		if (m_MainActivity == null || m_bIsOpened)
		{
			return;
		}

		m_EditBox.requestFocus();

		m_MainActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		InputMethodManager imeManager = (InputMethodManager)m_MainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imeManager != null)
		{
			imeManager.showSoftInput(m_EditBox, InputMethodManager.SHOW_IMPLICIT);

			m_bIsOpened = true;
			m_bIsClosed = false;
		}
	}

	private void closeControl()
	{
		// All teardown runs on the UI thread. It also undoes the translation set in onSizeChanged
		// and ends by setting m_bIsClosed.
		m_MainActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				m_EditBox.clearFocus();
				RMFrameworkActivity.m_View.setTranslationY(0);

				if (m_ContainerLayout != null)
				{
					m_ContainerLayout.removeAllViewsInLayout();
					m_ContainerLayout.setVisibility(View.GONE);
					((ViewGroup)m_ContainerLayout.getParent()).removeView(m_ContainerLayout);
					m_ContainerLayout = null;
				}

				if (m_EditBoxLayout != null)
				{
					m_EditBoxLayout.removeAllViewsInLayout();
					m_EditBoxLayout.setVisibility(View.GONE);
					m_EditBoxLayout = null;
				}

				m_MainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				InputMethodManager imeManager =
						(InputMethodManager)m_MainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imeManager != null)
				{
					imeManager.hideSoftInputFromWindow(RMFrameworkActivity.m_View.getWindowToken(), 0);
				}

				m_bIsClosed = true;
			}
		});
	}

	/**
	 * Does nothing unless the bar is open. The text is read from m_EditBox, which still holds it
	 * after its views are removed, and is saved for the next Pop; only a forced close notifies
	 * native code.
	 */
	protected void Close(boolean bForced)
	{
		if (m_MainActivity == null || m_EditBox == null)
		{
			return;
		}

		if (m_bIsOpened)
		{
			m_bIsOpened = false;
			closeControl();

			m_sContent = m_EditBox.getText().toString();
			if (bForced)
			{
				NativeCBForcedClose();
			}
		}
	}

	protected void Clear()
	{
		if (m_MainActivity == null || m_EditBox == null)
		{
			return;
		}

		m_EditBox.setText("");
		m_sContent = "";
	}

	boolean IsOpened()
	{
		if (m_MainActivity == null)
		{
			return false;
		}

		return m_bIsOpened;
	}

	boolean IsClosed()
	{
		if (m_MainActivity == null)
		{
			return true;
		}

		return m_bIsClosed;
	}

	/**
	 * Reports true once the text reaches the limit given to Pop; for example, 10 characters
	 * against a limit of 10 gives true.
	 */
	boolean IsFull()
	{
		if (m_MainActivity == null || !IsOpened())
		{
			return false;
		}

		return (m_EditBox.getText().length() >= m_iMaxLen);
	}

	/**
	 * Both callbacks are implemented in the native library.
	 */
	public native void NativeCBSend(String sMessage);

	public native void NativeCBForcedClose();
}

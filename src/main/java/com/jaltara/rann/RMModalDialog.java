/*
 * Shows an alert on the UI thread and blocks the calling thread until the user answers. The answer
 * is 1 for the positive button, 0 for the negative button or Back, and -1 on failure. Pop stores
 * the text in static fields, EnterLoop posts this Runnable and waits on a semaphore, and the click
 * handlers dismiss the dialog and release that semaphore. Because this state is static, all
 * instances share a single dialog.
 */
package com.jaltara.rann;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.concurrent.Semaphore;

class RMModalDialog implements Runnable, DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

	private static RMFrameworkActivity m_Activity;
	private static AlertDialog m_MessageBox;
	private static AlertDialog.Builder m_MsgBoxHandler;
	private static int m_iResult = -1;

	private static String m_sContent;
	private static String m_sTrueBtn;
	private static String m_sFalseBtn;

	private Semaphore m_Lock;

	RMModalDialog(RMFrameworkActivity hActivity)
	{
		m_Activity = hActivity;
		// The semaphore starts with zero permits, so acquire blocks until a handler releases it.
		m_Lock = new Semaphore(0, true);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			m_MsgBoxHandler = new AlertDialog.Builder(m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			m_MsgBoxHandler = new AlertDialog.Builder(m_Activity);
		}
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMModalDialog has been created.");
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// With no false button, any click counts as yes.
		if (which == DialogInterface.BUTTON_POSITIVE || m_sFalseBtn == null)
		{
			onClickYES();
		}
		else
		{
			onClickNo();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Back answers no only on key-up; setCancelable(false) keeps Back from closing the dialog
		// by itself.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				onClickNo();
				return true;
			}
		}

		return false;
	}

	@Override
	public void run()
	{
		m_MsgBoxHandler.setMessage(m_sContent);
		m_MsgBoxHandler.setPositiveButton(m_sTrueBtn, this);

		if(m_sFalseBtn != null)
		{
			m_MsgBoxHandler.setNegativeButton(m_sFalseBtn, this);
		}
		else
		{
			// The builder is reused, so a negative button left by an earlier Pop must be cleared.
			m_MsgBoxHandler.setNegativeButton(null, null);
		}

		m_MsgBoxHandler.setOnKeyListener(this);
		m_MsgBoxHandler.setCancelable(false);
		m_MessageBox = m_MsgBoxHandler.show();
	}

	public int Pop(String sContent, String sTrueBtn, String sFalseBtn)
	{
		// Returns -1 before showing anything if the activity is not initialized.
		if(!m_Activity.m_bIsInitialized) return -1;

		m_iResult = -1;
		m_sContent = sContent;
		m_sTrueBtn = sTrueBtn;
		m_sFalseBtn = sFalseBtn;
		EnterLoop();
		return m_iResult;
	}

	public void forceClose()
	{
		if(!IsOpened()) return;
		m_MessageBox.dismiss();
		m_Lock.release();
		m_iResult = -1;
	}

	public boolean IsOpened()
	{
		if(m_MessageBox != null)
		{
			return m_MessageBox.isShowing();
		}
		return false;
	}

	private void EnterLoop()
	{
		// Clears permits left by an earlier release so this acquire waits for the current dialog.
		m_Lock.drainPermits();
		m_Activity.runOnUiThread(this);

		// Block the calling thread until a button is pressed, unless called on the UI thread
		if (!Looper.getMainLooper().equals(Looper.myLooper()))
		{
			try
			{
				m_Lock.acquire();
			}
			catch (InterruptedException e)
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[FWK] [ERR] PopMessageBox exception occurred " + e);
				forceClose();
				Thread.currentThread().interrupt();
			}

		}
		else
		{
			// On the UI thread, Pop returns the reset -1 at once while the dialog stays open.
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Non-block Popup spawned. Please check your process.");
		}
	}

	private void onClickYES()
	{
		// The open check stops a second event from releasing the semaphore or overwriting the
		// result after dismissal.
		if(!IsOpened()) return;
		m_iResult = 1;
		m_MessageBox.dismiss();
		m_Lock.release();
	}

	private void onClickNo()
	{
		if(!IsOpened()) return;
		m_iResult = 0;
		m_MessageBox.dismiss();
		m_Lock.release();
	}
}

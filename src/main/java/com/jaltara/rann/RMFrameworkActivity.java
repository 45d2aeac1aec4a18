/*
 * Hosts a native app inside an Android activity. onCreate builds the GL view and helper modules,
 * and the GL surface's first size change calls Init, which prepares the file system, waits for a
 * device ID and starts the native app through RMJNIMethod. onResume starts a background MainThread
 * that keeps calling RefreshApp while the app is initialized and running, and onPause stops it and
 * pauses the native side. Touch and key input reach native code only while m_bIsInitialized and
 * m_bIsRunning are both true. Status and navigation bar heights are tracked here and pushed to
 * native code, and RMSystemPopup shows a blocking yes/no dialog.
 */
package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.nio.charset.Charset;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RMFrameworkActivity extends Activity{

  /**
   * Static, so each onCreate replaces them and they can be reached without an activity instance.
   */
  public static RMGLSurfaceView m_View;
  public static RMModalDialog m_Popup;
  public static RMUtilities m_Util;
  public static RMSensor m_Sensor;
  public static RMNetwork m_NetModule;


  public RMJNIMethod m_JNI = null;
  public RMFileSystem m_FS = null;
  public RMEditBox m_EditBox = null;
  public RMWebView m_WebView = null;

  public MainThread m_MainLoop=null;

  /**
   * Set only at the end of a successful Init and cleared by Terminate; together with m_bIsRunning
   * it gates input forwarding and the refresh loop.
   */
  public boolean m_bIsInitialized = false;
  public boolean m_bIsRunning = false;

  /**
   * Serializes Init so only the first caller does the setup; later callers take the lock, see the
   * flag and return.
   */
  private Lock m_InitLocker = new ReentrantLock(false);

  /**
   * Read from the platform dimen resource in onCreate; stays 0 when the resource is missing.
   */
  private int m_iNavigationBarH = 0;
  private boolean m_bNavBarVisible = true;
  private int m_iStatusBarH = 0;
  private boolean m_bStatusBarVisible = false;
  private int m_iIsSH03K = 2;        // 0=N,1=Y,2=Uninitialized

  void RenewScreen() {
    // The bar counts as visible when the real display height minus the viewport height is at least
    // the bar height less 5 px; e.g. display 2400, viewport 2274 and bar 126 give 126 >= 121, so
    // visible, while viewport 2400 gives 0, so hidden.
    m_bNavBarVisible = getDisplaySize().y - m_View.m_iViewportH >= m_iNavigationBarH-5;
    RMJNIMethod.SetNaviBarHeight(getNaviBarHeight());
    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] SW Navigation Bar Visibility: " +
                         m_bNavBarVisible + "(" + m_iNavigationBarH + "px)");
    // Runs after the bar height is pushed, so native code relayouts with the current value.
    RMJNIMethod.RenewScreen();
  }

  /**
   * Called from the GL thread on a surface size change; every step must succeed before the flag is
   * set.
   */
  void Init() {
    m_InitLocker.lock();
    if(m_bIsInitialized==true) {
      m_InitLocker.unlock();
      return;
    }

    RenewScreen();

    if(m_FS.Init()==false) {
      RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] m_FS.Init Failure");
      throw new AssertionError();
    }

    // Polls every 100 ms with no timeout until the device ID is no longer "WAITING", blocking the
    // calling thread meanwhile.
    do {
      if(RMUtilities.GetDeviceID().equals("WAITING")) {
        try {
          Thread.sleep(100);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        break;
      }
    } while(true);

    // InitApp and then StartApp must both succeed; on either failure the main loop is stopped
    // before the assertion is thrown.
    if(RMJNIMethod.InitApp(this)==false) {
      RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FWK] m_JNI.InitApp Failure");
      stopMainLoop();
      throw new AssertionError();
    }

    if(RMJNIMethod.StartApp()==false) {
      RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] m_JNI.Init Failure");
      stopMainLoop();
      throw new AssertionError();
    }

    m_bIsInitialized = true;
    m_InitLocker.unlock();
  }

  /**
   * Clearing the flag first stops input forwarding and refresh work; finishAndRemoveTask exists
   * only from API 21.
   */
  void Terminate() {
    m_bIsInitialized = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask();
    finishAffinity();
  }

  public void linkJNI(RMJNIMethod JNI) {
    if(JNI==null) throw new AssertionError();
    m_JNI = JNI;
    m_JNI.InitJNI(this);
  }

  public int GetOSCodeNumber() {
    return Build.VERSION.SDK_INT;
  }

  /**
   * The bundle name arrives as UTF-8 bytes; the result is false only when the package manager
   * reports the name as not found.
   */
  public boolean IsAppInstalled(byte[] szBundleName) {
    PackageManager pm = getPackageManager();
    boolean app_installed;
    try {
      pm.getPackageInfo(new String(szBundleName, Charset.forName("UTF-8")), PackageManager.GET_ACTIVITIES);
      app_installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Activity onCreate ====================================");
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    int navBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    if (navBarId > 0) m_iNavigationBarH = getResources().getDimensionPixelSize(navBarId);

    m_Util = new RMUtilities(this);

    m_View = new RMGLSurfaceView(this);
    setContentView(m_View);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // The listener removes itself on its first call, so the notch check runs once and only sets
      // m_Util.m_bHasNotch when a cutout is present.
      getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
        @Override
        @SuppressLint("NewApi")
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
          DisplayCutout cutout = v.getRootWindowInsets().getDisplayCutout();
          if(cutout != null) m_Util.m_bHasNotch = true;
          getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
          return v.onApplyWindowInsets(insets);
        }
      });
    }

    // These are created after setContentView; onPause and onDestroy call into them, so they must
    // exist before either runs.
    m_Popup = new RMModalDialog(this);
    m_FS = new RMFileSystem(this);
    m_Sensor = new RMSensor(this);
    m_NetModule = new RMNetwork(this);
    m_EditBox = new RMEditBox(this);
    m_WebView = new RMWebView(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] onDestroy() is called.");
    super.onDestroy();

    // Order matters: input and dialogs are closed, native DestroyApp is queued on the GL thread,
    // and the main loop is stopped only if Init finished.
    if(m_WebView!=null && m_WebView.IsOpened()) m_WebView.Close();
    m_bIsRunning = false;
    m_Popup.forceClose();                                           // Destroy Popup
    m_EditBox.Close(true);									                        // Close EditBox
    m_View.destroy();                                               // Queue DestroyApp on the GL thread
    if(m_bIsInitialized==true) stopMainLoop();                      // Stop MainLoop Thread

    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Activity has been destroyed.");
    System.runFinalization();
    System.exit(0);
  }

  /**
   * Returns early only when a loop exists, is active and the app is running; otherwise a fresh
   * thread is started.
   */
  void startMainLoop() {
    if(m_MainLoop!=null && m_MainLoop.m_bIsActive==true && m_bIsRunning==true) return;
    m_bIsRunning = true;
    m_MainLoop = new MainThread();
    m_MainLoop.m_bIsActive = true;
    m_MainLoop.start();
    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread has been created.");
  }

  /**
   * Clears both flags, then waits in 100 ms steps until the thread sets m_bIsEnded, so the caller
   * blocks until the current RefreshApp call and sleep are over.
   */
  void stopMainLoop() {
    if(m_MainLoop==null || (m_MainLoop.m_bIsActive==false && m_bIsRunning==false)) return;
    m_bIsRunning = false;
    m_MainLoop.m_bIsActive = false;
    do {
      if(m_MainLoop.m_bIsEnded==false) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        break;
      }
    } while(true);
    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread has been destroyed.");
  }

  @Override
  protected void onPause() {
    m_EditBox.Close(true);
    m_Popup.forceClose();
    m_View.onPause();
    m_Sensor.onPause();
    // The loop is stopped before PauseApp so no RefreshApp call runs while the native side pauses.
    stopMainLoop();
    RMJNIMethod.PauseApp();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Native code is resumed before the loop starts, so the first RefreshApp sees a resumed app.
    RMJNIMethod.ResumeApp();
    startMainLoop();

    m_Sensor.onResume();

    m_View.onResume();
    m_View.requestFocus();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Closes the edit box whenever the hardware keyboard state is reported as attached or
    // detached.
    if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
            || newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
    {
      m_EditBox.Close(true);
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    if(m_bIsRunning==true && m_bIsInitialized==true) {
      final int nMask = event.getActionMasked();
      int nPointerId = event.getPointerId(event.getActionIndex());
      int nPointerIndex = event.findPointerIndex(nPointerId);
      int x = (int)event.getX(nPointerIndex);
      int y = (int)event.getY(nPointerIndex);
      // The y offset undoes the view's translation and, when the nav bar is hidden and the edit
      // box is open, adds the bar height; e.g. translationY -300 and bar 126 give 426, so a touch
      // at y 1000 is sent as 1426.
      int iTransY = (int)-m_View.getTranslationY();
      if(m_bNavBarVisible==false && m_EditBox.IsOpened()==true) iTransY += m_iNavigationBarH;

      switch(nMask) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          // Native pointer IDs are 1-based: Android pointer 0 is sent as 1.
          nPointerId++;
          RMJNIMethod.TouchesBegan(nPointerId, x, y+iTransY);
          break;
        case MotionEvent.ACTION_MOVE:
          // A MOVE event carries every active pointer, so each one is reported.
          for(nPointerIndex = 0; nPointerIndex < event.getPointerCount(); nPointerIndex++){
            nPointerId = event.getPointerId(nPointerIndex);
            // x is reused here to hold the pointer index, not a coordinate.
            x = event.findPointerIndex(nPointerId);
            RMJNIMethod.TouchesMoved(nPointerId + 1, (int)event.getX(x), (int)event.getY(x) + iTransY);
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
          nPointerId++;
          RMJNIMethod.TouchesEnded(nPointerId, x, y+iTransY);
          break;
      }
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean onKeyDown(int keyCode, final KeyEvent event) {
    // The key code is passed as a char, keeping its low 16 bits; true marks a press.
    if (m_bIsRunning==true && m_bIsInitialized==true) RMJNIMethod.EnqueKeyInput((char) keyCode, true);

    // Back never reaches the superclass, so it is delivered only to native code and the default
    // back action does not run.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return false;
    } else if (super.onKeyDown(keyCode, event)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (m_bIsRunning==true && m_bIsInitialized==true) RMJNIMethod.EnqueKeyInput((char) keyCode, false);

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return false;
    } else if (super.onKeyUp(keyCode, event)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode) {
      case RMWebView.INPUT_FILE_REQUEST_CODE_LOLLIPOP: {
        if (m_WebView.m_FilePathCallback == null) break;
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
          if (intent == null) {
            // If there is not data, then we may have taken a photo
            if (m_WebView.m_CameraPhotoPath != null) results = new Uri[]{Uri.parse(m_WebView.m_CameraPhotoPath)};
          } else {
            String dataString = intent.getDataString();
            if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
          }
        }
        m_WebView.m_FilePathCallback.onReceiveValue(results);
        m_WebView.m_FilePathCallback = null;
        break;
      }
      case RMWebView.INPUT_FILE_REQUEST_CODE_OLD: {
        if (m_WebView.m_FilePathCallbackOld == null) break;
        Uri result = null;
        // The older callback takes a single Uri, null unless the result was OK and an intent came
        // back.
        if (intent != null && resultCode == RESULT_OK) result = intent.getData();
        m_WebView.m_FilePathCallbackOld.onReceiveValue(result);
        m_WebView.m_FilePathCallbackOld = null;
        break;
      }
    }
  }

  /**
   * The height is computed and sent to native code on the calling thread, while the window flags
   * are changed on the UI thread.
   */
  protected void ShowStatusBar(final boolean show) {
    int id = getResources().getIdentifier("status_bar_height", "dimen", "android");

    // Shown only when asked and the resource exists; otherwise the height is 0 and the bar is
    // treated as hidden.
    if (show == true && id > 0) {
      m_iStatusBarH = getResources().getDimensionPixelSize(id);
      m_bStatusBarVisible = true;
    } else {
      m_iStatusBarH = 0;
      m_bStatusBarVisible = false;
    }
    RMJNIMethod.SetStatusBarHeight(m_iStatusBarH);

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (m_bStatusBarVisible == true) {
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] Status Bar Visibility: " +
                             m_bStatusBarVisible + "(" + m_iStatusBarH + "px)");
      }
    });
  }

  protected Point getDisplaySize() {
    // The model check runs once and is cached in the tri-state field.
    if(m_iIsSH03K == 2) {      // Uninitialized
      if (RMUtilities.GetModelName().equals("SH-03K")) m_iIsSH03K = 1;
      else m_iIsSH03K = 0;
    }

    Point p = new Point();
    // The real size includes the system bars, unlike the GL viewport.
    getWindowManager().getDefaultDisplay().getRealSize(p);
    // For this one model the height is replaced by a fixed value.
    if(m_iIsSH03K == 1) p.y = 3040;
    return p;
  }

  protected int getGLScreenWidth() {
    return m_View.m_iViewportW;
  }

  protected int getGLScreenHeight() {
    return m_View.m_iViewportH;
  }

  protected int getStatusBarHeight() {
    return m_bStatusBarVisible ? m_iStatusBarH : 0;
  }

  protected int getNaviBarHeight() {
    return m_bNavBarVisible ? m_iNavigationBarH : 0;
  }

  /**
   * m_iSystemPopupRes is written by the click and back-key listeners on the UI thread and polled
   * by the thread that called PopUp.
   */
  public class RMSystemPopup implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    final int TBD = 0;
    final int YES = 1;
    final int NO = 2;
    private int m_iSystemPopupRes = TBD;
    private AlertDialog.Builder m_MsgBoxHandler;

    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE)
        m_iSystemPopupRes = YES;
      else
        m_iSystemPopupRes = NO;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        m_iSystemPopupRes = NO;
        dialog.dismiss();
        return true;
      }
      return false;
    }

    protected void PopUp(
      final String sQuestion,
      final String sYes,
      final String sNo)
    {
      // Reset before showing so a previous answer is not read as this one.
      m_iSystemPopupRes = TBD;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m_MsgBoxHandler = new AlertDialog.Builder(RMFrameworkActivity.this,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
          }
          else {
            m_MsgBoxHandler = new AlertDialog.Builder(RMFrameworkActivity.this);
          }
          m_MsgBoxHandler.setMessage(sQuestion);
          // Buttons and the back key report to the activity's m_SystemPopup instance.
          m_MsgBoxHandler.setPositiveButton(sYes, m_SystemPopup);
          // A null sNo gives a single-button dialog.
          if(sNo != null) m_MsgBoxHandler.setNegativeButton(sNo, m_SystemPopup);
          m_MsgBoxHandler.setOnKeyListener(m_SystemPopup);
          // Not cancelable, so the only ways out are the buttons or the back-key handler, each of
          // which sets a result.
          m_MsgBoxHandler.setCancelable(false);
          m_MsgBoxHandler.show();
        }
      });

      // Blocks the caller, checking every 500 ms; it must not run on the UI thread, which has to
      // show the dialog and deliver the answer.
      do {
        if (NotYet()) {
          try {
            Thread.sleep(500);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          return;
        }
      } while (true);
    }

    private boolean IsYes() { return m_iSystemPopupRes == YES; }
    private boolean IsNo() { return m_iSystemPopupRes == NO; }
    private boolean NotYet() { return m_iSystemPopupRes == TBD; }
  }

  RMSystemPopup m_SystemPopup = new RMSystemPopup();

  private class MainThread extends Thread {
    boolean m_bIsActive = false;
    /**
     * Starts true so a stop request issued before run begins does not wait.
     */
    boolean m_bIsEnded = true;

    @Override
    public void run() {
      m_bIsEnded = false;
      RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread entered the loop.");
      while (m_bIsActive == true) {
        {
          boolean bTimeToSleep = true;
          if (m_bIsInitialized == true && m_bIsRunning == true) {
            // A successful refresh loops again at once; while not initialized or not running the
            // thread sleeps 100 ms per pass.
            if (RMJNIMethod.RefreshApp() == true) {
              bTimeToSleep = false;
            } else {
              RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FWK] RefreshApp has been failed.");
              // A failed refresh finishes the activity and leaves the loop, marking the thread
              // ended.
              Terminate();
              break;    // Activity will be dead very soon.
            }
          }
          if (bTimeToSleep) {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] MainThread is sleeping..." +
                    " Init:" + m_bIsInitialized + " Run:" + m_bIsRunning);
            try {
              sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }
      m_bIsEnded = true;
      RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread escaped from the loop.");
    }
  }
}

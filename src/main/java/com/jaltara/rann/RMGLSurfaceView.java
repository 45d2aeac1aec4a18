/*
 * Provides an OpenGL ES 2.0 view that is also its own renderer and keeps drawing by requesting a
 * new frame after each one. A surface size change triggers the activity's Init and screen renewal,
 * but only while no edit box or web view is open. Each frame calls native RenderApp while the
 * activity is running, and destroy queues DestroyApp on the GL thread.
 */
package com.jaltara.rann;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class RMGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
  protected int m_iActiveWidth = 0;
  protected int m_iActiveHeight = 0;
  protected int m_iViewportW = 0;
  protected int m_iViewportH = 0;

  private RMFrameworkActivity m_Activity;

  public RMGLSurfaceView(Context context) {
    super(context);
    setEGLContextClientVersion(2);
    setRenderer(this);
    setPreserveEGLContextOnPause(true);
    // Although set to render on demand, onDrawFrame and onResume request another frame, so drawing
    // runs continuously.
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    m_Activity = (RMFrameworkActivity)context;
    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMGLSurfaceView has been created.");
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] OpenGL surface has been created.");
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // An unchanged size is ignored, so repeated callbacks do not rerun Init.
    if(m_iViewportW == width && m_iViewportH == height) return;

    // Sizes reported while the keyboard or web view is open are skipped, so the viewport keeps its
    // full size; e.g. 1080x2400 stays when the edit box shrinks the surface to 1080x1500.
    if( (m_Activity.m_EditBox==null || m_Activity.m_EditBox.IsClosed()) &&
        (m_Activity.m_WebView==null || m_Activity.m_WebView.IsClosed()) )
    {
      m_iViewportW = width;
      m_iViewportH = height;
      m_Activity.Init();
      m_Activity.RenewScreen();
      RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] OpenGL surface has been changed. (" + width + "x" + height + ")");
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    requestRender();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  // Clear Scissor Box
  @Override
  public void onDrawFrame(GL10 gl) {
    GL11 gl11 = (GL11)gl;
    // If scissoring was left on, the whole buffer is cleared to transparent black, then the old
    // clear color and the scissor test are restored.
    if(gl11.glIsEnabled(GL11.GL_SCISSOR_TEST)){
      gl.glDisable(GL11.GL_SCISSOR_TEST);
      float buff[] = new float[4];
      gl11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, buff, 0);
      gl.glClearColor(0, 0, 0, 0);
      gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
      gl.glClearColor(buff[0], buff[1], buff[2], buff[3]);
      gl.glEnable(GL11.GL_SCISSOR_TEST);
    }

    if(m_Activity.m_bIsRunning==true) RMJNIMethod.RenderApp();

    requestRender();
  }

  void setActiveScreen(Rect screen) {
    m_iActiveWidth  = screen.width();
    m_iActiveHeight = screen.height();
    requestRender();
  }

  /**
   * Height hidden below the active area; e.g. viewport 2400 and active height 1500 give 900.
   */
  int getScreenBottomGap() {
    return m_iViewportH-m_iActiveHeight;
  }

  /**
   * Queued on the GL thread so native teardown runs where the GL context lives.
   */
  void destroy() {
    queueEvent(new Runnable(){
      @Override
      public void run() {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] JNI_DestroyApp is called.");
        RMJNIMethod.DestroyApp();
      }});
  }
}

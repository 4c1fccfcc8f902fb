/*
 * Renderer that GLSurfaceView calls on its GL thread: each frame is handed to the WrapJNI layer,
 * and surface creation resets the timing fields.
 */
package dalnorix;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//==============================================================================

public class OpenGLRenderer implements GLSurfaceView.Renderer
{
    static int ms_iNumTexture = 256;
    
    private long m_iSysTime_start = 0;
    private long m_iSysTime_inter = 0;
    private long m_iSysTime_jni   = 0;

    int          m_iCount   = 0;
    float        m_fRate    = 0;

    Bitmap       m_bitmap = null;
    
    OpenGLView   m_ViewOwner = null;

    public void SetOwner( OpenGLView ViewOwner )
    {
        m_ViewOwner = ViewOwner;
    }

    public void onDrawFrame(GL10 unused )
    {
        // loopMainTH and drawApp run between sleepAppLock and sleepAppUnLock, while updateAppSound
        // runs after the unlock.
        WrapJNI.sleepAppLock();
        WrapJNI.loopMainTH();

        WrapJNI.drawApp();
        WrapJNI.sleepAppUnLock();
        WrapJNI.updateAppSound();
    }

    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        // nothing
    }

    //============================================================================
    // サーフェイス生成時に呼ばれる
    //============================================================================
    public void onSurfaceCreated( GL10 unused, EGLConfig config)
    {
      // Taken with System.nanoTime, so the value counts from an arbitrary origin and is only
      // meaningful as a difference.
      m_iSysTime_start = System.nanoTime();
      m_iSysTime_inter = 0;
    }

}
//==============================================================================

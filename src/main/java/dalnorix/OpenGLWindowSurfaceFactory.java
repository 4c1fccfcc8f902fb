/*
 * Creates the window surface GLSurfaceView draws to, plus a 1x1 pbuffer with the same config that
 * OpenGLView binds the shared context to. Both surfaces are kept so that GetSurface and
 * GetDummySurface can hand them to other threads. Both are destroyed together when GLSurfaceView
 * destroys the window surface.
 */
package dalnorix;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

//==============================================================================
public class OpenGLWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory
{
  private final String TAG = "OGLSurfaceFactory";
  private int         EGL_CONTEXT_CLIENT_VERSION = 0x3098;

  private final int[] mContextAttribute =
  {
          EGL_CONTEXT_CLIENT_VERSION,
          2,
          EGL10.EGL_NONE
  };

  EGLSurface m_Surface      = null;
  EGLSurface m_DummySurface = null;

  //============================================================================
  @Override
  public EGLSurface createWindowSurface( EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow )
  {
    // Cleared first so that a failed creation returns null rather than the previous surface; an
    // IllegalArgumentException is logged and not rethrown.
    m_Surface = null;
    try
    {
      m_Surface = egl.eglCreateWindowSurface( display, config, nativeWindow, null );
      // A 1x1 size is enough because this surface only gives the shared context something to be
      // current with.
      m_DummySurface = egl.eglCreatePbufferSurface( display, config, new int[] {
        EGL10.EGL_WIDTH,  1,
        EGL10.EGL_HEIGHT, 1,
        EGL10.EGL_NONE
      });
    }
    catch( IllegalArgumentException e )
    {
      Log.e( "WindowSurface",e.toString() );
    }

    return m_Surface;
  }

  //============================================================================
  @Override
  public void destroySurface( EGL10 egl, EGLDisplay display, EGLSurface surface )
  {
    // Only the surface this factory created last is destroyed, and the pbuffer is destroyed only
    // along with it; any other surface is ignored.
    if( m_Surface == surface )
    {
      if( !egl.eglDestroySurface( display, surface ))
      {
        int error;
        error =egl.eglGetError();
        switch( error )
        {
        case EGL10.EGL_NOT_INITIALIZED:
          Log.e( TAG,"eglDestroySurface error : EGL_NOT_INITIALIZED" );
          break;
        case EGL10.EGL_BAD_DISPLAY:
          Log.e( TAG,"eglDestroySurface error : EGL_BAD_DISPLAY" );
          break;
        case EGL10.EGL_BAD_SURFACE:
          Log.e( TAG,"eglDestroySurface error : EGL_BAD_SURFACE" );
          break;

        default:
          Log.e( TAG,"eglDestroySurface error : "+error );
          break;
        }
      }
      if( m_DummySurface != null )
      {
        egl.eglDestroySurface( display, m_DummySurface );
        m_DummySurface = null;
      }
        m_Surface = null;
    }
  }

  //============================================================================
  public EGLSurface GetSurface()
  {
    return m_Surface;
  }

  //============================================================================
  public EGLSurface GetDummySurface()
  {
    return m_DummySurface;
  }

}

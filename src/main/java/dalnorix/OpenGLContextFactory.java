/*
 * Creates and tracks the EGL contexts for the GL view: one master context that GLSurfaceView
 * renders with, one shared context made alongside it, and any number of sub-contexts for other
 * threads, all sharing objects with the master. createContext must run first, because it records
 * the EGL instance, display and config that createSubContext and the bind calls reuse. Destroying
 * the master through destroyContext also tears down every sub-context and the shared context.
 */
package dalnorix;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

//==============================================================================
public class OpenGLContextFactory implements GLSurfaceView.EGLContextFactory
{
  /**
   * Attribute key placed in mContextAttribute so that each context is created for client version
   * 2.
   */
  private int         EGL_CONTEXT_CLIENT_VERSION = 0x3098;

  private EGL10       m_EGL;
  private EGLDisplay  m_EGLDisplay;
  private EGLConfig   m_EGLConfig;

  private EGLContext  m_MasterContext = null;
  private EGLContext  m_SharedContext = null;
  /**
   * Sub-contexts made by createSubContext and not yet destroyed; destroySubContext and
   * destroyAllSubContext keep this list in step with EGL.
   */
  private ArrayList<EGLContext> m_listSubContext = new ArrayList<EGLContext>();

  private final int[] mContextAttribute = 
  {
    EGL_CONTEXT_CLIENT_VERSION,2,EGL10.EGL_NONE
  };

  //============================================================================
  @Override
  public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context)
  {
    // Only the master is handled here, and a call with any other context does nothing.
    // Sub-contexts and the shared context are therefore released together with the master, or
    // sub-contexts one at a time through destroySubContext.
    if( m_MasterContext !=  null && 
        m_MasterContext == context )
    {
        egl.eglDestroyContext( display, m_MasterContext);
        m_MasterContext = null;
        destroyAllSubContext();
        if( m_SharedContext != null )
        {
          egl.eglDestroyContext( m_EGLDisplay, m_SharedContext);
          m_SharedContext = null;
        }
    }
  }

  //============================================================================
  @Override
  public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig config)
  {
    // An existing master is returned again unchanged, so repeated calls create no further
    // contexts; the shared context is created only here, with the master passed as its share
    // context.
    if (m_MasterContext == null)
    {
      m_MasterContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, mContextAttribute );
      if( m_SharedContext == null )
      {
        m_SharedContext = egl.eglCreateContext(display, config ,m_MasterContext,mContextAttribute );
      }
    }
    // Cached on every call for createSubContext, the bind and unbind calls and the destroy
    // methods, none of which take EGL arguments.
    m_EGL = egl;
    m_EGLDisplay = display;
    m_EGLConfig  = config;
    
    return m_MasterContext;
  }

  //============================================================================
  public EGLContext createSubContext()
  {
    // Each sub-context shares objects with the master. Without a master, m_EGL may not be set yet,
    // so the method logs and returns null instead.
    if( m_MasterContext != null )
    {
      EGLContext context ;
      context = m_EGL.eglCreateContext( m_EGLDisplay, m_EGLConfig, m_MasterContext, mContextAttribute);
      if( context != null ) m_listSubContext.add( context );
      return context;
    }
    Log.d( "OpenGLContextFactory","not generate master context." );
    return null;
  }

  //============================================================================
  public boolean bindSubContextThread( EGLContext context, EGLSurface surface )
  {
    // Returns false for a null context, and for an eglMakeCurrent failure, which is logged by
    // error code.
    if ( context != null )
    {
      // Makes the context current on the calling thread, drawing to and reading from the same
      // surface.
      if (!m_EGL.eglMakeCurrent(m_EGLDisplay, surface, surface, context ) )
      {
        int error;
        error = m_EGL.eglGetError();
        switch( error )
        {
        case EGL10.EGL_NOT_INITIALIZED:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_NOT_INITIALIZED" );
          break;
        case EGL10.EGL_BAD_ACCESS:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_ACCESS" );
          break;
        case EGL10.EGL_BAD_ALLOC:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_ALLOC" );
          break;
        case EGL10.EGL_BAD_CONTEXT:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_CONTEXT" );
          break;
        case EGL10.EGL_BAD_CURRENT_SURFACE:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_CURRENT_SURFACE" );
          break;
        case EGL10.EGL_BAD_DISPLAY:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_DISPLAY" );
          break;
        case EGL10.EGL_BAD_MATCH:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_MATCH" );
          break;
        case EGL10.EGL_BAD_NATIVE_PIXMAP:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_NATIVE_PIXMAP" );
          break;
        case EGL10.EGL_BAD_NATIVE_WINDOW:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_NATIVE_WINDOW" );
          break;
        case EGL10.EGL_BAD_SURFACE:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error : EGL_BAD_SURFACE" );
          break;
        default:
          Log.e( "OpenGLContextFactory","eglMakeCurrent error :"+error );
          break;
        }
        return false;
      }
    }
    else
    {
      Log.d( "OpenGLContextFactory","eglMakeCurrent no context" );
      return false;
    }
    return true;
  }

  //============================================================================
  public void unbindSubContextThread()
  {
    // Releases whatever context is current on the calling thread and leaves the thread with no
    // surface.
    m_EGL.eglMakeCurrent(m_EGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
  }

  //============================================================================
  public void destroySubContext( EGLContext context )
  {
    // Contexts that are not in the list, including the master and the shared context, are ignored.
    if ( context != null && m_listSubContext.contains(context) )
    {
      m_EGL.eglDestroyContext( m_EGLDisplay, context );
      m_listSubContext.remove( context );
    }
  }

  //============================================================================
  public void  destroyAllSubContext()
  {
    int iLoop ;
    // Destroys each tracked sub-context, then empties the list in one step instead of removing
    // entries during the loop.
    for( iLoop = 0; iLoop < m_listSubContext.size(); iLoop++ )
    {
        m_EGL.eglDestroyContext( m_EGLDisplay, m_listSubContext.get(iLoop) );
    }
    m_listSubContext.clear();
  }

  //============================================================================
  public EGLContext GetSharedContext()
  {
    return m_SharedContext;
  }

  //============================================================================
  public EGLContext GetMasterContext()
  {
    return m_MasterContext;
  }

}
//==============================================================================

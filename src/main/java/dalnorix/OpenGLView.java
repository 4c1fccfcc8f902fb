/*
 * GLSurfaceView subclass that wires the custom config chooser, context factory and window surface
 * factory to the renderer, then drives rendering from its own thread. Init installs the factories
 * before setRenderer, since GLSurfaceView accepts them only before a renderer is set. onResume
 * starts a RenderLoop thread that calls requestRender about 30 times a second in when-dirty mode,
 * and onPause stops it. Other threads get GL contexts through the sub-context and shared-context
 * methods, which serialize on mEGLContextLock.
 */
package dalnorix;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

import jp.ralnelor.shinomas.BuildConfig;

//==============================================================================
class OpenGLView extends GLSurfaceView
{
  public              spActivity          m_Activity = null;
  private             Context             m_Context;

  //----------------------------------------------------------------------------
  OpenGLRenderer      m_OpenGLRenderer;

  private boolean     m_bInitFlg=false;
  private boolean     m_bGameFrameInitFlg = false;
  private boolean     m_bDisplayInitFlg = false;

  //============================================================================
  protected OpenGLConfigChooser mEGLConfigChooser;
  protected OpenGLContextFactory mEGLContextFactory;
  protected OpenGLWindowSurfaceFactory mEGLWindowSurfaceFactory;

  /**
   * Serializes the methods here that create, bind or unbind contexts, so that two threads do not
   * use the factories through this view at the same time.
   */
  private Object    mEGLContextLock = new Object();

  //============================================================================
  private RenderLoop  m_pcRenderLoop = null;
  /**
   * Remembered so that a RenderLoop created later by RenderLoop_Start starts with the last
   * requested sleep state.
   */
  private boolean     m_bSleep = false;

  private int       m_iCountStart = 0;

  //============================================================================
  //============================================================================
  public OpenGLView(Context context, AttributeSet attrs)
  {
    // Requires the inflating Context to be an spActivity; any other Context throws
    // ClassCastException at this cast.
    super(context, attrs);
    Init((spActivity)context);
  }
  //============================================================================
  public OpenGLView(Context context, spActivity activity)
  {
    super(context);
    Init(activity);
  }

  //============================================================================
  //============================================================================
  private void Init( spActivity cActivity )
  {
    Log.d("-OpenGLView-","Init" );

    setEGLContextClientVersion(2);

    // The quality level comes from the WrapJNI layer and decides which multisample config
    // chooseConfig prefers.
    int quality_level = WrapJNI.getQualityLevel();
    
    mEGLConfigChooser = new OpenGLConfigChooser(quality_level);
    mEGLContextFactory = new OpenGLContextFactory();
    mEGLWindowSurfaceFactory = new OpenGLWindowSurfaceFactory();

    setEGLConfigChooser( mEGLConfigChooser );
    setEGLContextFactory( mEGLContextFactory );
    setEGLWindowSurfaceFactory( mEGLWindowSurfaceFactory );

    if ( BuildConfig.DEBUG )
    {
        // デバッグモード
        setDebugFlags( GLSurfaceView.DEBUG_CHECK_GL_ERROR );
    }

    m_Activity = cActivity;

    m_OpenGLRenderer = new OpenGLRenderer();
    m_OpenGLRenderer.SetOwner(this);
    setRenderer( m_OpenGLRenderer );
  }

  //============================================================================
  //============================================================================
  public synchronized void RenderLoop_Start()
  {
    m_iCountStart++;
    Log.d("-OpenGLView-","RenderLoop_Start " + Integer.toString(m_iCountStart) );
    // A running loop is kept, so repeated starts, for example onResume twice without onPause, do
    // not spawn a second render thread.
    if( m_pcRenderLoop == null )
    {
        m_pcRenderLoop = new RenderLoop( 30 );
        m_pcRenderLoop.setSleep(m_bSleep);
    }
  }
  //============================================================================
  public synchronized void RenderLoop_Stop()
  {
    Log.d("-OpenGLView-","RenderLoop_Stop" + Integer.toString(m_iCountStart) );
    if( m_pcRenderLoop != null )
    {
      // This only signals the thread. The thread exits after its current wait, and it may still
      // issue one more requestRender.
      m_pcRenderLoop.exitRenderTH();
      m_pcRenderLoop = null;
    }
  }
  //============================================================================
  public synchronized void RenderLoop_Sleep( boolean bSleep )
  {
      Log.d("-OpenGLView-","RenderLoop_Pasuse " + Boolean.toString(bSleep) );
      m_bSleep = bSleep;
      if( m_pcRenderLoop != null )
      {
          m_pcRenderLoop.setSleep(bSleep);
      }
  }


  //============================================================================
  public EGLContext CreateSubContextAndBindThread( int thread_id )
  { 
      // Creates a sub-context that shares objects with the master and makes it current on the
      // calling thread with the window surface. The context is returned whether or not binding
      // succeeded, and it is null when no master exists yet.
      synchronized(mEGLContextLock)
      {
          if( mEGLContextFactory != null )
          {
              OpenGLContextFactory factory = mEGLContextFactory;
              EGLSurface surface = mEGLWindowSurfaceFactory.GetSurface();
              EGLContext context = factory.createSubContext();

              factory.bindSubContextThread(context, surface );
              return context;
          }
          return null;
      }
  }

  //============================================================================
  public void bindSharedContext()
  {
      // Binds the shared context on the calling thread to the 1x1 pbuffer surface, so the context
      // can be used without drawing to the window.
      synchronized(mEGLContextLock)
      {
          if( mEGLContextFactory != null )
          {
              OpenGLContextFactory factory = mEGLContextFactory;
              EGLContext shared_cotext = mEGLContextFactory.GetSharedContext();
              EGLSurface dummy_surface = mEGLWindowSurfaceFactory.GetDummySurface();
              
              factory.bindSubContextThread( shared_cotext, dummy_surface );
          }
      }
  }

  //============================================================================
  public void unbindSharedContext()
  {
      synchronized(mEGLContextLock)
      {
          if( mEGLContextFactory != null )
          {
              OpenGLContextFactory factory = mEGLContextFactory;
              factory.unbindSubContextThread();
          }
      }
  }
  
  //============================================================================
  public boolean SetConfigQualityLevel( int level )
  {
      if( mEGLConfigChooser != null )
      {
          return mEGLConfigChooser.setQualityLevel( level );
      }
      return false;
  }

  //============================================================================
  @Override
  public void onPause()
  {
    super.onPause();
    // The loop is stopped after super.onPause and started after super.onResume, so requestRender
    // is issued only while GLSurfaceView is active.
    RenderLoop_Stop();
  }

  //============================================================================
  @Override
  public void onResume()
  {
    super.onResume();
    RenderLoop_Start();
  }

  //============================================================================
  @Override
  public void setEGLContextClientVersion( int version )
  {
      super.setEGLContextClientVersion( version );
  }

  //============================================================================
  private class RenderLoop implements Runnable
  {
    private  int m_iFPS = 60;
    private  long m_iFPS_ms = 1000 / 60;
    private  long m_iFPS_ns = 6666;
    private  int  m_iFPS_ns_part = 6666;
    private  int  m_iWaitFrame = 1;
    private  volatile boolean  m_bExit = false;

    private  CVSync m_cVSync = null;
    private  boolean m_bSleep = false;
    private  boolean m_bSetEntrySleep = false;

    RenderLoop( int iFPS )
    {
        // When-dirty mode makes GLSurfaceView draw only when requestRender is called, so this
        // thread sets the frame rate.
        setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
        m_iFPS = iFPS;
        // At 30 FPS, m_iFPS_ms is 33, m_iFPS_ns is 33,333,333 and m_iFPS_ns_part is 333,333, so
        // each wait is 33 ms plus 333,333 ns. For any positive rate the remainder stays below
        // 1,000,000, the nanosecond range Thread.sleep accepts.
        m_iFPS_ms = 1000  / m_iFPS;
        m_iFPS_ns = 1000 * 1000 * 1000 / m_iFPS;
        m_iFPS_ns_part = (int)(m_iFPS_ns - m_iFPS_ms * 1000 * 1000 );
        m_bExit = false;
        m_iWaitFrame = 0;
        if( iFPS > 1 )
        {
          // At 30 FPS this waits 2 display frames; above 60 FPS the division gives 0, which is
          // raised to 1.
          m_iWaitFrame = 60 / iFPS;
        }
        if( m_iWaitFrame < 1 )
        {
          m_iWaitFrame = 1;
        }
        m_cVSync = new CVSync( m_iFPS );

        new Thread( this, "RenderLoopTH" ).start();
    }

    public void exitRenderTH()
    {
      Log.d( "RenderLoopTH","exitRenderTH() m_bExit=true" );
      m_bExit = true;
    }

    public synchronized void setSleep( boolean bSetSleep )
    {
       m_bSleep = bSetSleep;
    }

    public void run()
    {
      Log.d( "RenderLoopTH","start" );
      // m_bExit is volatile, so this loop sees exitRenderTH called from another thread; an
      // interrupt only cuts a wait short and does not end the loop.
      while( m_bExit == false )
      {
        boolean bSleep = false;
        // Read under the same lock that setSleep uses, so this thread sees the latest flag.
        synchronized(this)
        {
            bSleep = m_bSleep;
        }
        
        if( bSleep == false )
        {
          requestRender();
        }

        try
        {
          Thread.sleep( m_iFPS_ms, m_iFPS_ns_part );
        }
        catch ( InterruptedException e) {  }
      }
        Log.d( "RenderLoopTH","done" );
    }

    private class CVSync implements Choreographer.FrameCallback
    {
      private Choreographer m_cChoregrapher = null;
      private int m_iCountV = 0;
      private int m_iCountFrame = 0;
      private long  m_iLastRenderTime_ns = 0;

      /**
       * Choreographer.getInstance returns the instance of the thread running this constructor, and
       * that thread must have a Looper.
       */
      CVSync( int iFPS )
      {
        setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );  
        m_cChoregrapher = Choreographer.getInstance();
        m_iCountV = 0;
        m_iCountFrame = 0;
        m_iLastRenderTime_ns = 0;
      }

      public void start()
      {
        m_iLastRenderTime_ns = System.nanoTime();
        m_cChoregrapher.postFrameCallback( this );
      }

      public void stop()
      {
        m_cChoregrapher.removeFrameCallback( this );
      }

      public void waitVStart()
      {
        // Spins without blocking until doFrame has counted m_iWaitFrame display frames, then
        // resets the count for the next wait.
        while( m_iCountV < m_iWaitFrame )
        {
          // do nothing
        }
        m_iCountV = 0;
      }
      
     public synchronized int getCountFrame()
      {
        int iRet = m_iCountFrame;
        notifyAll();
        return iRet;
      }

      public synchronized long getTimeLastRender()
      {
        long iRet = m_iLastRenderTime_ns;
        notifyAll();
        return iRet;
      }

      @Override
      public void doFrame( long frameTimeNanos )
      {
        m_iCountV++;
        m_iCountFrame++;
        m_iLastRenderTime_ns = frameTimeNanos;
        
        // Reposting keeps the callback firing on every frame until stop removes it.
        m_cChoregrapher.postFrameCallback( this );
      }
    }
  }
}

/*
 * Picks the EGL framebuffer configuration for the GL view from an anti-aliasing quality level.
 * chooseConfig asks EGL for every config matching a fixed spec of 8-bit RGBA, 16-bit depth and no
 * stencil. It then scans them in EGL's order for the sample settings the level calls for, and
 * falls back to the first match. setQualityLevel only changes the stored level, which takes effect
 * the next time a config is chosen.
 */
package dalnorix;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

//==============================================================================
public class OpenGLConfigChooser implements  GLSurfaceView.EGLConfigChooser
{
    private int   m_QualtyLevel = 0;
    EGLDisplay    m_display = null;
    /**
     * Scratch out-parameter shared by both eglChooseConfig calls and findConfigAttrib; it is
     * created in chooseConfig, so findConfigAttrib depends on chooseConfig having run first.
     */
    private int[] mValue;

    public OpenGLConfigChooser( int quality_level )
    {
        m_QualtyLevel = quality_level;
    }

    public EGLConfig chooseConfig( 
      EGL10 egl, EGLDisplay display )
    {
        EGLConfig[] configs;
        EGLConfig   config;
        int[]       default_configSpec;
        int[]       configSpec;
        int         numConfigs = 0;
        int         find_index = -1;
        int         i;

        mValue  = new int[1];
        m_display = display;
        default_configSpec = new int[] {
                EGL10.EGL_RED_SIZE       ,  8,
                EGL10.EGL_GREEN_SIZE     ,  8,
                EGL10.EGL_BLUE_SIZE      ,  8,
                EGL10.EGL_ALPHA_SIZE     ,  8,
                EGL10.EGL_DEPTH_SIZE     , 16,
                EGL10.EGL_STENCIL_SIZE   ,  0,
                EGL10.EGL_LEVEL          ,  0,
                EGL10.EGL_RENDERABLE_TYPE,  4, 
                EGL10.EGL_NONE
        };
        configSpec = default_configSpec;

        // The first pass passes a null array, so it only counts the matching configs into
        // mValue[0]; the second pass can then size the array exactly.
        if( !egl.eglChooseConfig( display, configSpec, null, 0, mValue ) )
        {
            throw new IllegalArgumentException( "eglChooseConfig" + " failed" );
        }
        numConfigs = mValue[0];

        if( numConfigs <= 0 )
        {
            return null;
        }

        configs = new EGLConfig[numConfigs];
        if( !egl.eglChooseConfig( display, configSpec, configs, numConfigs, mValue ) )
        {
            throw new IllegalArgumentException(
              "data" + " eglChooseConfig failed");
        }

        // Level 0 takes the first config without sample buffers, level 1 the first with 2 samples,
        // and any other level the first with 4; a failed attribute query yields -1, which matches
        // no case.
        switch( m_QualtyLevel )
        {
        case 0:
            for( i = 0; i < numConfigs; i++ )
                if( findConfigAttrib( egl, display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, -1 ) == 0 )
                { find_index = i; break; }
            break;

        case 1:
            for( i = 0; i < numConfigs; i++ )
                if( findConfigAttrib( egl, display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, -1 ) == 1 &&
                    findConfigAttrib( egl, display, configs[i], EGL10.EGL_SAMPLES       , -1 ) == 2 )
                { find_index = i; break; }
            break;

        default:
            for( i = 0; i < numConfigs; i++ )
                if( findConfigAttrib( egl, display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, -1 ) == 1 &&
                    findConfigAttrib( egl, display, configs[i], EGL10.EGL_SAMPLES       , -1 ) == 4 )
                { find_index = i; break; }
            break;
        }

        // When no config meets the level, for example no 4-sample config exists for level 2, the
        // first config EGL returned is used.
        if( find_index == -1 ) find_index = 0;

        config = configs.length > 0 ? configs[find_index] : null;
        if( config == null )
        {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }

    private int findConfigAttrib( 
        EGL10     egl, 
        EGLDisplay display, 
        EGLConfig config, 
        int       attribute, 
        int       defaultValue )
    {
        if( egl.eglGetConfigAttrib( display, config, attribute, mValue ) )
        {
            return mValue[0];
        }
            return defaultValue;
    }

    /**
     * Maps the 0-4 setting through quality_list: 0 and 1 become level 0, 2 and 3 level 1, and 4
     * level 2, so 3 gives a 2-sample config. Returns true only when the mapped level differs from
     * the current one; an index outside 0-4 throws ArrayIndexOutOfBoundsException.
     */
    public boolean setQualityLevel( int quality_level )
    {
        int[] quality_list = new int[] {
          0, 0, 1, 1, 2
        };

        int  UseQuality = quality_list[quality_level];
        
        if( m_QualtyLevel != UseQuality )
        {
            m_QualtyLevel = UseQuality;
            return true;
        }
        return false;
    }
}

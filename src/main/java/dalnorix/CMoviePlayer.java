/*
 * Plays an intro movie over the activity in a VideoView. Create resets its state at once, then
 * posts view setup to the main thread. That setup first points the view at a bundled dummy
 * resource so a MediaPlayer gets created. On the first prepared callback the player is reset onto
 * a movie file in the app's files directory and prepared again, and the second prepared callback
 * starts playback. Completion or StopPlayback removes both views and closes the file stream. Pause
 * and Resume save and restore the playback position around suspend and resume.
 */
package dalnorix;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.fz.gamesdk.extend.util.ResourceUtil;

public class CMoviePlayer
{
    /**
     * Built on the main thread by Create and set to null when the movie completes or is stopped;
     * IsPlay treats null as finished.
     */
    private VideoView m_View = null;

    /**
     * Black backing layout added just before the video view and given the same size; it is removed
     * together with the video view.
     */
    private LinearLayout m_linearLayout = null;

    /**
     * True from Create until the movie starts or cannot be opened, so IsPlay can answer before the
     * asynchronous setup has run.
     */
    private boolean m_startFlag = true;
    /**
     * Guards the one-time swap from the dummy resource to the real movie inside the prepared
     * listener.
     */
    private boolean m_onceFlag = true;
    /**
     * Counts prepared callbacks; playback starts at the second one, which follows the swap.
     */
    private int m_timer = 0;

    private boolean m_bPause = false;
    /**
     * Position in milliseconds, captured by Pause and sought back to by Resume.
     */
    private int m_iPauseSeekTime = 0;


    /**
     * Stays open while the player reads from its descriptor, and is closed on completion or stop.
     */
    public FileInputStream m_FileInputStream = null;
    public FileDescriptor m_FileDes = null;


    /**
     * Resets the flags synchronously, so IsPlay returns true at once; the views are built and
     * attached later, on the main looper.
     */
    @TargetApi(21)
    public void Create()
    {
        m_startFlag = true;
        m_onceFlag = true;
        m_timer = 0 ;
        m_FileInputStream = null;
        m_bPause = false;
        m_iPauseSeekTime = 0;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                m_View = new VideoView(spActivity.ms_spActivity);

                // ダミー動画を設定し、準備完了時に本来の動画へ差し替える
                m_View.setVideoURI(Uri.parse("android.resource://" + spActivity.ms_spActivity.getPackageName() + "/" + ResourceUtil.getRawId( spActivity.ms_spActivity, "dummy" ) ) );


                m_View.setZOrderOnTop(true);
                m_View.setTranslationX(0);
                m_View.setTranslationY(0);
                m_View.setBackgroundColor(0x000000);
                m_linearLayout = new LinearLayout(spActivity.ms_spActivity);
                m_linearLayout.setBackgroundColor(0x000000);


                android.graphics.Point size = new android.graphics.Point();
                spActivity.ms_display.getRealSize(size);

                int iWidth = size.x;
                int iHeight = size.y;
                boolean bLongDisplay = false;
                // Compares aspect ratios in floating point. For example, 2400x1080 gives 2.22,
                // which is above 1.78 and counts as long, while 1920x1080 is exactly 16:9 and
                // takes the full-screen branch.
                if( iWidth*1.0 / iHeight > (16 * 1.0 / 9.0)){
                    bLongDisplay = true;
                }

                if( bLongDisplay == false ){
                    // The layout is added first, so the video view added after it sits on top.
                    spActivity.ms_spActivity.addContentView(m_linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    spActivity.ms_spActivity.addContentView(m_View, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                }
                else{
                    // 16:9より横長の画面では、16:9の領域で表示する
                    iWidth +=1;
                    // For example, width 2400 becomes 2401, and the height becomes 2401*9/16 =
                    // 1350 by integer division; both views get this centered size.
                    iHeight = iWidth * 9/16;
                    m_linearLayout.setClipChildren(false);
                    m_linearLayout.setClipToPadding(false);
                    spActivity.ms_spActivity.addContentView(m_linearLayout, new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER));
                    spActivity.ms_spActivity.addContentView(m_View, new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER));
                }

                String path = spActivity.ms_spActivity.getPackageResourcePath();
                m_View.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 初回のみ、本来の動画ファイルに差し替えて再準備する
                        if( m_onceFlag == true ) {
                            try {
                                // stop then reset returns the player to the idle state that
                                // setDataSource requires.
                                mp.stop();
                                mp.reset();
                                m_FileInputStream = new FileInputStream(new File(spActivity.ms_spActivity.getFilesDir().getPath() + "/assets/movie/KaguraOP.mp4"));
                                FileDescriptor afd = m_FileInputStream.getFD();
                                // The descriptor stays usable only while m_FileInputStream is
                                // open, which is why the stream is kept in a field and not closed
                                // here.
                                mp.setDataSource( afd );
                                SurfaceHolder sh = m_View.getHolder();
                                mp.setDisplay(sh);
                                // Below API 21 the stream-type call is used; from API 21 on,
                                // AudioAttributes are set instead.
                                if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP )
                                {
                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                }
                                else
                                {
                                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .build();
                                    mp.setAudioAttributes(audioAttributes);
                                }
                                mp.setScreenOnWhilePlaying(true);
                                // Asynchronous preparation leads to a second onPrepared call on
                                // this same listener, where m_timer reaches 2.
                                mp.prepareAsync();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                m_startFlag = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                                m_startFlag = false;
                            }
                            // Cleared even when opening the file fails, so the swap is attempted
                            // only once per Create. A failed swap never plays, so IsPlay then
                            // reports the stopped player instead of assuming play.
                            m_onceFlag = false;
                        }



                        // Also incremented on the first callback, so the dummy's preparation
                        // counts as 1 and the real movie's as 2.
                        m_timer++;

                        // 2回目の準備完了（差し替え後）で再生を開始する
                        if(m_timer >= 2) {
                            mp.start();
                            m_startFlag = false;
                        }

                    }
                });


                m_View.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Tears down only when the position equals the duration, so a completion
                        // reported short of the end leaves the views in place.
                        if( mp.getCurrentPosition() == mp.getDuration() ){

                            ((ViewGroup) m_View.getParent()).removeView(m_View);
                            // After this m_View is null, so IsPlay returns false and any Pause or
                            // Resume runnables that run later do nothing.
                            m_View.stopPlayback();
                            m_View = null;

                            // 透明なlinearlayoutを消す
                            ((ViewGroup) m_linearLayout.getParent()).removeView(m_linearLayout);
                            m_linearLayout.destroyDrawingCache();
                            m_linearLayout = null;

                            // Closing the stream releases the descriptor that was handed to the
                            // player; the stream field itself keeps its reference.
                            m_FileDes = null;
                            if( m_FileInputStream != null ){
                                try {
                                    m_FileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        };
        // Everything above runs later on the UI thread, so m_View may still be null when Create
        // returns.
        mainHandler.post(myRunnable);


    }
    /**
     * Returns true from Create until playback actually starts, or the movie fails to open, then
     * reflects the view's state.
     * Returns false once the view is removed.
     */
    public boolean IsPlay()
    {
        if (m_startFlag == true)
        {
            // まだ再生は始まってないが、すでに呼び出したので、動画再生中・・・という事にする
            return true;
        }
        if (m_View != null)
        {
            return m_View.isPlaying();
        }
        return false;
    }
    /**
     * Performs the same teardown as the completion listener, but without the position check, on
     * the main thread. It does nothing if the view is already gone, for example after the movie
     * has completed.
     */
    public void StopPlayback()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                    if( m_View != null ) {
                        ((ViewGroup) m_View.getParent()).removeView(m_View);
                        m_View.stopPlayback();
                        m_View = null;

                        ((ViewGroup) m_linearLayout.getParent()).removeView(m_linearLayout);
                        m_linearLayout.destroyDrawingCache();
                        m_linearLayout = null;


                        m_FileDes = null;
                        if( m_FileInputStream != null ){
                            try {
                                m_FileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


            }
        };
        mainHandler.post(myRunnable);
    }
    /**
     * IsPlay is checked on the calling thread, so a pause requested right after Create is accepted
     * before playback begins; the position itself is read later, on the main thread.
     */
    public void Pause()
    {
        // 再生中のみ
        if (IsPlay() == false)
        {
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (m_View != null) {
                    m_iPauseSeekTime = m_View.getCurrentPosition();
                    // suspend releases the view's player, which is why the position is saved first
                    // so Resume can seek back.
                    m_View.suspend();
                    // m_bPause is set only here, on the main thread, so IsPause stays false until
                    // this runnable has run.
                    m_bPause = true;
                }

            }
        };
        mainHandler.post(myRunnable);
    }
    public boolean IsPause()
    {
        return m_bPause;
    }
    /**
     * Does nothing unless a pause has actually taken effect; m_bPause is cleared only if the view
     * still exists when the runnable runs.
     */
    public void Resume()
    {
        // 停止中のみ
        if (m_bPause == false)
        {
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (m_View != null) {
                    // Restores the position Pause captured, for example 12500 ms, and then asks
                    // the view to resume.
                    m_View.seekTo( m_iPauseSeekTime );
                    m_View.resume();
                    m_bPause = false;
                }

            }
        };
        mainHandler.post(myRunnable);
    }
}

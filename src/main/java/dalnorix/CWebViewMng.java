package dalnorix;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

public class CWebViewMng {

    /**
     * This list is shared by all instances. Term empties it, so a later manager starts afresh.
     */
    static ArrayList<CWebViewInfo> m_ArrayList = new ArrayList<CWebViewInfo>();	// Object
    /**
     * Next handle to hand out. It wraps from 101 to 0, so handles stay within 0..100; the 102nd
     * creation reuses 0 even if that view is still listed, and lookups then see both entries.
     */
    static int siHandle = 0;

    /**
     * Returns the handle at once, while the WebView is built later on the main thread. Both posts
     * go to the same looper in order, so the first load runs after construction.
     */
    public int Create(int iPosX, int iPosY, int iWidth, int iHeight, String URL)
    {
        CWebViewInfo pInfo = new CWebViewInfo();
        pInfo.SetInfo(iPosX, iPosY, iWidth, iHeight, URL);
        pInfo.m_pView = new CWebView();
        pInfo.m_pView.Create(iPosX, iPosY, iWidth, iHeight );
        pInfo.m_pView.LoadURL( URL );
        pInfo.m_iHandle = siHandle++;
        if( siHandle > 100 ){
            siHandle = 0;
        }
        m_ArrayList.add(pInfo);
        return pInfo.m_iHandle;
    }

    /**
     * Starts teardown of the matching view on the main thread and drops its entry; an unknown
     * handle changes nothing.
     */
    public void GoTermWebView(int iHandle) {
        int iIndex = -1;
        for (int ii = 0; ii < m_ArrayList.size(); ii++) {

            CWebViewInfo info = m_ArrayList.get(ii);
            if( iHandle == info.m_iHandle )
            {
                iIndex = ii;
                info.m_pView.GoTerm();
                info.m_pView = null;
            }
        }
        if( iIndex != -1 ){
            // Removal waits until after the loop, so indices stay valid while scanning.
            m_ArrayList.remove(iIndex);
        }
    }

    /**
     * Returns the latest decoded message of the first entry with this handle, or an empty string
     * if none matches. Reading does not clear the message, so the same text comes back until the
     * page sends another.
     */
    public String CallbackMessageWebView(int iHandle){
        for (int ii = 0; ii < m_ArrayList.size(); ii++) {
            CWebViewInfo info = m_ArrayList.get(ii);
            if( iHandle == info.m_iHandle )
            {
                return info.m_pView.m_CallbackMessage;
            }
        }

        return "";
    }


    /**
     * Only stores the call; it runs from onPageFinished on each later page load, not now.
     */
    public void CallFuctionJavaScriptWebView(int iHandle, String FunctionName) {
        for (int ii = 0; ii < m_ArrayList.size(); ii++) {
            CWebViewInfo info = m_ArrayList.get(ii);
            if (iHandle == info.m_iHandle) {
                info.m_pView.CallFunctionJavaScript(FunctionName);
            }
        }
    }

    /**
     * Runs the script now by loading a javascript: URL; for example "init()" becomes
     * "javascript:init()". The load is posted to the main thread and skipped if the view has
     * already been destroyed.
     */
    public void DirectCallFunctionJavaScriptWebView(int iHandle, String FunctionName) {
        for (int ii = 0; ii < m_ArrayList.size(); ii++) {
            CWebViewInfo info = m_ArrayList.get(ii);
            if (iHandle == info.m_iHandle) {
                String sCallFunctionName  = "javascript:" + FunctionName;
                info.m_pView.LoadURL( sCallFunctionName );
            }
        }
    }



    /**
     * After this the static list is empty for every instance.
     */
    public void Term(){
        // GoTerm only posts the removal, so the views leave the screen after Term returns.
        for (int ii = 0; ii < m_ArrayList.size(); ii++) {
            CWebViewInfo info = m_ArrayList.get(ii);
            info.m_pView.GoTerm();
            info.m_pView = null;
        }
        m_ArrayList.clear();
    }

    /**
     * Static, so it can be called without a manager instance; a view not built yet is skipped by
     * the null check inside OnPause.
     */
    public static void Pause() {
        if (m_ArrayList != null) {
            for (int ii = 0; ii < m_ArrayList.size(); ii++) {
                m_ArrayList.get(ii).m_pView.OnPause();
            }
        }
    }
    public static void Resume() {
        if (m_ArrayList != null) {
            for (int ii = 0; ii < m_ArrayList.size(); ii++) {
                m_ArrayList.get(ii).m_pView.OnResume();
            }
        }
    }

    /**
     * Holds the geometry and URL a view was created with, plus its handle; only m_iHandle and
     * m_pView are read elsewhere in this file.
     */
    public class CWebViewInfo
    {
        public int m_iHeight = -1;		// 高さ
        public int m_iWidth;		// 幅
        public int m_iPosX;		// 位置X
        public int m_iPosY;		// 位置Y
        public String m_pURL;		// URL
        public int m_iHandle;
        protected CWebView m_pView = null;

        CWebViewInfo()
        {
            m_iHeight = 0;		// 高さ
            m_iWidth = 0;		// 幅
            m_iPosX = 0;		// 位置X
            m_iPosY = 0;		// 位置Y
            m_pURL = "";		// URL
        }

        public void SetInfo(int iPosX, int iPosY,
                            int iWidth, int iHeight,
                            String pURL )
        {
            m_iHeight = -1;		// 高さ
            m_iPosX = iPosX;		// 位置X
            m_iPosY = iPosY;		// 位置Y
            m_iWidth = iWidth;		// 幅
            m_iHeight = iHeight;		// 高さ
            m_pURL = pURL;		// URL
        }

    }

    /**
     * Owns one WebView. Create, LoadURL and GoTerm post their work to the main looper, so m_View
     * is null until Create's runnable runs and again after GoTerm's.
     */
    protected class CWebView
    {
        private WebView m_View = null;			// ビュー
        /**
         * Last decoded sin-callback payload; each callback URL overwrites it, and it stays
         * unchanged if decoding throws the caught exception.
         */
        private String m_CallbackMessage = "";
        /**
         * Full javascript: URL to load after each page finishes; empty means nothing is queued.
         */
        private String m_CallFuncJsName = "";

        public void OnPause()
        {
            if( m_View != null ) {
                m_View.pauseTimers();
            }
        }
        public void OnResume()
        {
            if( m_View != null ) {
                m_View.resumeTimers();
            }
        }

        // 生成
        public void Create(int iPosX, int iPosY, int iWidth, int iHeight)
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    m_View = new WebView( spActivity.ms_spActivity );
		            // Position is applied as translation offsets from the content view's top-left
		            // corner; the size comes from the layout params added below.
		            m_View.setTranslationX( iPosX );
		            m_View.setTranslationY( iPosY );
                    m_View.getSettings().setUseWideViewPort(true);
                    m_View.getSettings().setLoadWithOverviewMode(true);
                    m_View.getSettings().setJavaScriptEnabled(true);
                    // Caching is disabled, so every load fetches content instead of reusing a
                    // cached copy.
                    m_View.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		            // Transparent background, so whatever is behind the view shows through where
		            // the page does not paint.
		            m_View.setBackgroundColor(0);
                    // ユーザーエージェントにアプリ識別子を追加
                    String OriginUserAgent = m_View.getSettings().getUserAgentString();
                    // The default agent string is kept, and a fixed token is appended to it.
                    m_View.getSettings().setUserAgentString(OriginUserAgent + " shinomasapp");

                    spActivity.ms_spActivity.addContentView( m_View, new ViewGroup.LayoutParams( iWidth, iHeight) );

	                // ブラウザでページを開かないようにするには、WebViewClientの実装が必要
                    m_View.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Callback URLs are consumed here and never navigated to.
                            if (CheckCallbackUrl(url)) return true;
                            // オーバーライド時の処理
                            if (-1 != url.indexOf("shinomas.blogspot")) {
                                m_View.stopLoading();
                                CExtBrowser browszer = new CExtBrowser();
                                browszer.OpenURI(url, false);
                                return true; // 処理を行ったので true
                            }
                            return false;
                        }

                        // API 24+ variant that takes a request; it applies the same rules as the
                        // string version.
                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                            String url = request.getUrl().toString();
                            if (CheckCallbackUrl(url)) return true;
                            if (-1 != url.indexOf("shinomas.blogspot")) {
                                m_View.stopLoading();
                                CExtBrowser browszer = new CExtBrowser();
                                browszer.OpenURI(url, false);
                                return true; // 処理を行ったので true
                            }
                            return false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if( !m_CallFuncJsName.isEmpty() ){
                                m_View.loadUrl(m_CallFuncJsName);
                            }
                        }

                    });

                    m_View.setWebChromeClient(new WebChromeClient());
                }
            };
            mainHandler.post(myRunnable);

        }

        // LOAD URL
        void LoadURL(String URL)
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    if (m_View != null) {
                        m_View.loadUrl(URL);
                    }
                }
            };
            mainHandler.post(myRunnable);
        }

        // 破棄
        void GoTerm()
        {
            // Detaches the view from its parent, stops loading, clears both clients and destroys
            // it; a second call finds m_View null and does nothing.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    if (m_View != null) {
                        ((ViewGroup)m_View.getParent()).removeView( m_View );
                        m_View.stopLoading();
                        m_View.setWebChromeClient(null);
                        m_View.setWebViewClient(null);
                        m_View.destroy();
                        m_View = null;
                    }
                }
            };
            mainHandler.post(myRunnable);
        }

        private boolean CheckCallbackUrl(String url)
        {
            // sin-callback:// で始まるURLなら、以降をデコードしてメッセージとして保持する
            String cbCmd = "sin-callback://";
            if(!url.startsWith(cbCmd))
            {
                return false;
            }

            try {
                m_CallbackMessage = URLDecoder.decode( url.substring(cbCmd.length()), "UTF8" );
            } catch (UnsupportedEncodingException e) {

                String strUUID;
                strUUID = UUID.randomUUID().toString();

                Log.d(e.toString(),"【" + strUUID + "】");
            }
            return true;
        }

        // ページ読み込み完了時に呼び出すJavaScript関数を設定する
        public void CallFunctionJavaScript(String FuctionName){
            // Replaces any call queued earlier, so only one function is remembered per view; for
            // example "f()" is stored as "javascript:f()".
            m_CallFuncJsName = "javascript:" + FuctionName;
        }

    }

}

/*
 * Gives other code flat methods, with only strings, numbers, booleans and int arrays as parameters
 * and results, for dialogs, web views, video, device and app information, mail, browsers, cache
 * clearing, clipboard, sensors, OpenGL contexts and CFZSDK. Most forward to the static activity
 * spActivity.ms_spActivity or to helper classes. Dialog methods clear the activity's bOnPositive
 * and bOnNegative flags and return at once. The caller then polls IsTouchPositive, IsTouchNegative
 * or IsTouchButton, and reads text through GetInputText from the EditText that an input dialog
 * stores on the activity. The web view manager and movie player sit in static fields, are made on
 * first use and are shared by all instances.
 */
package dalnorix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.TimeUnit;

import com.fz.gamesdk.extend.util.ResourceUtil;

public class CCallJavaFunc {
	/**
	 * One web view manager shared by every instance; CallWebView and CallWebView_HTML create it on
	 * demand, and CheckTerm sets it back to null so the next call builds a new one.
	 */
	static CWebViewMng						m_pWebViewMng = null;
	/**
	 * Non-null only between VideoView and VideoViewStopPlayback; while it is null the VideoView
	 * query methods return false and the others do nothing.
	 */
	static CMoviePlayer						m_pMoviePlayer = null;
	/**
	 * Each null argument falls back to a default, e.g. a null Title uses sc_StrTile and a null
	 * PositiveMess uses OK. The builder leaves Cancel at false, so back press and outside touch do
	 * not close the dialog.
	 */
	public void setWaringDialog(String Message, String Title, String PositiveMess) {
		String sMess		= "setWaringDialog默认消息";		// デフォルト(渡ってこないと起こるはず)
		String sTitle		= CCallJavaFunc.sc_StrTile;
		String sPositive	= "OK";
		if (Message != null) {
			sMess = Message;
		}
		if (Title != null) {
			sTitle = Title;
		}
		if (PositiveMess != null) {
			sPositive = PositiveMess;
		}
		// Both flags are cleared before showing, so a true value left by an earlier dialog is not
		// read as an answer to this one.
		spActivity.ms_spActivity.bOnPositive = false;
		spActivity.ms_spActivity.bOnNegative = false;
		new CDialogFragment.Builder(spActivity.ms_spActivity)
                .Title(sTitle)
                .Message(sMess)
                .PositiveMess(sPositive)	// OKボタンの表示
                .Show();
	}
	/**
	 * Same as setWaringDialog but with a second button defaulting to NO; both buttons share one
	 * click listener in CDialogFragment that passes the pressed button's id to the callback.
	 */
	public void setYesNoDialog(String Message, String Title, String PositiveMess, String NegativeMess) {
		String sMess		= "默认消息";	// デフォルト(渡ってこないと起こるはず)
		String sTitle		= CCallJavaFunc.sc_StrTile;
		String sPositive	= "OK";
		String sNegative	= "NO";
		if (Message != null) {
			sMess = Message;
		}
		if (Title != null) {
			sTitle = Title;
		}
		if (PositiveMess != null) {
			sPositive = PositiveMess;
		}
		if (NegativeMess != null) {
			sNegative = NegativeMess;
		}
		spActivity.ms_spActivity.bOnPositive = false;
		spActivity.ms_spActivity.bOnNegative = false;
		new CDialogFragment.Builder(spActivity.ms_spActivity)
                .Title(sTitle)
                .Message(sMess)
                .PositiveMess(sPositive)	// OKボタンの表示
                .NegativeMess(sNegative)	// Noボタンの表示
                .Show();
	}
	/**
	 * The layout depends on which arguments are null: with Message and Title both null only the
	 * field shows, with NegativeMess null just the positive button is added, otherwise both
	 * buttons. MaxLength above zero caps the length and filters emoji, and Cancel is forced off in
	 * all three branches.
	 */
	public void setInputDialog(String Message, String Title, String EditText, String PositiveMess,
			String NegativeMess, int MaxLength, boolean InputOnlyNum) {
		String sMess		= "默认消息";	// デフォルト(渡ってこないと起こるはず)
		String sEditText	= "默认文字列";	// デフォルト(渡ってこないと起こるはず)
		String sTitle		= CCallJavaFunc.sc_StrTile;
		String sPositive	= "OK";
		String sNegative	= "NO";
		if (Message != null) {
			sMess = Message;
		}
		if (Title != null) {
			sTitle = Title;
		}
		if (EditText != null) {
			sEditText = EditText;
		}
		if (PositiveMess != null) {
			sPositive = PositiveMess;
		}
		if (NegativeMess != null) {
			sNegative = NegativeMess;
		}
		spActivity.ms_spActivity.bOnPositive = false;
		spActivity.ms_spActivity.bOnNegative = false;
		// With no title or message, CDialogFragment applies TextInputDialogTheme, and since there
		// are no buttons and Cancel is off, confirming goes through its Enter key handler.
		if (Message == null && Title == null) {
			new CDialogFragment.Builder(spActivity.ms_spActivity)
					.EditText(true)
	                .EditTextMess(sEditText)		// テキスト文字列の保存
	                .MaxLength(MaxLength)
	                .Cancel(false)
	                .InputOnlyNum(InputOnlyNum)
	                .Show();
		} else if (NegativeMess == null) {
			// Reached when at least one of Message and Title is given; the other takes its
			// default, so a Title with a null Message shows the default message text.
			new CDialogFragment.Builder(spActivity.ms_spActivity)
	                .Title(sTitle)
	                .Message(sMess)
	                .PositiveMess(sPositive)	// OKボタンの表示
					.EditText(true)
	                .EditTextMess(sEditText)	// テキスト文字列の保存
	                .MaxLength(MaxLength)
	                .Cancel(false)
	                .InputOnlyNum(InputOnlyNum)
	                .Show();
		} else {
			new CDialogFragment.Builder(spActivity.ms_spActivity)
	                .Title(sTitle)
	                .Message(sMess)
	                .PositiveMess(sPositive)	// OKボタンの表示
	                .NegativeMess(sNegative)	// Noボタンの表示
					.EditText(true)
	                .EditTextMess(sEditText)	// テキスト文字列の保存
	                .MaxLength(MaxLength)
	                .Cancel(false)
	                .InputOnlyNum(InputOnlyNum)
	                .Show();
		}
	}
	/**
	 * Reads the field that the most recently built input dialog put on the activity, as it stands
	 * at the moment of the call.
	 */
	public String GetInputText() {
		return spActivity.ms_spActivity.m_editText.getText().toString();
	}
	/**
	 * An empty field yields 0 instead of a parse failure; "42" gives 42, while text such as "4a"
	 * or a number beyond the long range makes Long.parseLong throw NumberFormatException.
	 */
	public long GetInputText_long() {
		if (spActivity.ms_spActivity.m_editText.getText().toString().isEmpty()) {
			return 0;
		}
		return Long.parseLong(spActivity.ms_spActivity.m_editText.getText().toString());
	}
	public boolean IsTouchPositive() {
		return spActivity.ms_spActivity.bOnPositive;
	}
	public boolean IsTouchNegative() {
		return spActivity.ms_spActivity.bOnNegative;
	}
	public boolean IsTouchButton() {
		if (spActivity.ms_spActivity.bOnPositive || spActivity.ms_spActivity.bOnNegative) {
			return true;
		}
		return false;
	}
	
	public boolean IsReceiveMCData() {
		return spActivity.ms_spActivity.m_IsReceiveMCData;
	}	
	public void SetReceivedMCDataFlag(boolean bReceived) {
		spActivity.ms_spActivity.m_IsReceiveMCData = bReceived;
	}
	
	public String GetURLSchemeURL() {
		return spActivity.ms_spActivity.m_strURLSchemeURL;
	}	
	
	/**
	 * Each GetMC_ getter returns one string field of the activity's m_cMarvConnect_data as it is
	 * at call time.
	 */
	public String GetMC_AccessToken() {
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strAccessToken;
	}	
	public String GetMC_TokenType() {
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strTokenType;
	}	
	public String GetMC_IdToken() {
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strIdToken;
	}	
	public String GetMC_ExpiresIn() {
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strExpiresIn;
	}	
	public String GetMC_State() {
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strState;
	}	
	public String GetMC_PlatformId() {
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strPlatformId;
	}	
	
	/**
	 * A null URL falls back to a fixed default page; the manager is created on first call and the
	 * int from its Create is returned unchanged.
	 */
	public int CallWebView(int iPosX, int iPosY, int iWidth, int iHeight, String URL) {
		String	sURL		= "https://www.google.co.jp/";					// デフォルト(渡ってこないと起こるはず)
		if (URL != null) {
			sURL = URL;
		}
		if (m_pWebViewMng == null) {
			m_pWebViewMng = new CWebViewMng();
		}
		return m_pWebViewMng.Create(iPosX, iPosY, iWidth, iHeight, sURL);
	}
	
	public int CallWebView_HTML(int iPosX, int iPosY, int iWidth, int iHeight, String HTML) {
		String	sHTML = "file:///android_asset/html/";
				sHTML += HTML;
				sHTML += ".html";
		if (m_pWebViewMng == null) {
			m_pWebViewMng = new CWebViewMng();
		}
		return m_pWebViewMng.Create(iPosX, iPosY, iWidth, iHeight, sHTML);
	}
	
	/**
	 * Does nothing before the first web view call or after CheckTerm, since the manager is then
	 * null.
	 */
	public void TermWebView(int iHandle) {
		if (m_pWebViewMng != null) {
			m_pWebViewMng.GoTermWebView(iHandle);
		}
	}
	
	/**
	 * Static so it can run without an instance; after it, the next CallWebView starts from a fresh
	 * manager.
	 */
	public static void CheckTerm() {
		if (m_pWebViewMng != null) {
			m_pWebViewMng.Term();
			m_pWebViewMng = null;
		}
	}
	
	public String WebViewCallbackMessage(int iHandle) {
		if (m_pWebViewMng != null) {
			return m_pWebViewMng.CallbackMessageWebView(iHandle);
		} else {
			return "";
		}
	}
	
	public void CallFunctionWebView(int iHandle, String FunctionName) {
		if (m_pWebViewMng != null) {
			m_pWebViewMng.CallFuctionJavaScriptWebView(iHandle, FunctionName);
		}
	}
	
	/**
	 * Like CallFunctionWebView, this ignores the call while no manager exists; the two differ only
	 * in which manager method runs.
	 */
	public void DirectCallFunctionWebView(int iHandle, String FunctionName) {
		if (m_pWebViewMng != null) {
			m_pWebViewMng.DirectCallFunctionJavaScriptWebView(iHandle, FunctionName);
		}
	}

	/**
	 * Builds the player and calls its Create only when none exists, so repeated calls keep the
	 * current player.
	 */
	public void VideoView() {
		// ビデオビューの作成
		if (m_pMoviePlayer == null) {
			m_pMoviePlayer = new CMoviePlayer();
			m_pMoviePlayer.Create();
		}
	}

	public boolean VideoViewIsPlay() {
		// ビデオビューの再生チェック
		if (m_pMoviePlayer != null) {
			if (m_pMoviePlayer.IsPlay() == true) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Dropping the player lets the next VideoView build a new one and makes the other video
	 * methods no-ops until then.
	 */
	public void VideoViewStopPlayback() {
		// ビデオビューの再生終了
		if (m_pMoviePlayer != null) {
			m_pMoviePlayer.StopPlayback();
			m_pMoviePlayer = null;
		}
	}
	
	public void VideoViewPause() {
		// ビデオビューの一時停止
		if (VideoViewIsPlay() == false) {
			return;
		}
		if (m_pMoviePlayer != null) {
			m_pMoviePlayer.Pause();
		}
	}

	public boolean VideoViewIsPause() {
		// ビデオビューの一時停止チェック
		if (m_pMoviePlayer != null) {
			return m_pMoviePlayer.IsPause();
		}
		return false;
	}

	public void VideoViewResume() {
		// ビデオビューの再開
		if (m_pMoviePlayer != null) {
			m_pMoviePlayer.Resume();
		}
	}

	public void OpenExtBrowser(String sURI, boolean bUseDefault){
		// 標準ﾌﾞﾗｳｻﾞを外部参照
		CExtBrowser ExtBrowser = new CExtBrowser();
		ExtBrowser.OpenURI(sURI, bUseDefault);
	}
	
	public void SetLongpressEnabled(boolean bEnable) {
		// 長押し動作有効/無効
		spActivity.ms_spActivity.SetLongpressEnabled(bEnable);
	}

	// アプリバージョン名（AndroidManifest.xmlから抜き出し）
	public String GetVersionName() {
		// リソースからパッケージにある情報を取得するフラグ指定
		// 例）０の場合は最低限の情報を取得
		// PackageManager.GET_ACTIVITIES:全てのアクティビティを取得
		// PackageManager.GET_CONFIGURATIONS:アプリケーション環境を取得
		// PackageManager.GET_GIDS:システムグループを取得
		// PackageManager.GET_INSTRUMENTATION:承認のない機能を取得
		// PackageManager.GET_PERMISSIONS:アクセス権を取得
		// PackageManager.GET_PROVIDERS:プロバイダを取得
		// PackageManager.GET_RECEIVERS:Intentを取得
		// PackageManager.GET_SERVICES:サービスを取得
		// PackageManagerインスタンス取得
		PackageManager pm = spActivity.ms_spActivity.getPackageManager();
		// AndroidManifest.xmlから情報取得。引数２はフラグで、アクティビティ・プロバイダなど詳細情報の具体的指定
		PackageInfo packageInfo = null;
		// Stays empty when the package lookup throws NameNotFoundException.
		String strVersionName = "";
		try {
			packageInfo = pm.getPackageInfo(spActivity.ms_spActivity.getPackageName(), 0);
			strVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersionName;
	}

	// ストレージURLの取得
	public String GetStorageURL() {
		// The string resource named storage_url is resolved by name through ResourceUtil, then
		// read from the activity.
		String strValue = spActivity.ms_spActivity.getString(ResourceUtil.getStringId( spActivity.ms_spActivity, "storage_url"));
		return strValue;
	}

	// 機種名の取得
	public String GetModelName() {
		return Build.MODEL;
	}

	// OSﾊﾞｰｼﾞｮﾝ名の取得
	public String GetOsVersionName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Free bytes on the file system holding the app's cache directory, as StatFs measures it at
	 * call time.
	 */
	public long GetStorageFreeSize() {
		long iRet = 0;
		// getCacheDir
		{
			String path = spActivity.ms_spActivity.getCacheDir().getPath();
			StatFs	fs		= new StatFs(path);
			long	iSize	= fs.getFreeBytes();
			iRet += iSize;
		}
		return iRet;
	}

	public long GetNativeAllocSize() {
		return Debug.getNativeHeapAllocatedSize();
	}
	public long GetNativeFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}
	public boolean IsNetworkOnLine() {
		ConnectivityManager connMgr = (ConnectivityManager) spActivity.ms_spActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = connMgr.getActiveNetworkInfo();
		 // False when there is no active network at all; otherwise whether that network is
		 // connected.
		 boolean bRet = false;
			if (info != null) {
				bRet = info.isConnected();
			}
		 return bRet;
	}
	public void CallMailer(String title, String text, String adress) {
		// メールアカウントを選択します
        Intent intent = new Intent();
        // ACTION_SENDTO
        intent.setAction(Intent.ACTION_SENDTO);
        // メールに設定する
        String str	= "mailto:" + adress;
        // A mailto URI with ACTION_SENDTO limits handlers to mail apps; startActivity throws
        // ActivityNotFoundException when none is installed.
        intent.setData(Uri.parse(str));
        // タイトルを設定します
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // 本文を設定します
        intent.putExtra(Intent.EXTRA_TEXT, text);
        spActivity.ms_spActivity.startActivity(intent);
	}

	// キャッシュメモリを削除
	public void ClearCache(){
		//キャッシュ保存先を取得
		File cacheDir = spActivity.ms_spActivity.getCacheDir();
				
	    // Only the directory's contents are removed; the cache directory itself stays.
	    deleteItemsInDirectory(cacheDir);
	}

    /**
     * Recurses into each subdirectory before deleting it, because File.delete only removes empty
     * directories. Entries whose names end in shaders_cache are not deleted themselves, but the
     * recursion still removes their contents. A missing path or a plain file returns at once.
     */
    private static void deleteItemsInDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory())
            return;

        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                deleteItemsInDirectory(f);
            }

            if (!f.getName().endsWith("shaders_cache")) {
            	f.delete();
            }
        }
    }
	
    // Twitter投稿画面を開く
    public void OpenTwitterApp(String message) {
            // Create intent to show the tweet composer
        	String url = "http://twitter.com/share?text=" + message;
        	// The message is appended to the share URL as given, and the intent opens whatever app
        	// handles that link.
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(url));
        	spActivity.ms_spActivity.startActivity(intent);
    }
    
    public void OpenWebUrl(String url) {
    	Uri uri	= Uri.parse(url);
    	//Intentを作成し、アクションをACTION_VIEWに指定する。これは、URIからアクティビティを起動することを意味する。ここでは、URIをBrowser(Webブラウザ)で開くといったものが当てはまる。
    	Intent intent	= new Intent(Intent.ACTION_VIEW,uri);
    	//Browserアプリを起動する。
    	spActivity.ms_spActivity.startActivity(intent);
    }
    
    /**
     * Each OpenGL method from here to OpenGLViewReflesh forwards its arguments unchanged to one
     * activity method.
     */
    public void OpenGLViewCreateContextAndBindThread(int thread_id) {
    	spActivity.ms_spActivity.createOpenGLViewSubContextAndBindThread(thread_id);
    }

    public void setOpenGLViewSharedContextBind() {
    	spActivity.ms_spActivity.SetOpenGLViewSharedContextBindActivity();
    }

    public void setOpenGLViewSharedContextUnbind() {
    	spActivity.ms_spActivity.SetOpenGLViewSharedContextUnbindActivity();
    }
    
    public void setOpenGLViewTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, int pixels[]) {
    	spActivity.ms_spActivity.SetOpenGLViewTexImage2DActivity( target, level, internalformat, width, height, border, format, type, pixels);
    }

    public void setOpenGLViewGenTexturesActivity(int num, int textures[]) {
    	spActivity.ms_spActivity.SetOpenGLViewGenTexturesActivity(num, textures);
    }
    
    // 再描画 (マッシブレベル変更時)
	public void OpenGLViewReflesh() {
		spActivity.ms_spActivity.refleshOpenGLViewFromMassLevel();
	}
	
	public void AppsFlyerTrackEvent(int iKind, int iParam) {
	}
	
	/**
	 * Uses time since boot from SystemClock.elapsedRealtime: type 0 gives milliseconds, type 1
	 * gives whole seconds truncated (123456 ms gives 123), and any other type returns 0.
	 */
	public long GetSystemUpdateTime(int type) {
		long ret = 0;
		switch (type) {
		case 0:	//[millisec]
			ret = SystemClock.elapsedRealtime();
			break;
		case 1:	//[sec]
			ret = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime());
			break;
		default:
			break;
		}
		return ret;
	}
	
	public void ActivateSensorAdapter(){
		spActivity.ms_spActivity.ActivateSensorAdapter();
	}
	
	public void InactiveSensorAdapter(){
		spActivity.ms_spActivity.InactiveSensorAdapter();
	}

	// クリップボード
	public void CopyToClipboard(String sText) {
		// クリップボートにコピーさせる為に準備する。
		spActivity.ms_spActivity.CopyToClipboard(sText);		
	}
	
	/**
	 * Every method from here to isFzSDK forwards unchanged to the static CFZSDK method of the same
	 * name.
	 */
	public void showLoginView() {
		CFZSDK.showLoginView();
	}
	
	public void showSplashView() {
		CFZSDK.showSplashView();
	}
	
	public String addGameTime(long addTime) {
		return CFZSDK.addGameTime(addTime);
	}
	
	public void showUserCenter() {
		CFZSDK.showUserCenter();
	}
	
	public void setShowMI(boolean visible) {
		CFZSDK.setShowMI(visible);
	}
	
	public void checkGameVersion() {
		CFZSDK.checkGameVersion();
	}
	
	public void setRoleInfo(String role_id, String role_name, String role_level) {
		CFZSDK.setRoleInfo(role_id,role_name,role_level);
	}
	
	public boolean isFzSDK() {
		return CFZSDK.isFzSDK();
	}
	
	/**
	 * Default dialog title for all three dialog methods when Title is null, assembled once at
	 * class load from four char values.
	 */
	static String sc_StrTile = String.valueOf((char)0x7cfb) + String.valueOf((char)0x7edf) + String.valueOf((char)0x6d88) + String.valueOf((char)0x606f);		// 系统消息
}

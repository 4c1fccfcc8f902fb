/*
 * Hosts a native engine reached through WrapJNI inside an Android activity, drawing through an
 * OpenGLView and forwarding lifecycle, touch, gesture, Back key and low-memory events to it.
 * onCreate gathers device facts, sets full-screen flags, builds a RelativeLayout holding the GL
 * view and three text overlays, and initializes the native app. It then starts a worker thread
 * that releases the render loop and polls WrapJNI.IsTermApp once a second, finishing the activity
 * when that returns nonzero. Pause and resume wrap native sleep/resume calls in
 * sleepAppLock/sleepAppUnLock and also pause and restart the GL view, sensor adapter and web
 * views. The class also offers in-app purchase wrappers, AlarmManager-based local notifications,
 * clipboard copy and GL texture helpers that other code calls into.
 */
package dalnorix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// ################################################
// スーパークラスActivity
// ################################################
public abstract class spActivity extends Activity
			implements Runnable,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener,CDialogFragment.Callback
{
	// ################################################
	// 定義
	// ################################################
	public final static boolean USE_Purchase=true;		// 課金処理 APIを利用する

	/**
	 * Initial value of m_iGoogleApiResult, set in initAppProc, so a real result code can be told
	 * apart from no reply yet.
	 */
	public final static int RESULT_NONE=-9;				// GoogleApi返答が無い状態

	// ################################################
	// public定数
	// ################################################
	public final static int msf_iDebug=1;			// Debugモード

	// ################################################
	// static変数
	// ################################################
	public static spActivity ms_spActivity;	// spActivity参照
	/**
	 * onCreate overwrites this before SetupSystemUI first reads it: 0 on KitKat (API 19) and
	 * later, 1 below, which picks the simpler full-screen flag set.
	 */
	public static int ms_iLessOS_4_4=1;		// 4.4のOSより以前のバージョンをチェック(true-低い)
	/**
	 * Passed to TextView.setTextSize(float), which treats the value as scaled pixels (sp).
	 */
	private static int ms_iSizeText=16;		// TextViewのサイズ
	/**
	 * Both this and ms_display are filled once in onCreate from the window manager's default
	 * display.
	 */
	public static float ms_fRefeshRate;		// ディスプレイのリフレッシュレート
	public static Display ms_display;				// ディスプレイ情報
	/**
	 * Static, so a single adapter is shared; onStop stops it and clears it, and ResumeProc or
	 * ActivateSensorAdapter create a new one.
	 */
	public static SensorAdapter m_cSensorAdapter=null;						// SensorAdapter

	public IInAppBillingService mService;

	/**
	 * ms_aTextView here, and the three per-instance text arrays, are sized from this value when
	 * they are created; changing it later does not resize them.
	 */
	public static int ms_iNumTextView=3;
	public static TextView[] ms_aTextView=new TextView[ms_iNumTextView];				// 文字列表示用TextView

	/**
	 * Guards the text buffers and update flags shared between updateText, called from any thread,
	 * and the UI-thread runnable in updateTextView.
	 */
	static theLock ms_lockObject = new theLock();	// ロックオブジェクト

	static class theLock
	{
		theLock()
		{
		}
	}

	// ################################################
	// private変数
	// ################################################
	private RelativeLayout m_Layout;			// Activity内のレイアウト用
	private SensorManager m_sensorManager;		// センサーマネージャ

	public EditText m_editText;

	public CMarvConnect_data m_cMarvConnect_data;	// MC用データ取得構造体

	// ################################################
	// private定数
	// ################################################
	private final int WC = WindowManager.LayoutParams.WRAP_CONTENT;

	/**
	 * Set in onStop and read in ResumeProc.
	 */
	private boolean bIsActive_SensorAdapter=false;

	// ################################################
	// private変数
	// ################################################
	OpenGLView m_OpenGLView = null;
	/**
	 * Filled by showUpdateTime.
	 */
	private String m_strTimeStamp = "";			// apkのタイムスタンプ

	/**
	 * Created in onCreate; onTouchEvent feeds it every event and SetLongpressEnabled changes its
	 * long-press setting.
	 */
	private GestureDetector m_ges;						// ジェスチャーの取得用変数(OS4.0以降のboolean GestureDetector.setIsLongpressEnabled(boolean);を使うため)

	private Thread m_thread;					// スレッド用変数

	/**
	 * Created lazily by createPurchase and released by deletePurchase; every wrapper below checks
	 * it for null first.
	 */
	protected PurchaseProc m_Purchase=null;	// 課金処理

	private boolean m_bIntentInProgress;

	public int m_iGoogleApiResult;


	// ################################################
	// public変数
	// ################################################
	public boolean m_IsReceiveMCData = false;
	public String m_strURLSchemeURL = "";
	/**
	 * Set to a result code from RESULT_NONE by code outside this class.
	 */
	public boolean m_bIsGoogleApiResponsed = false;			// GoogleApiからの返答があったか


	/**
	 * Copied from ConfigurationInfo.reqGlEsVersion in onCreate, so it keeps that packed form:
	 * major version in the upper 16 bits and minor in the lower.
	 */
	public int m_iVerOpenGL = 0;

	private String m_CopyText = "";

	/**
	 * run() loops while this is true; the loop also ends when WrapJNI.IsTermApp returns nonzero.
	 */
	private boolean m_bLoopThread = true;		// メインループ抜け用フラグ

	/**
	 * Two-stage text buffers: m_aStrText_public holds strings staged by updateText, m_aStrText
	 * holds the committed snapshot that updateTextView displays, and m_abStrUpdateFlag marks which
	 * slots need a refresh.
	 */
	private String m_aStrText_public[]=new String[ms_iNumTextView];
	private String m_aStrText[]=new String[ms_iNumTextView];
	private boolean m_abStrUpdateFlag[]=new boolean[ms_iNumTextView];
	/**
	 * When false, updateTextView clears flagged views instead of showing their text.
	 */
	private boolean m_bEnableFlag_StrUpdate=true;

	/**
	 * Incremented in onPause and used only in log lines, to pair start/end messages across
	 * lifecycle callbacks.
	 */
	int m_iCountPause=0;

	// ################################################
	// Update Timeの表示
	// ################################################
	public void showUpdateTime()
	{
		// Opens the installed APK as a zip and takes the stored modification time of
		// META-INF/MANIFEST.MF; any failure, including a missing entry giving null, is caught and
		// logged, and m_strTimeStamp keeps its previous value.
		try
		{
			// APKパスのファイル作成
			File f = new File(getApplicationInfo().sourceDir);
			ZipFile z = new ZipFile(f);

			// 日付の取得
			ZipEntry e =z.getEntry("META-INF/MANIFEST.MF");
			long modTime = e.getTime();
			Date date = new Date(modTime);

			// 表示用フォーマット設定
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy'年'MM'月'dd'日'kk'時'mm'分'ss'秒'");
			m_strTimeStamp = String.format("%s", sdf.format(date));

			//Fileクローズ
			z.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ################################################
	// UUID作成
	// ################################################
	public String mkUUID()
	{
		// Random (version 4) UUID in the 36-character hyphenated form; a new one is made on each
		// call, and initAppProc passes one to native code on every launch.
		String strUUID = UUID.randomUUID().toString();
		Log.d("mkUUID", "【" + strUUID + "】");
		return strUUID;
	}



	// ################################################
	// 物理メモリ確認
	// ################################################
	public void getMemoryInfo()
	{
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		// totalMem is in bytes; two integer divisions give whole megabytes, e.g. 3221225472 bytes
		// / 1024 / 1024 = 3072.
		WrapJNI.setSizePysicalMemoryMB((int)(memInfo.totalMem / 1024 / 1024));
	}

	// ################################################
	// device情報確認
	// ################################################
	public void getDeviceInfo()
	{
		Log.d("[getDeviceInfo]", "BOARD  <" + android.os.Build.BOARD + ">");
		Log.d("[getDeviceInfo]", "DEVICE <" + android.os.Build.DEVICE + ">");
		Log.d("[getDeviceInfo]", "HARDWARE <" + android.os.Build.HARDWARE + ">");
		Log.d("[getDeviceInfo]", "PRODUCT <" + android.os.Build.PRODUCT + ">");
		Log.d("[getDeviceInfo]", "MANUFACTURER <" + android.os.Build.MANUFACTURER + ">");
		Log.d("[getDeviceInfo]", "MODEL <" + android.os.Build.MODEL + ">");
	}

    //バージョン名を取得
    //manifest.xmlで定義されたandroid:versionName=""
    public static String getVersionName(Context context){
        // Returns "" when the package lookup throws NameNotFoundException; otherwise it returns
        // whatever versionName the manifest sets.
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
        	PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
        }
        return versionName;
    }

    //バージョン名を設定
    public void setVersion()
    {
		String strVersionName = getVersionName(this);
		WrapJNI.setVersionName(strVersionName);
    }

	// ################################################
	// 表示をすべてにする
	// ################################################
	@SuppressLint("InlinedApi")
	public void SetupSystemUI(boolean bBoot)
	{

		// requestWindowFeature only takes effect before setContentView, so it runs only on the
		// boot call, which onCreate makes before building the layout.
		if(bBoot)
		{
			// タイトルを非表示にする
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // タイトル非表示
		}

		// 全画面表示にする
		int iSystemUI_Cur=getWindow().getDecorView().getSystemUiVisibility();
		int iSystemUI_Set;

		// Immersive-sticky and hide-navigation flags are used only on KitKat and later; older
		// systems get low-profile plus fullscreen.
		if(ms_iLessOS_4_4!=0)
		{
			iSystemUI_Set=View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		else
		{
			iSystemUI_Set=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// The touch handler calls this on every event, so the flags are written only when they
		// differ from the current ones.
		if(iSystemUI_Cur!=iSystemUI_Set)
		{
			getWindow().getDecorView().setSystemUiVisibility(iSystemUI_Set);
		}
		if(bBoot)
		{
			// HIDE化した時のリスナ設定(Resume時にも呼ばれるので要注意)
	        final int finalISystemUI_Set=iSystemUI_Set;

			// Registered once at boot: whenever the system changes visibility (for example the
			// user swipes the bars in), the listener re-applies the flag set captured at that
			// time.
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener()
					{
		                @Override
		                public void onSystemUiVisibilityChange(int visibility)
		                {
		                	getWindow().getDecorView().setSystemUiVisibility(finalISystemUI_Set);
		                }
		            });
		}
	}

	static final int REQUEST_PERMISSION_CODE = 1;

	/**
	 * Blocks the calling thread on this activity's monitor until doNotify; wait releases the
	 * monitor meanwhile. Any exception, including interruption, ends the wait silently.
	 */
	private synchronized void doWait()
	{
		try
		{
			wait();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Shares the monitor with doWait and with the synchronized onPause, onResume and onPostResume.
	 */
	private synchronized void doNotify()
	{
		notifyAll();
	}

	/**
	 * True only if every listed permission is granted; an empty array yields true.
	 */
	private boolean isPermissionGranted(String[] permissions)
	{
		for(String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}

	// パーミッション許可依頼
	private void requestPermission()
	{
		// Asks only when not yet granted, then blocks the calling thread until
		// onRequestPermissionsResult calls doNotify.
		String permissions[] = {"android.permission.READ_PHONE_STATE"};

		if (!isPermissionGranted(permissions))
		{
			ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
			doWait();
		}
	}

	// ################################################
	// パーミッション結果受け取り
	// ################################################
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Results for other request codes return without waking a thread blocked in doWait.
		if(requestCode != REQUEST_PERMISSION_CODE)
		{
			return;
		}
		isPermissionGranted(permissions);

		doNotify();
	}

	// ################################################
	// Activity生成時の処理
	// ################################################
	@Override
	protected void onCreate(Bundle icicle)
	{
		// Crash reporting is set up first so it covers the rest of setup.
		super.onCreate(icicle);

		// クラッシュレポートの初期化
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		// device情報の取得
		getDeviceInfo();

		// 物理メモリの確認
		getMemoryInfo();

		// Version名の設定
		setVersion();


		ActivityManager activityManager =(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// reqGlEsVersion packs the version, e.g. 0x30000 means 3.0 and 0x20000 means 2.0.
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

		//確認
		m_iVerOpenGL = configurationInfo.reqGlEsVersion;


		// 4.4のOSより以前のバージョンをチェック(1-低い)
		ms_iLessOS_4_4 = 0;
		// Must be set before SetupSystemUI(true) below, which chooses its flags from this value.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ms_iLessOS_4_4 = 1;

		SetupSystemUI(true);

		// ディスプレイ情報の取得
		ms_display=getWindowManager().getDefaultDisplay();
		ms_fRefeshRate=ms_display.getRefreshRate();

		// Static reference used by the static notification icon helpers and by other code needing
		// the current activity.
		ms_spActivity=this;
		// ジェスチャーの取得用変数
        m_ges = new GestureDetector(this, this);


		// Activityへのレイアウトを作成
		m_Layout=new RelativeLayout(this);
		setContentView(m_Layout);

		// openGLView
		m_OpenGLView=new OpenGLView(getApplication(), this);
		// The render loop is held asleep here; run() releases it once the worker thread starts.
		m_OpenGLView.RenderLoop_Sleep(true);

		m_Layout.addView(m_OpenGLView);

		// 文字列表示用TextView
		for(int ii=0;ii<ms_iNumTextView;ii++)
		{
			// Each view sits at the layout's top-left with wrap-content size, so all three
			// overlap; updateTextView puts ii leading newlines before slot ii's text, which stacks
			// them, e.g. slot 2 starts on the third line.
			ms_aTextView[ii]=new CTextView(this);
			ms_aTextView[ii].setTextSize(ms_iSizeText);
			m_Layout.addView(ms_aTextView[ii], new RelativeLayout.LayoutParams(WC, WC));
		}


		// Proc系のアプリ初期化
        initAppProc();

        // センサ
        m_sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);

		// スレッド生成
		m_thread = new Thread(this);
		m_thread.start();
		Log.d("Orvell","thread");
	}

	// ################################################
	// アプリ開始処理がおわったら呼び出す
	// (EntryPoint終了を待つためアプリ毎に設定)
	// ################################################
    private void initAppProc()
    {
		// Fileプロシジャのプロシジャ登録
		WrapJNI.initFileAASM(getAssets());

		// パス設定
		WrapJNI.setPath(
				this.getFilesDir().toString(),
				WrapJNI.EPath.EPath_Data.Value());

		WrapJNI.setPath(
				this.getCacheDir().toString(),
				WrapJNI.EPath.EPath_Cache.Value());

		try
		{
			Point pointScreen = new Point();
			// リアルサイズ取得
			ms_display.getRealSize(pointScreen);

			// 画面サイズを渡してアプリ初期化
			WrapJNI.initAppAct(this, pointScreen.x, pointScreen.y);

			// UUID作成
			WrapJNI.setUUID(mkUUID());

		}
		catch (Exception e)
		{
			// 例外処理
		}

		m_cMarvConnect_data = new CMarvConnect_data();

		m_iGoogleApiResult = RESULT_NONE;
    }

	// ################################################
	// スレッド
	// ################################################
	@Override
	public void run()
	{
		// glスレッド起動
		m_OpenGLView.RenderLoop_Sleep(false);

		// スレッド
		while(m_bLoopThread)
		{
			if(WrapJNI.IsTermApp()!=0) break;

			sleep();
		}
		finish();
	}

	// ################################################
	// スレッドスリープ処理
	// ################################################
	public void sleep()
	{
		try
		{
			// One-second poll interval; an interrupt just ends the current sleep early.
			Thread.sleep(1000L, 0);
		}
		catch(InterruptedException ex)
		{
		}
	}

	// ################################################
	// 文字列更新
	// ################################################
    public void updateText(String str,int iIdx)
    {
    	// Index 0..2 stages a string and flags that slot; a negative index commits by copying all
    	// staged strings into m_aStrText; an index of 3 or more is ignored. Example:
    	// updateText("HP",1), then updateText(null,-1), then updateTextView shows "\nHP" in slot
    	// 1.
    	synchronized (ms_lockObject)
    	{
	    	if(iIdx>=0&&iIdx<ms_iNumTextView)
	    	{
	    	    m_aStrText_public[iIdx]=str;
	    		m_abStrUpdateFlag[iIdx]=true;
	    	}
	    	else
	    	{
	    		if(iIdx<0)
	    		{
	    			for(int ii=0;ii<ms_iNumTextView;ii++)
	    			{
	    				m_aStrText[ii]=m_aStrText_public[ii];
	    			}
	    		}
	    	}
    	}
    }


	public void updateTextView()
	{
		// Posted to the UI thread because views may only be changed there; the lock keeps a commit
		// in updateText from running mid-refresh.
		runOnUiThread(new Runnable()
		{
				@Override
				public void run()
				{
					String strRETURN="";
					synchronized (ms_lockObject)
					{
						for(int ii=0;ii< ms_iNumTextView;ii++)
						{
							if(m_abStrUpdateFlag[ii])
							{
								if(ms_aTextView[ii]!=null)
								{
									if(m_bEnableFlag_StrUpdate)
									{
										ms_aTextView[ii].setText(strRETURN+ m_aStrText[ii]);
									}
									else
									{
										ms_aTextView[ii].setText("");
									}
									// The flag is cleared only when the view exists, so a slot
									// with a null view stays pending.
									m_abStrUpdateFlag[ii]=false;
								}
							}
							// Grows by one newline per slot whether or not the slot was flagged,
							// keeping each slot's line offset equal to its index.
							strRETURN=strRETURN+"\n";
						}
					}
				}
		});
	}

	// ###################################
	// 課金処理 生成
	// ###################################
	public PurchaseProc createPurchase()
	{
		// Creates at most one PurchaseProc and calls setup on it; later calls return the same
		// instance until deletePurchase clears it.
		if(m_Purchase==null)
		{
			m_Purchase=new PurchaseProc();

			m_Purchase.setup(this);
		}

		return m_Purchase;
	}

	// ###################################
	// 課金処理 破棄
	// ###################################
	public void deletePurchase()
	{
		if(m_Purchase!=null)
		{
			// endStep is called before the reference is dropped, so the next createPurchase starts
			// a fresh instance.
			m_Purchase.endStep();
			m_Purchase=null;
		}
	}

	// ###################################
	// 課金処理 セットアップステップ
	// ###################################
	public void purchaseSetupStep()
	{
		if(m_Purchase!=null) m_Purchase.setupStep();
	}
	// ###################################
	// 課金処理 launchPurchaseFlow
	// ###################################
	public void purchaselaunchPurchaseFlow(String itemid,String payload)
	{
		if(m_Purchase!=null) m_Purchase.launchPurchaseFlow(itemid,payload);
	}

	// ###################################
	// 課金処理 エラーチェック
	// ###################################
	public boolean purchaseChkError()
	{
		// With no purchase object this reports no error (false), and purchaseGetErrorMsg returns
		// "".
		if(m_Purchase!=null) return m_Purchase.ChkError();
		return false;
	}

	// ###################################
	// 課金処理 エラーメッセージ取得
	// ###################################
	public String purchaseGetErrorMsg()
	{
		if(m_Purchase!=null) return m_Purchase.GetErrorMsg();
		return "";
	}

	// ###################################
	// MC用データ設定
	// ###################################
    private void SetMCData(Uri uri)
    {

		// Copies six query parameters into m_cMarvConnect_data; each missing one becomes "", so
		// after this call none of the six fields is null.
		if (m_cMarvConnect_data == null) m_cMarvConnect_data = new CMarvConnect_data();

		String strTmp;
	    	// MA URLSchemeの変換結果を獲得

		// access_token
		strTmp = uri.getQueryParameter("access_token");
		if (strTmp != null)
		{
			m_cMarvConnect_data.m_strAccessToken = strTmp;
		}
		else
		{
			m_cMarvConnect_data.m_strAccessToken = "";
		}
		// token_type
		strTmp = uri.getQueryParameter("token_type");
		if (strTmp != null)
		{
			m_cMarvConnect_data.m_strTokenType = strTmp;
		}
		else
		{
			m_cMarvConnect_data.m_strTokenType = "";
		}

		// id_token
		strTmp = uri.getQueryParameter("id_token");
		if (strTmp != null)
		{
			m_cMarvConnect_data.m_strIdToken = strTmp;
		}
		else
		{
			m_cMarvConnect_data.m_strIdToken = "";
		}

		// expires_in
		strTmp = uri.getQueryParameter("expires_in");
		if (strTmp != null)
		{
			m_cMarvConnect_data.m_strExpiresIn = strTmp;
		}
		else
		{
			m_cMarvConnect_data.m_strExpiresIn = "";
		}

		// state
		strTmp = uri.getQueryParameter("state");
		if (strTmp != null)
		{
			m_cMarvConnect_data.m_strState = strTmp;
		}
		else
		{
			m_cMarvConnect_data.m_strState = "";
		}

		// platform_id
		strTmp = uri.getQueryParameter("platform_id");
		if (strTmp != null)
		{
			m_cMarvConnect_data.m_strPlatformId = strTmp;
		}
		else
		{
			m_cMarvConnect_data.m_strPlatformId = "";
		}

		// Set only here in this class, telling other code that fresh MC data has arrived.
		m_IsReceiveMCData = true;

		// Tagged "onResume" because this runs from ResumeProc; the access and id tokens are not
		// logged.
		Log.d("onResume", m_cMarvConnect_data.m_strTokenType);
		Log.d("onResume", m_cMarvConnect_data.m_strExpiresIn);
		Log.d("onResume", m_cMarvConnect_data.m_strState);
		Log.d("onResume", m_cMarvConnect_data.m_strPlatformId);
    }

	// ###################################
	// Activity非表示処理
	// ###################################
	@Override
	protected void onStop()
	{
		super.onStop();

		// Records whether a sensor adapter was live, so ResumeProc starts a new one only then.
		bIsActive_SensorAdapter=(m_cSensorAdapter!=null);
		if(m_cSensorAdapter!=null)
		{
			// Stopped here in onStop, while SleepProc in onPause leaves sensors running.
			m_cSensorAdapter.stopSensor(m_sensorManager);
		}
		m_cSensorAdapter=null;
	}

	// ###################################
	// Activity中断処理
	// ###################################
	@Override									// 非表示状態になった時の処理
	protected synchronized void onPause()	// synchronized : syncronizeする
	{					//オーバーライドしたいときにここに書く
		// synchronized shares the activity monitor with doWait/doNotify and onResume.
		super.onPause();
		m_iCountPause++;
		Log.d("-spActivity-","onPause() start "+Integer.toString(m_iCountPause));

		// Native sleep runs under sleepAppLock before the GL view pauses; ResumeProc runs these
		// steps in reverse order.
		SleepProc();

		Log.d("-spActivity-","onPause() end "+Integer.toString(m_iCountPause));
	}

	// ###################################
	// サスペンド解除処理
	// ###################################
	@Override
	protected synchronized void onResume()
	{
		super.onResume();
		Log.d("-spActivity-","onResume() start "+Integer.toString(m_iCountPause));

		ResumeProc();

		Log.d("-spActivity-","onResume() end "+Integer.toString(m_iCountPause));

	}


	// ###################################
	// サスペンド関連
	// ###################################
    @Override
    protected synchronized void onPostResume()
    {
        super.onPostResume();
		Log.d("-spActivity-","onPostResume() start "+Integer.toString(m_iCountPause));

		Log.d("-spActivity-","onPostResume() end "+Integer.toString(m_iCountPause));
    }

	// ###################################
	// サスペンド関連
	// ###################################
    @Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
    	super.onWindowFocusChanged(hasFocus);
		Log.d("-spActivity-","onWindowFocusChanged() start "+Integer.toString(m_iCountPause));

		Log.d("-spActivity-","hasFocus : "+Boolean.toString(hasFocus));
        Log.d("-spActivity-","onWindowFocusChanged() end "+Integer.toString(m_iCountPause));
	}

	// ###################################
	// アプリsleep処理
	// ###################################
	public void SleepProc()
	{
		Log.d("-spActivity-","SleepProc() start"+Integer.toString(m_iCountPause));

		WrapJNI.sleepAppLock();
    	WrapJNI.sleepApp();
    	WrapJNI.sleepAppUnLock();

		if(m_OpenGLView!=null) m_OpenGLView.onPause();

		CWebViewMng.Pause();

		Log.d("-spActivity-","SleepProc() end"+Integer.toString(m_iCountPause));
	}


	// ###################################
	// アプリresume処理
	// ###################################
	public void ResumeProc()
	{
		Log.d("-spActivity-", "ResumeProc() start"+Integer.toString(m_iCountPause));

		if(m_OpenGLView!=null)
		{
			// The GL view is resumed before the native resumeApp call.
			m_OpenGLView.onResume();
		}

		// Resume処理
    	WrapJNI.sleepAppLock();
    	WrapJNI.resumeApp();
    	WrapJNI.sleepAppUnLock();

		// Re-applies the full-screen flags without re-registering the listener.
		SetupSystemUI(false);

		// A new adapter is built only when one was live at the last onStop and none exists now.
		if(bIsActive_SensorAdapter&&m_cSensorAdapter==null)
		{
			m_cSensorAdapter=new SensorAdapter(ms_display,m_sensorManager);
		}

		CWebViewMng.Resume();

		// URLSchemeで起動・復帰した場合はそのデータを取得する(一度だけ)
		Uri uri = getIntent().getData();
		if(uri != null)
		{
			m_strURLSchemeURL = uri.toString();
			// An opaque link (no "//") has no query to read: it carries no MC data.
			if(uri.isHierarchical()) SetMCData(uri);
			// Clearing the data makes the link one-shot; a later resume on the same intent finds
			// null and skips this block.
			getIntent().setData(null);
		}
		Log.d("-spActivity-","ResumeProc() end"+Integer.toString(m_iCountPause));

	}

	// ################################################
	// OnNewIntent
	// ################################################
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without this, getIntent would keep returning the launch intent and ResumeProc would
		// never see a link delivered to the running activity.
		setIntent(intent);
	}

	// ################################################
	// 課金画面の結果をPurchaseProcへ渡す
	// ################################################
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(m_Purchase!=null && m_Purchase.onActivityResult(requestCode, resultCode, data)) return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ###################################
	// ###################################
	// キータッチ取得
	// ###################################
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The gesture detector sees each event first; its callbacks below send onDown, onFlick and
		// onTapSingle in addition to the raw touch calls here.
		m_ges.onTouchEvent(event);
		int action = event.getAction();
		int [] m_aiPos=new int[2];
		int iHistory;
		int touch_count;
		touch_count = event.getPointerCount();

		// ポインタIDの取得
		int index = event.getActionIndex();
		int pointerID = event.getPointerId(index);

		// キャンバス絶対位置を取得
		m_OpenGLView.getLocationInWindow(m_aiPos);

		// Each touch re-hides the system bars in case they were revealed.
		SetupSystemUI(false);

		// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP are matched
		// for any pointer.
		switch(	action& MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Batched historical samples go to native code before the current sample, oldest
				// first. Coordinates are made relative to the GL view, e.g. raw y 300 with the
				// view at window y 72 gives 228. On a down, every pointer in the event is reported
				// as down, not only the new one.
				for(iHistory=0;iHistory<event.getHistorySize();iHistory++)
				{
					int ii;
					for(ii=0;ii<touch_count;ii++)
					{
						WrapJNI.onTouchDown(event.getPointerId(ii),
							(int)(event.getHistoricalX(ii,iHistory) -m_aiPos[0]),
							(int)(event.getHistoricalY(ii,iHistory)-m_aiPos[1]));
					}
				}
				// 最終的な入力時のデータを送る
				for(int ii=0;ii<touch_count;ii++)
				{
					WrapJNI.onTouchDown(event.getPointerId(ii),
						(int)(event.getX(ii)-m_aiPos[0]),
						(int)(event.getY(ii)-m_aiPos[1]));
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				for(iHistory=0;iHistory<event.getHistorySize();iHistory++)
				{
					int ii;
					for(ii=0;ii<touch_count;ii++)
					{
						// A pointer-up lifts only the pointer at the action index.
						if((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_UP && ii!=index) continue;
						WrapJNI.onTouchUp(event.getPointerId(ii),
							(int)(event.getHistoricalX(ii,iHistory)-m_aiPos[0]),
							(int)(event.getHistoricalY(ii,iHistory)-m_aiPos[1]));
					}
				}

				// 最終的な入力時のデータを送る
				for(int ii=0;ii<touch_count;ii++)
				{
					if((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_UP && ii!=index) continue;
					WrapJNI.onTouchUp(event.getPointerId(ii),
						(int)(event.getX(ii)-m_aiPos[0]),
						(int)(event.getY(ii)-m_aiPos[1]));
				}
				break;

			case MotionEvent.ACTION_MOVE:
		// Moves report every pointer, historical samples first, then the current positions.
		for(iHistory=0;iHistory<event.getHistorySize();iHistory++)
		{
			int ii;
			for(ii=0;ii<touch_count;ii++)
			{
				WrapJNI.onTouchMove(event.getPointerId(ii),
					(int)(event.getHistoricalX(ii,iHistory)-m_aiPos[0]),
					(int)(event.getHistoricalY(ii,iHistory)-m_aiPos[1]));
			}
			}
			// 最終的な入力時のデータを送る
			for(int ii=0;ii<touch_count;ii++)
			{
				WrapJNI.onTouchMove(event.getPointerId(ii),
					(int)(event.getX(ii)-m_aiPos[0]),
					(int)(event.getY(ii)-m_aiPos[1]));
			}
			break;
		default:
			break;
		}

		// The return value comes from the base class, not from the native calls.
		return super.onTouchEvent(event);
	}

	// ###################################
	// ###################################
	// Android ジェスチャーイベント解析
	// ###################################
	@Override
	public boolean onDown(MotionEvent event)
	{

		// ポインタIDの取得
		int touch_count;
		touch_count = event.getPointerCount();
		int index = event.getActionIndex();
		int pointerID = event.getPointerId(index);

		int []aiPos=new int[2];

		// キャンバス絶対位置を取得
		m_OpenGLView.getLocationInWindow(aiPos);

		// イベント通知
		WrapJNI.onDown(pointerID, (int)event.getX(index) - aiPos[0], (int)event.getY(index) - aiPos[1]);

		return false;
	}

	@Override
	public void onShowPress(MotionEvent event)
	{
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
	}

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
		// ポインタIDの取得
		int touch_count;
		touch_count = event1.getPointerCount();
		int index = event1.getActionIndex();
		int pointerID = event1.getPointerId(index);

		int []aiPos=new int[2];

		// キャンバス絶対位置を取得
		m_OpenGLView.getLocationInWindow(aiPos);

		// イベント通知
		WrapJNI.onFlick(pointerID, (int)event1.getX(index) - aiPos[0], (int)event1.getY(index) - aiPos[1],velocityX,velocityY);

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		// ポインタIDの取得
		int index = event.getActionIndex();
		int pointerID = event.getPointerId(index);

		int []aiPos=new int[2];

		// キャンバス絶対位置を取得
		m_OpenGLView.getLocationInWindow(aiPos);

		// イベント通知
		WrapJNI.onTapSingle(pointerID, (int)event.getX(index) - aiPos[0], (int)event.getY(index) - aiPos[1]);

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	// ###################################
	// ###################################
	// キータッチ取得
	// ###################################
	// ###################################
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = true;

		// Back is sent to native code and super is skipped, so the Activity's own key-down
		// handling does not run for it; every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 戻るボタン
			WrapJNI.onBack();
			bRet = false;
		}
		if (bRet)
		{
			return super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	// ###################################
	// メモリ不足通知
	// ###################################
	@Override
	public void onLowMemory()
	{
		Log.d("spActivity","----------OnLowMemory");
		WrapJNI.onLowMemory();
	}

	// ###################################
	// 長押し検出の有効/無効設定
	// ###################################
	public void SetLongpressEnabled(boolean bEnabled)
	{
		// Changes the detector's long-press setting; onLongPress here is empty either way.
		m_ges.setIsLongpressEnabled(bEnabled);
	}

	// ###################################
	// スリープ抑止(画面常時ON)の設定
	// ###################################
	public void setSleepSuppression(final boolean flg)
	{
		// Posted to the UI thread because window flags must be changed there; callable from any
		// thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(flg)
				{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else
				{
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	// ###################################
	// ###################################
	// 割り込み系
	// ###################################
	// ###################################
	// ###################################
	// ダイアログ処理
	// ###################################
	public boolean		bOnPositive = false;
	public boolean		bOnNegative = false;

	@Override
	public void OnDialogSucceeded(int iRequestCode, int iResultCode, Bundle Param)
	{
		Log.d("OnDialogSucceeded","PushDialogSucceeded");
		// These flags latch: this method only ever sets them to true, and other result codes leave
		// both untouched.
		if (iResultCode == Dialog.BUTTON_POSITIVE)
		{
			bOnPositive = true;
		}
		else if (iResultCode == Dialog.BUTTON_NEGATIVE)
		{
			bOnNegative = true;
		}
	}

	@Override
	public void OnDialogCancelled(int iRequestCode, Bundle Param)
	{
		Log.d("OnDialogCancelled","DialogChancel");
	}

	// ###################################
	// ###################################
	// アプリ終了処理
	// ###################################
	// ###################################

	@Override
	protected void onDestroy()
	{
		Log.d("spActivity","----------OnDestroy");

		// Called before super.onDestroy, while the activity is still fully alive.
		CCallJavaFunc.CheckTerm();

		super.onDestroy();

		Log.d("spActivity","----------After super.OnDestroy");
	}


	// 戻り確認関数
	public void calltest()
	{
		Log.d("spActivity","calltest()");
	}

	// 指定秒後でローカルノーティフィケーションを設定します。
	public void setLocalNotificationAfterSeconed(
			int id,
			long count,				// 指定秒後時を示すカウント
			String title_str,		// タイトル文字列
			String msg_str)			// ユーザーに通知するメッセージ文字列
	{
		// 同一IDの既存のローカルノーティフィケーションが既にあるかもしれないので消す
		cancelLocalNotification(id);

		Calendar cal = Calendar.getInstance();		// 現在時刻取得
		// count is narrowed to int seconds; e.g. 90 sets the alarm 1 minute 30 seconds from now,
		// and Calendar carries into minutes, hours and days.
		cal.add(Calendar.SECOND, (int)count);	// 指定秒後を設定(今の時刻+秒後)
		setLocalNotification(id, cal.getTimeInMillis(), title_str, msg_str);

		//----------------------------------
		// 設定したアラーム時刻の表示
		//----------------------------------
		dispCalendar(cal);
	}

	// 指定日後でローカルノーティフィケーションを設定します。
	public void setLocalNotificationAfterDay(
			int id,
			long count,				// 何日後か、を示すカウント
			String title_str,		// タイトル文字列
			String msg_str)			// ユーザーに通知するメッセージ文字列
	{
		// 同一IDの既存のローカルノーティフィケーションが既にあるかもしれないので消す
		cancelLocalNotification(id);

		Calendar cal = Calendar.getInstance();		// 現在時刻取得
		// Adds calendar days in local time, keeping the current clock time.
		cal.add(Calendar.DAY_OF_MONTH, (int)count);	// 指定日後を設定(今の日付+日後)
		setLocalNotification(id, cal.getTimeInMillis(), title_str, msg_str);

		//----------------------------------
		// 設定したアラーム時刻の表示
		//----------------------------------
		dispCalendar(cal);
	}

	// 指定日時でローカルノーティフィケーションを設定します。
	public void setLocalNotificationDate(
		int id,
		String date_str,		// "yyyy-MM-dd'T'HH:mm:ss"
		String title_str,		// タイトル文字列
		String msg_str)			// ユーザーに通知するメッセージ文字列
	{
		// 同一IDの既存のローカルノーティフィケーションが既にあるかもしれないので消す
		cancelLocalNotification(id);

		Calendar cal = Calendar.getInstance();
		// Parsed in the device's default time zone. On a ParseException the trace is printed and,
		// since the old alarm was already cancelled, no alarm remains for this id.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		df.setTimeZone(TimeZone.getDefault());
		try
		{
			Date date = df.parse(date_str);
			// 年月日設定
			cal.setTime(date);
			setLocalNotification(id, cal.getTimeInMillis(), title_str, msg_str);

			//----------------------------------
			// 設定したアラーム時刻の表示
			//----------------------------------
			dispCalendar(cal);
		}
		catch (ParseException e)
		{
			e.printStackTrace ( ) ;
		}
	}

	/**
	 * アラームテスト用。
	 * カレンダーから年/月/日/時/分/秒をコンソールに表示します。
	* @param calendar
	*/
	private static void dispCalendar(Calendar calendar) {
		//カレンダーから年/月/日/時/分/秒を取り出す
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;	// 0 origin なので、インクリメント
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int am_pm = calendar.get(Calendar.AM_PM);		// 0=am, 1=pm
		int hour = calendar.get(Calendar.HOUR);			// 12時間制なので、時刻が0～11で返ってくる。
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// HOUR is 0–11, so adding 12 × AM_PM gives 0–23, e.g. 3 PM: 3 + 12 × 1 = 15. Minutes and
		// seconds are not zero-padded, so 9:05:07 prints as "9:5.7".
		hour += (12 * am_pm);	// 24時間制表示時の時刻を求める

		//文字列の生成
		StringBuffer sb = new StringBuffer();
		sb.append("alarm set -> " );	// alarm set -> yyyyyear mmmm day dd:dd
		sb.append(year + "year");
		sb.append(month + "mon");
		sb.append(day + "day");
		sb.append(" ");
		sb.append(hour + ":");
		sb.append(minute + ".");
		sb.append(second);

		System.out.println(new String(sb));
	}

	// ノーティフィケーションのアイコン用リソースIDを返します。
	public static int getNotificationIconResID()
	{
		// Depends on ms_spActivity having been set in onCreate.
		return ResourceUtil.getDrawableId(spActivity.ms_spActivity, "ic_notification");
	}

	// ノーティフィケーションのラージアイコン用リソースIDを返します。
	static public int getNotificationLargeIconResID() {
		return ResourceUtil.getDrawableId(spActivity.ms_spActivity,"ic_launcher");
	}

	// ブロードキャスト用アクション文字列を返します。
	public String getNotificationIntentAction() {
		// The package-name prefix keeps the action distinct per app; setLocalNotification and
		// cancelLocalNotification must build the same action for their intents to match.
		return getPackageName() + ".ACTION_NOTIFICATION";
	}

	/**
	 * ローカルノーティフィケーションを設定します。
	 * @param id ノーティフィケーションのID
	 * @param notification_time 表示時刻示すミリ秒数値
	 * @param title_str タイトル文字列
	 * @param msg_str メッセージ文字列
	 */
	@SuppressLint("NewApi")
	public void setLocalNotification(int id, long notification_time, String title_str, String msg_str)
	{
		// The extras carry everything LocalNotificationBroadcastReceiver needs to build the
		// notification, including the icon resource ids and a class to launch.
		Intent intent = new Intent(getApplicationContext(), LocalNotificationBroadcastReceiver.class);
		intent.setAction(getNotificationIntentAction());
		intent.putExtra("notification_id", id);
		intent.putExtra("notification_title", title_str);
		intent.putExtra("notification_text", msg_str);
		intent.putExtra("notification_res_id_icon", getNotificationIconResID());
		intent.putExtra("notification_res_id_large_icon", getNotificationLargeIconResID());
		intent.putExtra("notification_boot_class", getApplicationContext().getClass());

		// The id is the request code, so each id gets its own PendingIntent; FLAG_UPDATE_CURRENT
		// replaces the extras of an existing one with the same id.
		PendingIntent alarm_intent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarm_intent != null)
		{
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Below KitKat set is already exact; KitKat to before Marshmallow needs setExact;
			// Marshmallow and later use setExactAndAllowWhileIdle so the alarm can also fire in
			// Doze idle.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				alarm.set(AlarmManager.RTC_WAKEUP, notification_time, alarm_intent);
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				alarm.setExact(AlarmManager.RTC_WAKEUP, notification_time, alarm_intent);
			}
			else
			{
				alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,notification_time,alarm_intent);
			}

		}
	}


	/**
	 * 設定済みのローカルノーティフィケーションを解除します。
	 * @param id 設定済みのローカルノーティフィケーションに使ったIDを指定します。
	 */
	public void cancelLocalNotification(int id)
	{
		// PendingIntent matching ignores extras and compares action, component and request code,
		// so this bare intent finds the one made by setLocalNotification with the same id.
		Intent intent = new Intent(getApplicationContext(), LocalNotificationBroadcastReceiver.class);
		intent.setAction(getNotificationIntentAction());

		PendingIntent alarm_intent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarm_intent != null)
		{
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Both the alarm and the PendingIntent are cancelled; getBroadcast above creates one
			// if none existed, and it is then cancelled at once.
			alarm.cancel(alarm_intent);
			alarm_intent.cancel();
		}
	}


	// ###################################
	// OpenGL 自前マルチスレッド サブコンテキスト生成 & bind
	// **!注意! 必ずこの関数を呼び終った後からSetOpenGLView〇〇Activityの
	// 　関数を呼び出す事
	// ###################################
	public void createOpenGLViewSubContextAndBindThread(final int thread_id)
	{
		// Per the note above, this must finish before the SetOpenGLView…Activity methods are used
		// from that thread.
		if(m_OpenGLView!=null) m_OpenGLView.CreateSubContextAndBindThread(thread_id);
	}


	// ###################################
	// OpenGL SharedEGLContextを生成したスレッド上でbindする
	// ###################################
    public void SetOpenGLViewSharedContextBindActivity()
    {
		if(m_OpenGLView!=null) m_OpenGLView.bindSharedContext();
    }


	// ###################################
	// OpenGL SharedEGLContextを生成したスレッド上でbindを解除する
	// ###################################
    public void SetOpenGLViewSharedContextUnbindActivity()
    {
		if(m_OpenGLView!=null) m_OpenGLView.unbindSharedContext();
    }



	// ###################################
	// OpenGL Activity**
	// ###################################
    public void SetOpenGLViewTexImage2DActivity(
    		final int target,
    		final int level,
    		final int internalformat,
    		final int width,
    		final int height,
    		final int border,
    		final int format,
    		final int type,
    		final int[] pixels)
    {
		if(m_OpenGLView!=null)
		{
			// Runs later on the GL thread; IntBuffer.wrap does not copy, so the caller's pixel
			// array must not change until the event has run.
			m_OpenGLView.queueEvent(
					new Runnable()
					{
						@Override
						public void run()
						{
							GLES20.glTexImage2D(target,level,internalformat,width,height,border,format,type,IntBuffer.wrap(pixels));
						}
					});
		}
    }
	// ###################################
	// OpenGL Activity**
	// ###################################
    public void SetOpenGLViewGenTexturesActivity(
    		final int n,
    		final int[] textures)
    {
		if(m_OpenGLView!=null)
		{
			m_OpenGLView.queueEvent(
					new Runnable()
					{
						@Override
						public void run()
						{
							// glGenTextures fills the caller's array on the GL thread, so the
							// names are not there yet when this method returns.
							GLES20.glGenTextures(n,textures,0);
						}
					});
		}
    }

	// ###################################
	// 物理メモリから画質設定処理
	// ###################################
	public void refleshOpenGLViewFromMassLevel()
	{
		if(m_OpenGLView!=null)
		{
			// Posted to the main looper with no delay. When SetConfigQualityLevel reports a
			// change, native code is put to sleep with the shared context bound, the GL view is
			// paused and resumed, and native code is resumed; each native step is wrapped in the
			// sleep lock.
			Handler handler=new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(m_OpenGLView.SetConfigQualityLevel(WrapJNI.getQualityLevel()))
						{
							Log.d("-spActivity-","___refleshOpenGLViewFromMassLevel run SetConfigQualityLevel___start");

							WrapJNI.sleepAppLock();
							WrapJNI.setFirstResume();

							m_OpenGLView.bindSharedContext();
							WrapJNI.sleepApp();
							m_OpenGLView.unbindSharedContext();
							WrapJNI.sleepAppUnLock();

							m_OpenGLView.onPause();
							m_OpenGLView.onResume();

							WrapJNI.sleepAppLock();
							WrapJNI.resumeApp();
							WrapJNI.sleepAppUnLock();

							Log.d("-spActivity-","___refleshOpenGLViewFromMassLevel run SetConfigQualityLevel___end");
						}
					}
					},0);
		}
	}

	// ###################################
	// センサアダプタのアクティブ化処理
	// ###################################
	public void ActivateSensorAdapter()
	{
		// Idempotent: an existing adapter is kept.
		if(m_cSensorAdapter==null)
		{
			m_cSensorAdapter=new SensorAdapter(ms_display,m_sensorManager);
		}
	}

	// ###################################
	// センサアダプタの非アクティブ化処理
	// ###################################
	public void InactiveSensorAdapter()
	{
		// Safe to call repeatedly; the adapter is always left null.
		if(m_cSensorAdapter!=null) m_cSensorAdapter.stopSensor(m_sensorManager);
		m_cSensorAdapter=null;
	}

	// ###################################
	// クリップボードコピー
	// ###################################
	public void CopyToClipboard(String sText)
	{
		// The runnable reads m_CopyText when it runs on the main thread, not the value at posting
		// time.
		m_CopyText = sText;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ClipData.Item copyString = new ClipData.Item(m_CopyText);
				String[] MIMEtype = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
				// Plain-text clip with an empty label; nothing is copied if the clipboard service
				// is unavailable.
				ClipData cd = new ClipData(new ClipDescription("", MIMEtype), copyString);
				ClipboardManager cr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (cr != null) {
					cr.setPrimaryClip(cd);
					Log.d("CopyToClipboard", "コピー完了");
				}
			}
		});
	}


	// ###################################
	// MC関係
	// ###################################
	public class CMarvConnect_data
	{
		/**
		 * Filled by SetMCData from the link's query; each field is "" when its parameter is
		 * absent.
		 */
		String m_strAccessToken;
		String m_strTokenType;
		String m_strIdToken;
		String m_strExpiresIn;
		String m_strState;
		String m_strPlatformId;
	}

}

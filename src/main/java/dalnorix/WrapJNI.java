/*
 * Declares the Java side of the native engine's interface as static methods only: app lifecycle,
 * drawing, sound, input, file paths, HTTP results, login and purchase notices cross into the
 * library through them. No Java state is kept; the EPath enum is the only Java-implemented logic,
 * mapping path kinds to the integers the native path calls expect.
 */
package dalnorix;

import android.app.Activity;
import android.content.res.AssetManager;

/**
 * Static bridge into the native library "dalnorix", loaded once when the class is initialized. If
 * loading fails, class initialization fails and no method here is usable. Each native name and
 * parameter list must match a symbol exported by that library. Renaming a method, moving the
 * class, or changing a parameter type raises UnsatisfiedLinkError on the first call.
 */
public class WrapJNI
{
	static{   System.loadLibrary("dalnorix");  }

	public static native void setFirstResume();
	
	public static native void initMainTH();
	public static native void loopMainTH();
	public static native void sleepAppLock();
	public static native void sleepAppUnLock();	
	
	public static native int initApp(int scrW,int scrH);
	/**
	 * initAppAct is the form that also passes the Activity to the native side; initApp takes only
	 * the screen size.
	 */
	public static native int initAppAct(Activity act,int scrW,int scrH);
		
	public static native void onSplashFinish();
	public static native void sleepApp();
	public static native void resumeApp();
	public static native void sleepAppSound();
	public static native void resumeAppSound();
	public static native void updateAppSound();
	
	public static native void changeApp(int nMode,int req);
	public static native int drawApp();
	
	/**
	 * Each constant carries a fixed integer, read through Value(); EPath_Num equals the number of
	 * constants before it.
	 */
	enum EPath{
		EPath_Data(0),
		EPath_Cache(1),
		EPath_External(2),
		EPath_Root(3),
		EPath_Num(4),
		;
		private int m_iValue;
		EPath(int iValue){ m_iValue = iValue; }
		public int Value(){ return m_iValue; }
	}
	/**
	 * pathType is a plain int, so callers pass EPath.Value(); the native side sees only the
	 * number, so renumbering the constants changes which path a caller addresses.
	 */
	public static native void setPath(String path,int pathType);

	public static native String getPath(int pathType);
	public static native void initFileAASM(AssetManager asset);
	
	public static native void initDBG();
	public static native String getDBG();
	
	public static native void onDown(int x,int y,int z);
	public static native void onLowMemory();
	
	public static native int getParamValueInt(int n);
	public static native void calcParamAdd(int n,int value);
	public static native void onBack();
	
	public static native void onCheckGameVersion(String version, String sig, String ts, String lang);
	public static native void setHttpStatusCode(int code);
	public static native void cpHttpResponse(byte[] data);
	/**
	 * Unlike cpHttpResponse, this form passes an explicit length alongside the array.
	 */
	public static native void cpHttpResponseSep(byte[] data,int nLen);
	public static native void cpHttpError(int code);
	
	public static native void onTouchDown(int x,int y,int z);
	public static native void onTouchMove(int x,int y,int z);
	public static native void onTouchUp(int x,int y,int z);

	public static native void onTapSingle(int x,int y,int z);
	public static native void onFlick(int x,int y,int z,float _x,float _y);
	
	public static native void onLogin(String username,String uuid);
	public static native String getUserId();
	
	public static native void onReturnTitle();
	
	public static native void setUUID(String uuid);

	public static native void setVersionName(String versionName);
	public static native void setSizePysicalMemoryMB(int size);
	public static native int getQualityLevel();
		
	public static native void SetAccMotion(float x,float y,float z,int stype);
	public static native void setPushNotificationInfo(String tokenText, String userUUID);
	
	public static native void setPurchaseCancel();
	public static native void TouchInit();

	public static native int IsTermApp();
}

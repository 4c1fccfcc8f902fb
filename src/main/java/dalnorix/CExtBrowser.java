/*
 * Opens a URI with an ACTION_VIEW intent from the static activity, optionally aimed at one stock
 * browser component, and retries without a component if that activity is not found.
 */
package dalnorix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

public class CExtBrowser {
	//
	// 標準ﾌﾞﾗｳｻﾞを外部参照
	//
	private Uri m_URI = null;
	public CExtBrowser(){
	}
	public void SetURI(String sURI){
		m_URI = Uri.parse(sURI);
	}
	/**
	 * Does nothing until SetURI has run; an ActivityNotFoundException from the retry reaches the
	 * caller.
	 */
	public void Open(boolean bUseDefault){
		if (null != m_URI) {
			Intent i= new Intent(Intent.ACTION_VIEW, m_URI);
			// 標準ﾌﾞﾗｳｻﾞを明示的に指定
			if (bUseDefault) {
				// This asks for one browser component. If that browser is missing, any browser opens.
				i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			}
			try {
				ActivityCompat.startActivity(spActivity.ms_spActivity, i, null);
			} catch (ActivityNotFoundException e) {
				i.setComponent(null);
				ActivityCompat.startActivity(spActivity.ms_spActivity, i, null);
			}
		}
	}
	public void OpenURI(String sURI, boolean bUseDefault){
		SetURI(sURI);
		Open(bUseDefault);
	}
}

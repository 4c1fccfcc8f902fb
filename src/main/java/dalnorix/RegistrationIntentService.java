/*
 * Background IntentService whose handler loads the default shared preferences and, when
 * ShinoMas.isVisible is set, logs an error-level line with a result string that is always null
 * here.
 */
package dalnorix;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.ralnelor.shinomas.ShinoMas;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        String resultString = null;
        if (ShinoMas.isVisible) Log.e(TAG, "resultString<"+resultString+">" );
    }
}

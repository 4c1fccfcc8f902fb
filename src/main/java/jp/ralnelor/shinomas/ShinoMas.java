/*
 * The main game activity. It passes each lifecycle callback and activity result on to the
 * FZExtendSDK singleton after the superclass call, and publishes itself through the static
 * mainActivity field. The static isVisible flag is set true after onStart or onResume and false
 * after onPause or onStop.
 */
package jp.ralnelor.shinomas;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fz.gamesdk.extend.FZExtendSDK;

import dalnorix.CFZSDK;
import dalnorix.spActivity;

public class ShinoMas extends spActivity {

    private static final String TAG = "MainActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 10210;
    
    /**
     * Set in onCreate and not cleared anywhere here, so it refers to the most recently created
     * instance.
     */
    public static ShinoMas mainActivity;
    public static Boolean isVisible = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShinoMas.mainActivity = this;

        FZExtendSDK.getInstance().activityOnCreate(this,savedInstanceState);

        CFZSDK.registerGame();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        FZExtendSDK.getInstance().activityOnDestroy(this);
        // Ends the whole process once the SDK has been told of the destroy; the SDK call must stay
        // above this line, since nothing after killProcess runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStart(){
        super.onStart();
        FZExtendSDK.getInstance().activityOnStart(this);
        isVisible = true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        FZExtendSDK.getInstance().activityOnPause(this);
        isVisible = false;
    }

    @Override
    protected void onResume(){
        super.onResume();
        FZExtendSDK.getInstance().activityOnResume(this);
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FZExtendSDK.getInstance().activityOnStop(this);
        isVisible = false;
    }

    /**
     * Goes through runOnUiThread, so it can be called from any thread; it shows a platform Toast
     * with LENGTH_LONG.
     */
    public void ToastNotify( final String notificationMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShinoMas.this,
                        notificationMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected  void onActivityResult(int requestCode , int resultCode , Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        FZExtendSDK.getInstance().activityOnActivityResult(this,requestCode,resultCode,data);
    }

}

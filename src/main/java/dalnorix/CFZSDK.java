/*
 * Static bridge between native game code and the extension SDK. Each method passes
 * ShinoMas.mainActivity to the SDK singleton, and the asynchronous calls report back to native
 * code through WrapJNI. A successful login is sent on as a 32-digit zero-padded user ID plus the
 * channel code. A version check reports back on both success and failure, using "no update" with
 * empty strings when it fails. The account-switch callback is installed each time just before the
 * user center opens.
 */
package dalnorix;

import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.extend.callback.SplashCallback;

import java.util.Map;

import jp.ralnelor.shinomas.ShinoMas;


public class CFZSDK {

    /**
     * Registers with a fixed game code and landscape orientation. Both init callbacks are empty,
     * so native code gets no notice of success or failure.
     */
    public static void registerGame() {
        FZExtendSDK.getInstance().registerGame(ShinoMas.mainActivity, "1004", "landscape", new InitCallback() {
            @Override
            public void onSuccess() {

            }
            @Override
            public void onFailed() {}
        });
    }


    public static void showLoginView() {
        FZExtendSDK.getInstance().showLoginView(ShinoMas.mainActivity, new LoginCallback() {
            @Override
            public void callback(int code, String msg, Map data) {
                // Non-zero codes are ignored, so native code is not told about failed or cancelled
                // logins.
                if(code == 0){
                    //登录成功
                    String userid = (String) data.get("userid"); //用户ID
                    String token = (String) data.get("token"); //用于验证用户登录状态
                    // Zero-pads the numeric user ID to 32 digits, so "1234" becomes 28 zeros
                    // followed by 1234. A user ID that is not a decimal int throws
                    // NumberFormatException inside this callback.
                    String strUUID = String.format("%032d", Integer.parseInt(userid));
                    String channel = FZExtendSDK.getInstance().getChannelCode(ShinoMas.mainActivity);
                    WrapJNI.onLogin(strUUID, channel);
                }
            }
        });
    }

    public static void showSplashView() {
        FZExtendSDK.getInstance().showSplashView(ShinoMas.mainActivity, new SplashCallback() {
            //开屏板
            @Override
            public void onSuccess() {
                //开屏完毕(如果有多个开屏，该回调是指全部开屏完毕)
                WrapJNI.onSplashFinish();
            }
            @Override
            public void onFailed() {}
        });
    }

    public static void checkGameVersion() {
        FZExtendSDK.getInstance().getGameVersionInfo(ShinoMas.mainActivity, new Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                if(code == 0){
                    //获取成功
                    String needUpdate = data.get("needUpdate"); //是否需要更新，0：不用更新，1：需要更新
                    String versionName = data.get("versionName"); //版本名字
                    String versionDes = data.get("versionDes"); //版本描述内容
                    String downloadUrl = data.get("downloadUrl"); //下载链接
                    WrapJNI.onCheckGameVersion(needUpdate, versionName, versionDes, downloadUrl);
                }else{
                    // On any non-zero code this reports "no update needed" with empty strings, so
                    // the native side still gets exactly one reply per check.
                    WrapJNI.onCheckGameVersion("0", "", "", "");
                }
            }
        });



    }


    public static void setRoleInfo(String role_id, String role_name, String role_level) {
        // The two middle arguments are fixed at "1"; only the ID, name and level come from the
        // caller.
        FZExtendSDK.getInstance().setRoleInfo(ShinoMas.mainActivity, role_id, role_name, "1", "1", role_level);
    }

    public static String addGameTime(long minute) {
        // The long minute count is narrowed to int, so values above Integer.MAX_VALUE wrap before
        // reaching the SDK.
        return FZExtendSDK.getInstance().addGameTime(ShinoMas.mainActivity, (int) minute);
    }


    public static void showUserCenter() {

        // Installed again on every call, before the user center opens. Any callback from it,
        // whatever its code, sends the game back to the title through WrapJNI.
        FZExtendSDK.getInstance().setSwitchAccountCallback(ShinoMas.mainActivity, new Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data){
                //重新拉起登录
                WrapJNI.onReturnTitle();
            }
        });
        FZExtendSDK.getInstance().showUserCenter(ShinoMas.mainActivity);
    }

    public static void setShowMI(boolean value) {
        FZExtendSDK.getInstance().setShowMI(value);
    }

    public static boolean isFzSDK() {
        return FZExtendSDK.getInstance().isFzSDK();
    }

}

/*
 * Runs the SDK's login window. One activity swaps between panels for stored-key auto login,
 * account login with a server-side history list, guest login, phone and email registration,
 * password recovery, activation code, real-name certification and the agreement page, and it keeps
 * a stack of panel tags for back navigation. Each server call builds a JSON body, passes it to
 * doAsync in a PostRequest and turns the result into a message handled by onHandleMessage, which
 * chains the post-login checks: activation code first, then certification on password-based paths,
 * then a delayed finish. The current account, SDKConfig.TOKEN and the static game activity and
 * callback set by setCallBack are the shared state.
 */
package com.fz.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.base.BaseActivity;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.util.DateFormatUtils;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ObjectMapper;
import com.fz.gamesdk.extend.util.ManifestUtil;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.ScreenShot;
import com.fz.gamesdk.extend.util.StringUtils;
import com.fz.gamesdk.mi.MIViewManager;
import com.fz.gamesdk.model.AccountModel;
import com.fz.gamesdk.model.HistoryModel;
import com.fz.gamesdk.model.SdkConfigModel;
import com.fz.gamesdk.network.RequestConstant;
import com.fz.gamesdk.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every clickable view registered by the init helpers
 * is dispatched by id in onClick, where ids are looked up at run time with getRId rather than
 * compared against generated constants.
 */
public class FZGLoginActivity extends BaseActivity implements View.OnClickListener {
    ImageView fzg_img_login_top;
    FrameLayout fzg_divider_login_top;
    ImageView fzg_img_auto_account;
    private LinearLayout fzg_plate_fast_login_result;
    //登录
    private ImageView fzg_img_login_account_del;
    private EditText fzg_edit_login_account;
    private EditText fzg_edit_login_pw;
    private Button fzg_btn_enter;
    private FrameLayout fzg_plate_fast_enter;
    private TextView fzg_txt_auto_account;
    private Button fzg_btn_logout;
    private ImageView fzg_img_login_pw_del;
    ImageView fzg_img_login_showpw;
    private LinearLayout fzg_plate_pop_anchor;
    private ImageView fzg_img_login_pop;
    private TextView fzg_txt_login_lost_pw;

    //注册
    LinearLayout fzg_plate_go_register;
    EditText fzg_edit_register_phone;
    EditText fzg_edit_register_code;
    EditText fzg_edit_register_pw;
    TextView fzg_txt_register_phone;
    TextView fzg_txt_register_agreement;
    LinearLayout fzg_plate_register_phone;
    FrameLayout fzg_plate_login_top;
    LinearLayout fzg_plate_go_lostpw_service;
    private RelativeLayout fzg_plate_auto_login;
    private LinearLayout fzg_plate_input_acount;
    private RelativeLayout fzg_plate_input_app;
    LinearLayout fzg_plate_input_cert;
    LinearLayout fzg_plate_lostpw;
    LinearLayout fzg_plate_lostpw_next;
    LinearLayout fzg_plate_lostpw_service;
    private LinearLayout fzg_plate_input_acode;
    private LinearLayout fzg_plate_agreement;
    LinearLayout fzg_plate_register_phone_next;
    LinearLayout fzg_plate_register_email;
    LinearLayout fzg_plate_go_register_email;
    LinearLayout fzg_plate_register_email_next;
    Button fzg_btn_register_get_code;
    Button fzg_btn_register_next;
    Button fzg_btn_register;
    Button fzg_btn_register_email;
    Button fzg_btn_register_email_cancel;
    Button fzg_btn_register_email_submit;
    TextView fzg_txt_register_email_agreement;
    Button fzg_btn_lostpw_next;
    Button fzg_btn_lostpw_get_code;
    Button fzg_btn_lostpw_submit;
    Button fzg_btn_cert_submit;
    ImageView fzg_img_register_phone_del;
    ImageView fzg_img_register_email_del;
    ImageView fzg_img_register_code_del;
    ImageView fzg_img_register_pw_del;
    ImageView fzg_img_register_email_pw_del;
    ImageView fzg_img_register_email_showpw;

    ImageView fzg_img_lostpw_account_del;
    EditText fzg_edit_register_email;
    EditText fzg_edit_register_email_pw;
    EditText fzg_edit_lostpw_account;
    EditText fzg_edit_lostpw_code;
    EditText fzg_edit_lostpw_pw;
    TextView fzg_txt_lostpw_account;
    TextView fzg_txt_lostpw_agreement;
    TextView fzg_txt_lostpw_service;
    ImageView fzg_img_lostpw_code_del;
    ImageView fzg_img_lostpw_pw_del;
    ImageView fzg_img_lostpw_showpw;
    EditText fzg_edit_cert_name;
    EditText fzg_edit_cert_code;
    ImageView fzg_img_cert_name_del;
    ImageView fzg_img_cert_code_del;
    Button fzg_btn_fast_enter_success;
    private Button fzg_btn_app_enter;
    private Button fzg_btn_go_account_enter;

    TextView fzg_txt_fast_login_account;
    TextView fzg_txt_fast_login_pw;
    ImageView fzg_img_register_showpw;
    FrameLayout fzg_topbar_plate_left;
    FrameLayout fzg_topbar_plate_right;
    TextView fzg_topbar_txt_title;
    DisplayImageOptions imgOptions;
    private SdkConfigModel mSdkConfigModel;
    /**
     * Tag of the panel currently shown, set by setShowUI; doBack and doClose compare it with
     * VIEW_TAG_CERTIFICATION to turn back or close into continuing the login instead of leaving.
     */
    private String currentViewTag;
    /**
     * Static so setCallBack can store it before this activity exists; MSG_LOGIN_SUCCESS passes it
     * to MIViewManager.initMI and onDestroy clears it.
     */
    private static Activity gameAct;
    /**
     * Receives code 0 with userid, token and channel on success, or -1 with an empty map when
     * login fails or the window is closed; cleared in onDestroy.
     */
    private static LoginCallback mLoginCallback;

    /**
     * Codes 1001 to 1017 and 2000 are this class's own steps; the codes 0 and 3 sent around every
     * request have no case in onHandleMessage.
     */
    final int MSG_LOGIN_SUCCESS_PRE = 1001;
    final int MSG_LOGIN_SUCCESS = 1002;

    final int MSG_AUTO_LOGIN = 1003;
    final int MSG_AUTO_LOGIN_FAILURE = 1004;
    final int MSG_APP_LOGIN = 1005;

    final int MSG_GET_HISTORY_FAILURE = 1011;
    final int MSG_GET_HISTORY_SUCCESS = 1012;
    final int MSG_DEL_HISTORY_SUCCESS = 1013;
    final int MSG_FAST_LOGIN_SUCCESS = 1014;
    final int MSG_LOGIN_SUCCESS_CHECK_CERT = 1015;
    final int MSG_REGISTER_CHECK_VCODE_SUCCESS = 1016;
    final int MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE = 1017;
    final int MSG_UPDATE_GETCODE = 2000;
    /**
     * Message sent once the activation-code step passes. Auto login and the guest result screen
     * set MSG_LOGIN_SUCCESS_PRE; password login, both registrations and password reset set
     * MSG_LOGIN_SUCCESS_CHECK_CERT. It must be set before MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE
     * is sent, because doAcodeSubmit reads it later when the code screen was needed.
     */
    private int checkActivationCodeNextMsg = MSG_LOGIN_SUCCESS_PRE;

    /**
     * Loaded from KEY_USER_LAST_ACCOUNT in checkAutoLogin and written back on MSG_LOGIN_SUCCESS.
     */
    private String lastAccount = "";
    private String appaccount = "";

    /**
     * Account of the current attempt; replaced by the bound "data" of each successful login-type
     * request and read by every post-login check.
     */
    private AccountModel mAccount;
    /**
     * Public static; when true checkAutoLogin skips the auto-login request and goes straight to
     * the manual screen. MSG_LOGIN_SUCCESS resets it to false.
     */
    public static boolean switchLoginFlag = false;
    /**
     * Set by the logout button. Checked when the queued auto login fires, before the request and
     * again when it answers, so an auto login the user cancelled never completes.
     */
    boolean autoLoginOut = false;
    /**
     * From KEY_IS_AUTO_LOGIN, default true; auto login is only tried while this is true.
     */
    boolean autoLoginFlag = true;

    /**
     * Seconds both get-code buttons stay disabled after a code is requested.
     */
    private int CODE_TIME_MAX = 60;
    /**
     * Remaining countdown seconds shared by the register and recovery get-code buttons; 0 means
     * the buttons are enabled.
     */
    private int getCodeTime = 0;
    /**
     * History entry whose stored hash now sits in the password field; doEnter sends that hash only
     * while the account and password fields still equal this entry.
     */
    private HistoryModel mHistoryModel;
    /**
     * Carries input between two-step screens: the phone confirmed by doRegisterNext, the email
     * from the email screen, or the recovery account. tempVcode and tempPw hold the matching code
     * and email password.
     */
    String tempAccount = "";
    String tempVcode = "";
    String tempPw = "";
    boolean isShowRegisterPw = false;
    boolean isShowRegisterEmailPw = false;
    boolean isShowLostPwPw = false;
    /**
     * Login history from the server, rebuilt on each fetch and shortened in place by delItemView.
     */
    ArrayList<HistoryModel> historys = new ArrayList<HistoryModel>(1);
    /**
     * One inflated row per history entry in the same order; each row's tag holds its HistoryModel,
     * which updatePopItem reads back.
     */
    ArrayList<View> hViews = new ArrayList<View>(1);
    /**
     * Built lazily on the first toggle and set to null after a deletion, so the next toggle
     * rebuilds it from the current list.
     */
    private PopupWindow historysWindow = null;
    /**
     * Stack of panel tags in which each tag appears at most once and the last entry is the current
     * panel; doBack pops it.
     */
    private ArrayList<String> backViewTags = new ArrayList<String>();
    private final String VIEW_TAG_INPUT_APP = "VIEW_TAG_INPUT_APP";//输入应用
    private final String VIEW_TAG_INPUT_ACCOUNT = "VIEW_TAG_INPUT_ACCOUNT";//输入账号密码
    private final String VIEW_TAG_RESULT = "VIEW_TAG_RESULT";//游客登陆结果
    private final String VIEW_TAG_CERTIFICATION = "VIEW_TAG_CERTIFICATION";//实名认证
    private final String VIEW_TAG_RIGISTER = "VIEW_TAG_RIGISTER";//注册，手机
    private final String VIEW_TAG_RIGISTER_NEXT = "VIEW_TAG_RIGISTER_NEXT";//注册，手机，下一步
    private final String VIEW_TAG_RIGISTER_EMAIL = "VIEW_TAG_RIGISTER_EMAIL";//注册，邮箱
    private final String VIEW_TAG_RIGISTER_EMAIL_NEXT = "VIEW_TAG_RIGISTER_EMAIL_NEXT";//注册，邮箱，下一步
    private final String VIEW_TAG_BIND_PHONE = "VIEW_TAG_BIND_PHONE";//绑定手机
    private final String VIEW_TAG_LOSTPW = "VIEW_TAG_LOSTPW";//找回密码，第一步
    private final String VIEW_TAG_LOSTPW_NEXT = "VIEW_TAG_LOSTPW_NEXT";//找回密码，下一步
    private final String VIEW_TAG_LOSTPW_SERVICE = "VIEW_TAG_LOSTPW_SERVICE";//找回密码客服服务
    private final String VIEW_TAG_INPUT_ACODE = "VIEW_TAG_INPUT_ACODE";//输入激活码
    private final String VIEW_TAG_INPUT_AGREEMENT = "VIEW_TAG_INPUT_AGREEMENT";//用户协议

    final int FLAG_APP_LOGIN = 10;
    /**
     * Request code matched in onActivityResult for the result that carries auth_code or apptoken.
     */
    final int FLAG_APP_LOGIN_CODE = 1110;
    private TextView fzg_txt_acode_tip;
    private EditText fzg_edit_acode;
    private ImageView fzg_img_acode_del;
    private Button fzg_btn_acode;
    private WebView fzg_web_agreement;

    /**
     * Every login step runs as a message here so network callbacks, delays and button actions meet
     * in one place. A successful login goes CHECK_ACTIVATION_CODE, then the code screen or
     * checkActivationCodeNextMsg, then CHECK_CERT where that was chosen, then the certification
     * screen or LOGIN_SUCCESS_PRE, and finally LOGIN_SUCCESS one second later, which reports to
     * the game and finishes.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN_SUCCESS_PRE:
                // The panel is hidden first so only the welcome toast is visible during the
                // one-second wait before MSG_LOGIN_SUCCESS.
                if (fzg_plate_content != null) {
                    fzg_plate_content.setVisibility(View.GONE);
                }

                // Any exception while building the toast, including one from a null mAccount, is
                // swallowed so the flow still reaches MSG_LOGIN_SUCCESS.
                try {
                    // The string resource holds a format placeholder; the account is filled in and
                    // the result rendered as HTML.
                    String tStr = mctx.getString(getStringId("fzg_string_comeback"));
                    tStr = String.format(tStr, mAccount.getAccount());
                    Drawable dr = mctx.getResources().getDrawable(getDrawableId("fzg_icon_logo2"));
                    mToastUtil.showToast(this, Html.fromHtml(tStr), dr, ToastUtil.LENGTH_SHORT);
                } catch (Exception e) {

                }

                // Resets the flag that goAppLoginUI reads from preferences.
                SPUtil.setSP(mctx, "KEY_SWITCH_FLAG", false);
                if (mAccount != null) {
                    SDKConfig.TOKEN = mAccount.getToken();
                }
                // The one-second delay gives the toast time to show before the activity finishes.
                sendMessageDelayed(MSG_LOGIN_SUCCESS, 1000L);
                break;
            case MSG_LOGIN_SUCCESS:
                if (gameAct != null) {
                    // Needs the game activity from setCallBack; skipped when it is null, for
                    // example when setCallBack was never called.
                    MIViewManager.getInstance().initMI(gameAct);
                }
                switchLoginFlag = false;
                if (mAccount != null) {
                    FZGSDK.setAccount(mctx, mAccount);
                    // Persisting the last account lets the next checkAutoLogin title its panel
                    // with it.
                    lastAccount = mAccount.getAccount();
                    SPUtil.setSP(mctx, "KEY_USER_LAST_ACCOUNT", lastAccount);
                    SDKConfig.TOKEN = mAccount.getToken();
                }
                if (mAccount != null) {
                    // The success payload always carries these three keys; the game receives code
                    // 0 and an empty message with it.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("userid", mAccount.getAg_id());
                    data.put("token", mAccount.getToken());
                    data.put("channel", ManifestUtil.getChannelCode());
                    if (mLoginCallback != null) {
                        mLoginCallback.callback(0, "", data);
                    }
                } else {
                    // Reached only when mAccount became null, for example after the logout path
                    // cleared it; the game then receives -1.
                    if (mLoginCallback != null) {
                        mLoginCallback.callback(-1, "登录失败。", new HashMap<String, String>());
                    }
                }
                SPUtil.setSP(mctx, "KEY_USER_ONLINE_TIME", "0");
                FZGSDK.setMIShow(true);
                // Finishes before sending message 3.
                finish();
                sendMessage(3);
                break;
            case MSG_AUTO_LOGIN:
                if (mAccount != null) {
                    // Logout was pressed during the one-second delay set by checkAutoLogin; the
                    // logout click already sent MSG_AUTO_LOGIN_FAILURE, so the queued attempt is
                    // simply dropped.
                    if (autoLoginOut) {
                        return;
                    }
                    // The JSON with autokey, token and sysTime built in checkAutoLogin.
                    String pStr = (String) msg.obj;
                    doAutoLogin(pStr);
                } else {
                    sendMessage(MSG_AUTO_LOGIN_FAILURE);
                }
                break;
            case MSG_AUTO_LOGIN_FAILURE:
                // The stored account is cleared and the manual screen opened; goAccountLoginUI
                // also fetches the history list.
                FZGSDK.setAccount(mctx, null);
                mAccount = null;
                goAccountLoginUI(true);
                break;
            case MSG_APP_LOGIN:
                if (msg.obj != null) {
                    String str = (String) msg.obj;
                    doAppLogin(str);
                }
                break;
            case MSG_UPDATE_GETCODE:
                // Countdown tick. Example: a send sets 60 and posts one tick at once, so the
                // button shows 59, then 58 a second later, down to 1; the tick that reaches 0
                // re-enables both buttons and stops rescheduling.
                getCodeTime--;
                if (getCodeTime > 0) {
                    if (fzg_btn_lostpw_get_code != null) {
                        fzg_btn_lostpw_get_code.setClickable(false);
                        // The spaces keep the number centred in a button sized for the longer
                        // resource text.
                        fzg_btn_lostpw_get_code.setText("    " + getCodeTime + "    ");
                    }
                    if (fzg_btn_register_get_code != null) {
                        fzg_btn_register_get_code.setClickable(false);
                        fzg_btn_register_get_code.setText("    " + getCodeTime + "    ");
                    }
                    // Only one chain of ticks should be pending; doSendEmail and doSendSMS remove
                    // the pending tick before posting a new one.
                    sendMessageDelayed(MSG_UPDATE_GETCODE, 1000L);
                } else {
                    // Clamped because a tick can arrive with the value already 0, which the
                    // decrement turns into -1.
                    getCodeTime = 0;
                    if (fzg_btn_lostpw_get_code != null) {
                        fzg_btn_lostpw_get_code.setClickable(true);
                        fzg_btn_lostpw_get_code.setText(ResourceUtil.getStringId(mctx, "fzg_string_get_code"));
                    }
                    if (fzg_btn_register_get_code != null) {
                        fzg_btn_register_get_code.setClickable(true);
                        fzg_btn_register_get_code.setText(ResourceUtil.getStringId(mctx, "fzg_string_get_code"));
                    }
                }
                break;
            case MSG_GET_HISTORY_SUCCESS:
            case MSG_GET_HISTORY_FAILURE:
                // Success and failure share this branch; failure posts no object, so the value is
                // null and the history is cleared.
                String historyStr = (String) msg.obj;
                // Text under two characters cannot hold a JSON list and counts as no history; "[]"
                // passes this test, is parsed into an empty list and is hidden by the inner else.
                if (StringUtils.isNull(historyStr) || historyStr.length() < 2) {
                    historys.clear();
                    if (fzg_img_login_pop != null) {
                        fzg_img_login_pop.setVisibility(View.GONE);
                    }
                } else {
                    // The parsed list replaces the old one; a null result is handled by the checks
                    // below.
                    historys = (ArrayList<HistoryModel>) ObjectMapper.bindModelList(historyStr, HistoryModel.class);
                    if (historys != null && historys.size() > 0) {
                        if (fzg_img_login_pop != null) {
                            fzg_img_login_pop.setVisibility(View.VISIBLE);
                        }
                        if (historys.size() > 0) {
                            // The first entry is preselected. mHistoryModel is assigned before the
                            // account text is set, so the account watcher sees a match and keeps
                            // it; the stored hash then goes into the password field.
                            mHistoryModel = historys.get(0);
                            if (mHistoryModel != null && fzg_edit_login_account != null) {
                                fzg_edit_login_account.setText(mHistoryModel.getAccount());
                                fzg_edit_login_pw.setText(mHistoryModel.getPassmd5());
                            }
                        }
                    } else {
                        if (fzg_img_login_pop != null) {
                            fzg_img_login_pop.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case MSG_DEL_HISTORY_SUCCESS:
                // The object is the aid of the entry the server deleted.
                String id = (String) msg.obj;
                delItemView(id);
                break;
            case MSG_FAST_LOGIN_SUCCESS:
                goFastLoginSuccessUI(true);
                break;
            case MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE:
                if (mAccount != null) {
                    // "1" means this account still needs an activation code for the game; the code
                    // screen is shown and doAcodeSubmit sends checkActivationCodeNextMsg after it
                    // succeeds.
                    if ("1".equals(mAccount.getGame_acode_need())) {
                        goAcodeUI(true);
                    } else {
                        sendMessage(checkActivationCodeNextMsg);
                    }
                }
                break;
            case MSG_LOGIN_SUCCESS_CHECK_CERT:
                if (mAccount != null) {
                    String auth_real_login = "";
                    if (mSdkConfigModel != null) {
                        // Reads android_global_conf, then its auth_real object, then
                        // auth_real_login inside it.
                        auth_real_login = JsonUtils.getValue(JsonUtils.getValue(mSdkConfigModel.getAndroid_global_conf(), "auth_real"), "auth_real_login");
                    }
                    // Certification is skipped when the account is already certified or the switch
                    // is not "1". Example: is_auth "0" with auth_real_login "1" opens the
                    // certification screen; is_auth "0" with the key missing goes on to
                    // MSG_LOGIN_SUCCESS_PRE.
                    if ("1".equals(mAccount.getIs_auth()) || !"1".equals(auth_real_login)) {
                        sendMessage(MSG_LOGIN_SUCCESS_PRE);
                    } else {
                        // On this screen back and close both send MSG_LOGIN_SUCCESS_PRE, so the
                        // user can still complete login without certifying.
                        goCertificationUI(true);
                    }
                }

                break;
            case MSG_REGISTER_CHECK_VCODE_SUCCESS:
                goRegisterNextUI(true);
                break;
        }
    }

    public static void setCallBack(Activity act, LoginCallback callback) {
        // Must run before this activity starts for the result to reach the game; onDestroy clears
        // both statics, so each login needs a new call.
        gameAct = act;
        mLoginCallback = callback;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A fresh stack per activity instance, so tags from an earlier window never leak in.
        backViewTags = new ArrayList<String>();
        backViewTags.clear();

        //init params
        imgOptions = new DisplayImageOptions.Builder().showStubImage(ResourceUtil.getDrawableId(this, "fzg_icon_logo"))
                .showImageForEmptyUri(ResourceUtil.getDrawableId(this, "fzg_icon_logo"))
                .showImageOnFail(ResourceUtil.getDrawableId(this, "fzg_icon_logo")).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
                .resetViewBeforeLoading().build();
    }


    /**
     * Centres the panel at FZGSDK.layoutW wide with wrapped height. When both stored sizes still
     * equal 200, initLayoutWH computes them first.
     */
    @Override
    protected void setContentViewSize() {
        if (FZGSDK.layoutW == 200 && FZGSDK.layoutH == 200) {
            FZGSDK.initLayoutWH(this);
        }
        fzg_plate_content = (LinearLayout) findViewById(getRId("fzg_plate_content"));
        if (fzg_plate_content != null) {
            fzg_plate_content.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FZGSDK.layoutW, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            fzg_plate_content.setLayoutParams(params);
        }
    }

    /**
     * Same as setContentViewSize but also fixes the height to FZGSDK.layoutH, so the panel fills
     * the full layout box.
     */
    protected void setContentViewFullSize() {
        //全屏
        if (FZGSDK.layoutW == 200 && FZGSDK.layoutH == 200) {
            FZGSDK.initLayoutWH(this);
        }
        fzg_plate_content = (LinearLayout) findViewById(getRId("fzg_plate_content"));
        if (fzg_plate_content != null) {
            fzg_plate_content.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FZGSDK.layoutW, FZGSDK.layoutH);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            fzg_plate_content.setLayoutParams(params);
        }
    }

    @Override
    protected void init() {
        super.init();

        // Loaded first because the init helpers below read the logo, guest, prompt and agreement
        // settings from it.
        mSdkConfigModel = FZGSDK.getSdkConfig(mctx);
        fzg_plate_login_top = (FrameLayout) rootView.findViewById(getRId("fzg_plate_login_top"));
        fzg_topbar_txt_title = (TextView) rootView.findViewById(getRId("fzg_topbar_txt_title"));
        fzg_topbar_plate_left = (FrameLayout) rootView.findViewById(getRId("fzg_topbar_plate_left"));
        fzg_topbar_plate_right = (FrameLayout) rootView.findViewById(getRId("fzg_topbar_plate_right"));
        fzg_topbar_plate_left.setOnClickListener(this);
        fzg_topbar_plate_right.setOnClickListener(this);

        fzg_img_login_top = (ImageView) rootView.findViewById(getRId("fzg_img_login_top"));
        fzg_divider_login_top = (FrameLayout) rootView.findViewById(getRId("fzg_divider_login_top"));
        if (fzg_img_login_top != null) {
            // game_logo_hide "1" hides the top logo together with its divider.
            if (mSdkConfigModel != null && "1".equals(mSdkConfigModel.getGame_logo_hide())) {
                fzg_img_login_top.setVisibility(View.GONE);
                fzg_divider_login_top.setVisibility(View.GONE);
            } else {
                fzg_img_login_top.setVisibility(View.VISIBLE);
                fzg_divider_login_top.setVisibility(View.VISIBLE);
            }
        }
        fzg_plate_auto_login = (RelativeLayout) rootView.findViewById(getRId("fzg_plate_auto_login"));
        fzg_plate_input_acount = (LinearLayout) rootView.findViewById(getRId("fzg_plate_input_acount"));
        fzg_plate_input_app = (RelativeLayout) rootView.findViewById(getRId("fzg_plate_input_app"));
        fzg_plate_fast_login_result = (LinearLayout) rootView.findViewById(getRId("fzg_plate_fast_login_result"));
        fzg_plate_input_cert = (LinearLayout) rootView.findViewById(getRId("fzg_plate_input_cert"));
        fzg_plate_register_phone = (LinearLayout) rootView.findViewById(getRId("fzg_plate_register_phone"));
        fzg_plate_register_phone_next = (LinearLayout) rootView.findViewById(getRId("fzg_plate_register_phone_next"));
        fzg_plate_register_email = (LinearLayout) rootView.findViewById(getRId("fzg_plate_register_email"));
        fzg_plate_register_email_next = (LinearLayout) rootView.findViewById(getRId("fzg_plate_register_email_next"));
        fzg_plate_lostpw = (LinearLayout) rootView.findViewById(getRId("fzg_plate_lostpw"));
        fzg_plate_lostpw_next = (LinearLayout) rootView.findViewById(getRId("fzg_plate_lostpw_next"));
        fzg_plate_lostpw_service = (LinearLayout) rootView.findViewById(getRId("fzg_plate_lostpw_service"));
        fzg_plate_input_acode = (LinearLayout) rootView.findViewById(getRId("fzg_plate_input_acode"));
        fzg_plate_agreement = (LinearLayout) rootView.findViewById(getRId("fzg_plate_agreement"));

        // Each helper finds one panel's views and registers this activity as their click listener;
        // every helper runs before checkAutoLogin so all listeners exist whichever panel opens.
        initAutoUI();
        initLoginUI();
        initRegisterUI();
        initRegisterNextUI();
        initRegisterEmailUI();
        initRegisterEmailNextUI();
        initCertUI();
        initLostPwUI();
        initLostPwNextUI();
        initLostPwServiceUI();
        initInputAcodeUI();
        initAgreementUI();

        fzg_btn_app_enter = (Button) rootView.findViewById(getRId("fzg_btn_app_enter"));
        fzg_btn_go_account_enter = (Button) rootView.findViewById(getRId("fzg_btn_go_account_enter"));
        if (fzg_btn_go_account_enter != null) {
            fzg_btn_go_account_enter.setOnClickListener(this);
        }

        if (fzg_btn_app_enter != null) {
            fzg_btn_app_enter.setOnClickListener(this);
        }

        initFastLoginSuccessUI();

        // Must run last: it shows or hides the auto-login, header and account panels found above
        // and may queue the first login message.
        checkAutoLogin();
    }

    void initAutoUI() {
        fzg_txt_auto_account = (TextView) rootView.findViewById(getRId("fzg_txt_auto_account"));
        fzg_btn_logout = (Button) rootView.findViewById(getRId("fzg_btn_logout"));
        fzg_img_auto_account = (ImageView) rootView.findViewById(getRId("fzg_img_auto_account"));
        // INVISIBLE rather than GONE keeps the image's space, so the auto-login panel layout does
        // not shift when the logo is hidden.
        if (mSdkConfigModel != null && "1".equals(mSdkConfigModel.getGame_logo_hide())) {
            fzg_img_auto_account.setVisibility(View.INVISIBLE);
        } else {
            fzg_img_auto_account.setVisibility(View.VISIBLE);
        }

        if (fzg_btn_logout != null) {
            fzg_btn_logout.setOnClickListener(this);
        }
    }

    /**
     * The result panel shown after a guest account is created; its button continues the login.
     */
    void initFastLoginSuccessUI() {
        fzg_txt_fast_login_account = (TextView) rootView.findViewById(getRId("fzg_txt_fast_login_account"));
        fzg_txt_fast_login_pw = (TextView) rootView.findViewById(getRId("fzg_txt_fast_login_pw"));
        fzg_btn_fast_enter_success = (Button) rootView.findViewById(getRId("fzg_btn_fast_enter_success"));
        fzg_btn_fast_enter_success.setOnClickListener(this);

    }

    void initRegisterUI() {
        fzg_edit_register_phone = (EditText) rootView.findViewById(getRId("fzg_edit_register_phone"));
        // The prefilled number does not survive: goRegisterUI clears the field whenever the
        // register screen opens.
        fzg_edit_register_phone.setText("13900000000");
        fzg_img_register_phone_del = (ImageView) rootView.findViewById(getRId("fzg_img_register_phone_del"));
        setDelImg(fzg_edit_register_phone, fzg_img_register_phone_del);
        fzg_edit_register_code = (EditText) rootView.findViewById(getRId("fzg_edit_register_code"));
        fzg_img_register_code_del = (ImageView) rootView.findViewById(getRId("fzg_img_register_code_del"));
        setDelImg(fzg_edit_register_code, fzg_img_register_code_del);
        fzg_btn_register_get_code = (Button) rootView.findViewById(getRId("fzg_btn_register_get_code"));
        fzg_btn_register_next = (Button) rootView.findViewById(getRId("fzg_btn_register_next"));
        fzg_plate_go_register_email = (LinearLayout) rootView.findViewById(getRId("fzg_plate_go_register_email"));

        fzg_img_register_phone_del.setOnClickListener(this);
        fzg_img_register_code_del.setOnClickListener(this);
        fzg_btn_register_get_code.setOnClickListener(this);
        fzg_btn_register_next.setOnClickListener(this);
        fzg_plate_go_register_email.setOnClickListener(this);
    }

    void initRegisterNextUI() {
        fzg_txt_register_phone = (TextView) rootView.findViewById(getRId("fzg_txt_register_phone"));
        fzg_edit_register_pw = (EditText) rootView.findViewById(getRId("fzg_edit_register_pw"));
        fzg_img_register_pw_del = (ImageView) rootView.findViewById(getRId("fzg_img_register_pw_del"));
        fzg_img_register_showpw = (ImageView) rootView.findViewById(getRId("fzg_img_register_showpw"));
        fzg_btn_register = (Button) rootView.findViewById(getRId("fzg_btn_register"));
        fzg_txt_register_agreement = (TextView) rootView.findViewById(getRId("fzg_txt_register_agreement"));

        // Each input gets a clear icon that setDelImg shows only while the field has text.
        setDelImg(fzg_edit_register_pw, fzg_img_register_pw_del);
        fzg_img_register_pw_del.setOnClickListener(this);
        fzg_img_register_showpw.setOnClickListener(this);
        fzg_btn_register.setOnClickListener(this);
        fzg_txt_register_agreement.setOnClickListener(this);
    }

    void initRegisterEmailUI() {
        fzg_edit_register_email = (EditText) rootView.findViewById(getRId("fzg_edit_register_email"));
        fzg_img_register_email_del = (ImageView) rootView.findViewById(getRId("fzg_img_register_email_del"));
        setDelImg(fzg_edit_register_email, fzg_img_register_email_del);
        fzg_edit_register_email_pw = (EditText) rootView.findViewById(getRId("fzg_edit_register_email_pw"));
        fzg_img_register_email_pw_del = (ImageView) rootView.findViewById(getRId("fzg_img_register_email_pw_del"));
        setDelImg(fzg_edit_register_email_pw, fzg_img_register_email_pw_del);
        fzg_img_register_email_showpw = (ImageView) rootView.findViewById(getRId("fzg_img_register_email_showpw"));
        fzg_btn_register_email = (Button) rootView.findViewById(getRId("fzg_btn_register_email"));
        fzg_txt_register_email_agreement = (TextView) rootView.findViewById(getRId("fzg_txt_register_email_agreement"));

        fzg_img_register_email_del.setOnClickListener(this);
        fzg_img_register_email_pw_del.setOnClickListener(this);
        fzg_img_register_email_showpw.setOnClickListener(this);
        fzg_btn_register_email.setOnClickListener(this);
        fzg_txt_register_email_agreement.setOnClickListener(this);
    }

    void initRegisterEmailNextUI() {
        fzg_btn_register_email_cancel = (Button) rootView.findViewById(getRId("fzg_btn_register_email_cancel"));
        fzg_btn_register_email_submit = (Button) rootView.findViewById(getRId("fzg_btn_register_email_submit"));

        fzg_btn_register_email_cancel.setOnClickListener(this);
        fzg_btn_register_email_submit.setOnClickListener(this);
    }

    void initCertUI() {
        fzg_edit_cert_name = (EditText) rootView.findViewById(getRId("fzg_edit_cert_name"));
        fzg_img_cert_name_del = (ImageView) rootView.findViewById(getRId("fzg_img_cert_name_del"));
        fzg_edit_cert_code = (EditText) rootView.findViewById(getRId("fzg_edit_cert_code"));
        fzg_img_cert_code_del = (ImageView) rootView.findViewById(getRId("fzg_img_cert_code_del"));
        fzg_btn_cert_submit = (Button) rootView.findViewById(getRId("fzg_btn_cert_submit"));

        if (fzg_btn_cert_submit != null) {
            fzg_btn_cert_submit.setOnClickListener(this);
        }

        setDelImg(fzg_edit_cert_name, fzg_img_cert_name_del);
        setDelImg(fzg_edit_cert_code, fzg_img_cert_code_del);

        if (fzg_img_cert_name_del != null) {
            fzg_img_cert_name_del.setOnClickListener(this);
        }
        if (fzg_img_cert_code_del != null) {
            fzg_img_cert_code_del.setOnClickListener(this);
        }
    }

    void initLostPwUI() {
        fzg_edit_lostpw_account = (EditText) rootView.findViewById(getRId("fzg_edit_lostpw_account"));
        fzg_img_lostpw_account_del = (ImageView) rootView.findViewById(getRId("fzg_img_lostpw_account_del"));
        setDelImg(fzg_edit_lostpw_account, fzg_img_lostpw_account_del);
        fzg_btn_lostpw_next = (Button) rootView.findViewById(getRId("fzg_btn_lostpw_next"));
        fzg_plate_go_lostpw_service = (LinearLayout) rootView.findViewById(getRId("fzg_plate_go_lostpw_service"));

        fzg_img_lostpw_account_del.setOnClickListener(this);
        fzg_btn_lostpw_next.setOnClickListener(this);
        fzg_plate_go_lostpw_service.setOnClickListener(this);
    }

    void initLostPwNextUI() {
        fzg_txt_lostpw_account = (TextView) rootView.findViewById(getRId("fzg_txt_lostpw_account"));
        fzg_edit_lostpw_code = (EditText) rootView.findViewById(getRId("fzg_edit_lostpw_code"));
        fzg_img_lostpw_code_del = (ImageView) rootView.findViewById(getRId("fzg_img_lostpw_code_del"));
        setDelImg(fzg_edit_lostpw_code, fzg_img_lostpw_code_del);
        fzg_btn_lostpw_get_code = (Button) rootView.findViewById(getRId("fzg_btn_lostpw_get_code"));
        fzg_edit_lostpw_pw = (EditText) rootView.findViewById(getRId("fzg_edit_lostpw_pw"));
        fzg_img_lostpw_pw_del = (ImageView) rootView.findViewById(getRId("fzg_img_lostpw_pw_del"));
        setDelImg(fzg_edit_lostpw_pw, fzg_img_lostpw_pw_del);
        fzg_img_lostpw_showpw = (ImageView) rootView.findViewById(getRId("fzg_img_lostpw_showpw"));
        fzg_btn_lostpw_submit = (Button) rootView.findViewById(getRId("fzg_btn_lostpw_submit"));
        fzg_txt_lostpw_agreement = (TextView) rootView.findViewById(getRId("fzg_txt_lostpw_agreement"));

        fzg_img_lostpw_code_del.setOnClickListener(this);
        fzg_btn_lostpw_get_code.setOnClickListener(this);
        fzg_img_lostpw_pw_del.setOnClickListener(this);
        fzg_img_lostpw_showpw.setOnClickListener(this);
        fzg_btn_lostpw_submit.setOnClickListener(this);
        fzg_txt_lostpw_agreement.setOnClickListener(this);
    }

    void initLostPwServiceUI() {
        fzg_txt_lostpw_service = (TextView) rootView.findViewById(getRId("fzg_txt_lostpw_service"));
        if (mSdkConfigModel != null) {
            // The recovery help text comes from the prompt_payment_voucher_find_pass key of the
            // game prompt config.
            String tip = JsonUtils.getValue(mSdkConfigModel.getGame_prompt(), "prompt_payment_voucher_find_pass");
            fzg_txt_lostpw_service.setText("" + tip);
        }
    }

    void initInputAcodeUI() {
        fzg_txt_acode_tip = (TextView) rootView.findViewById(getRId("fzg_txt_acode_tip"));
        fzg_edit_acode = (EditText) rootView.findViewById(getRId("fzg_edit_acode"));
        fzg_img_acode_del = (ImageView) rootView.findViewById(getRId("fzg_img_acode_del"));
        setDelImg(fzg_edit_acode, fzg_img_acode_del);
        fzg_img_acode_del.setOnClickListener(this);
        fzg_btn_acode = (Button) rootView.findViewById(getRId("fzg_btn_acode"));
        fzg_btn_acode.setOnClickListener(this);
        if (mSdkConfigModel != null) {
            // The hint above the code field comes from the prompt_acode key of the game prompt
            // config.
            String tip = JsonUtils.getValue(mSdkConfigModel.getGame_prompt(), "prompt_acode");
            fzg_txt_acode_tip.setText(tip);
        }
    }

    void initAgreementUI() {
        // Only looked up here; setShowUI loads the agreement URL each time that panel opens.
        fzg_web_agreement = (WebView) rootView.findViewById(getRId("fzg_web_agreement"));
    }


    void initLoginUI() {
        fzg_edit_login_account = (EditText) rootView.findViewById(getRId("fzg_edit_login_account"));
        if (fzg_edit_login_account != null) {
            fzg_edit_login_account.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String account = editable.toString();

                    // The selected history entry is kept only while the account text equals its
                    // account; typing anything else drops it and empties the password, so a stored
                    // hash is never sent with a different account.
                    if (mHistoryModel != null) {
                        if (!mHistoryModel.getAccount().equals(account)) {
                            mHistoryModel = null;
                            if (fzg_edit_login_pw != null) {
                                fzg_edit_login_pw.setText("");
                            }
                        }
                    }

                    // Besides the history check, this watcher does the clear-icon job that
                    // setDelImg does for other fields.
                    if (fzg_img_login_account_del != null) {
                        if (account != null && account.length() > 0) {
                            fzg_img_login_account_del.setVisibility(View.VISIBLE);
                        } else {
                            fzg_img_login_account_del.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        fzg_img_login_pop = (ImageView) rootView.findViewById(getRId("fzg_img_login_pop"));
        if (fzg_img_login_pop != null) {
            fzg_img_login_pop.setOnClickListener(this);
            fzg_img_login_pop.setVisibility(View.VISIBLE);
        }
        fzg_txt_login_lost_pw = (TextView) rootView.findViewById(getRId("fzg_txt_login_lost_pw"));
        // Underlines the recovery link by setting the paint flag directly.
        fzg_txt_login_lost_pw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fzg_txt_login_lost_pw.setOnClickListener(this);

        fzg_btn_enter = (Button) rootView.findViewById(getRId("fzg_btn_enter"));
        fzg_plate_fast_enter = (FrameLayout) rootView.findViewById(getRId("fzg_plate_fast_enter"));
        String is_close_guest = "";
        if (mSdkConfigModel != null) {
            is_close_guest = JsonUtils.getValue(mSdkConfigModel.getAndroid_global_conf(), "is_close_guest");
        }
        // is_close_guest "1" in the global config hides the guest login entry; any other value, or
        // no config, shows it.
        if ("1".equals(is_close_guest)) {
            fzg_plate_fast_enter.setVisibility(View.GONE);
        } else {
            fzg_plate_fast_enter.setVisibility(View.VISIBLE);
        }
        fzg_plate_pop_anchor = (LinearLayout) rootView.findViewById(getRId("fzg_plate_pop_anchor"));

        if (StringUtils.isNull(lastAccount)) {
            lastAccount = "";
        }
        if (fzg_edit_login_account != null) {
            fzg_edit_login_account.setText(lastAccount);
        }

        if (fzg_btn_enter != null) {
            fzg_btn_enter.setOnClickListener(this);
        }

        if (fzg_plate_fast_enter != null) {
            fzg_plate_fast_enter.setOnClickListener(this);
        }

        fzg_img_login_account_del = (ImageView) rootView.findViewById(getRId("fzg_img_login_account_del"));
        if (fzg_img_login_account_del != null) {
            fzg_img_login_account_del.setOnClickListener(this);
        }

        fzg_img_login_pw_del = (ImageView) rootView.findViewById(getRId("fzg_img_login_pw_del"));
        fzg_edit_login_pw = (EditText) rootView.findViewById(getRId("fzg_edit_login_pw"));
        setDelImg(fzg_edit_login_pw, fzg_img_login_pw_del);
        if (fzg_img_login_pw_del != null) {
            fzg_img_login_pw_del.setOnClickListener(this);
        }

        fzg_plate_go_register = (LinearLayout) rootView.findViewById(getRId("fzg_plate_go_register"));
        fzg_img_login_showpw = (ImageView) rootView.findViewById(getRId("fzg_img_login_showpw"));
        fzg_img_login_showpw.setOnClickListener(this);
        fzg_plate_go_register.setOnClickListener(this);
    }

    /**
     * Shows img while txt holds any text and hides it when empty; a null txt gets no watcher and a
     * null img is ignored.
     */
    void setDelImg(TextView txt, final ImageView img) {
        if (txt != null) {
            txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String pw = editable.toString();
                    if (img != null) {
                        if (pw != null && pw.length() > 0) {
                            img.setVisibility(View.VISIBLE);
                        } else {
                            img.setVisibility(View.GONE);
                        }
                    }
                }

            });
        }
    }

    @Override
    protected void doBack() {
        // Back on the certification screen continues the login instead of going back.
        if (VIEW_TAG_CERTIFICATION.equals(currentViewTag)) {
            sendMessage(MSG_LOGIN_SUCCESS_PRE);
            return;
        }
        // Pops one panel. Example: stack [A, B, C] shows B and leaves [A, B]. With one entry or
        // none, the window closes and the game gets -1.
        if (backViewTags != null && backViewTags.size() > 1) {
            int i = backViewTags.size() - 2;
            String tag = backViewTags.get(i);
            // canBack false keeps setShowUI from pushing B again before the top entry is removed.
            setShowUI(tag, false);
            backViewTags.remove(backViewTags.size() - 1);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoginCallback != null) {
                        mLoginCallback.callback(-1, "登录窗口关闭。", new HashMap<String, String>());
                    }
                }
            });
            // The callback is posted to the UI thread queue and finish follows.
            finish();
        }
    }

    void doClose() {
        // Close behaves like back on the certification screen; anywhere else it closes at once
        // whatever the stack holds.
        if (VIEW_TAG_CERTIFICATION.equals(currentViewTag)) {
            sendMessage(MSG_LOGIN_SUCCESS_PRE);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoginCallback != null) {
                    mLoginCallback.callback(-1, "登录窗口关闭。", new HashMap<String, String>());
                }
            }
        });
        finish();
    }

    @Override
    public void onClick(View view) {
        // Ids are compared one by one against getRId lookups and the first match wins; an id that
        // matches none does nothing.
        int id = view.getId();
        if (id == getRId("fzg_btn_logout")) {
            // Marks the auto login as cancelled before showing the manual screen, so the queued
            // MSG_AUTO_LOGIN and any answer to it are ignored.
            autoLoginOut = true;
            sendMessage(MSG_AUTO_LOGIN_FAILURE);
        } else if (id == getRId("fzg_btn_enter")) {
            //登录
            String account = fzg_edit_login_account.getText().toString();
            String pw = fzg_edit_login_pw.getText().toString();
            // The stored hash is sent only if both fields still equal the selected entry;
            // otherwise the typed text is sent as a plain password.
            if (mHistoryModel != null) {
                if (mHistoryModel.getAccount().equals(account) && mHistoryModel.getPassmd5().equals(pw)) {
                    doEnter(mHistoryModel);
                } else {
                    doEnter(null);
                }
            } else {
                doEnter(null);
            }
        } else if (id == getRId("fzg_btn_app_enter")) {
            //应用名登录
            doAppEnter();
        } else if (id == getRId("fzg_btn_fast_enter_success")) {
            // A guest whose password came back from the server gets a screenshot of the result
            // screen, named by the current epoch milliseconds plus ".png", under
            // SDKConfig.FILE_PIC_SCREENSHOT.
            if (mAccount != null && !StringUtils.isNull(mAccount.getPass())) {
                String time = String.valueOf(new Date().getTime()) + ".png";
                ScreenShot.shoot(FZGLoginActivity.this, new File(SDKConfig.FILE_PIC_SCREENSHOT, time));
                showToast("保存到 " + SDKConfig.FILE_PIC_SCREENSHOT.getAbsolutePath() + "/" + time);
            }

            // Guest login goes through the activation-code check but then straight to
            // MSG_LOGIN_SUCCESS_PRE, skipping certification.
            checkActivationCodeNextMsg = MSG_LOGIN_SUCCESS_PRE;
            sendMessage(MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE);
        } else if (id == getRId("fzg_img_login_pop")) {
            //弹出历史记录
            troggleHistorysPop();
        } else if (id == getRId("fzg_plate_fast_enter")) {
            //游客登录
            doFastEnter();
        } else if (id == getRId("fzg_plate_app_enter")) {
            goAppLoginUI(true);
        } else if (id == getRId("fzg_btn_go_account_enter")) {
            goAccountLoginUI(true);
        } else if (id == getRId("fzg_txt_login_lost_pw")) {
            goLostPwUI(true);
        } else if (id == getRId("fzg_img_login_account_del")) {
            fzg_edit_login_account.setText("");
        } else if (id == getRId("fzg_img_login_pw_del")) {
            fzg_edit_login_pw.setText("");
        } else if (id == getRId("fzg_img_cert_name_del")) {
            if (fzg_edit_cert_name != null) {
                fzg_edit_cert_name.setText("");
            }
        } else if (id == getRId("fzg_img_cert_code_del")) {
            if (fzg_edit_cert_code != null) {
                fzg_edit_cert_code.setText("");
            }
        } else if (id == getRId("fzg_btn_cert_submit")) {
            doCertSubmit();
        } else if (id == getRId("fzg_img_login_showpw")) {
        } else if (id == getRId("fzg_text_agreement")) {
            goAgreementUI(true);
        } else if (id == getRId("fzg_img_register_phone_del")) {
            if (fzg_edit_register_phone != null) {
                fzg_edit_register_phone.setText("");
            }
        } else if (id == getRId("fzg_img_register_code_del")) {
            if (fzg_edit_register_code != null) {
                fzg_edit_register_code.setText("");
            }
        } else if (id == getRId("fzg_plate_go_register")) {
            goRegisterUI(true);
        } else if (id == getRId("fzg_btn_register_get_code")) {
            // The register screen requests its code from the registration SMS URL; recovery passes
            // a different URL to the same method.
            String phone = fzg_edit_register_phone.getText().toString();
            doSendSMS(phone, RequestConstant.getSendRegVcodeUrl());
        } else if (id == getRId("fzg_btn_register_next")) {
            doRegisterNext();
        } else if (id == getRId("fzg_plate_go_register_email")) {
            goRegisterEmailUI(true);
        } else if (id == getRId("fzg_topbar_plate_left")) {
            doBack();
        } else if (id == getRId("fzg_topbar_plate_right")) {
            doClose();
        } else if (id == getRId("fzg_img_register_pw_del")) {
            fzg_edit_register_pw.setText("");
        } else if (id == getRId("fzg_img_register_showpw")) {
            if (!isShowRegisterPw) {
                // Visible-password variation shows the text; the else branch restores masked text
                // with TYPE_CLASS_TEXT plus the password variation.
                fzg_edit_register_pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                fzg_img_register_showpw.setImageResource(getDrawableId("fzg_icon_toggle_c"));
                isShowRegisterPw = true;
            } else {
                fzg_edit_register_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                fzg_img_register_showpw.setImageResource(getDrawableId("fzg_icon_toggle_n"));
                isShowRegisterPw = false;
            }
        } else if (id == getRId("fzg_btn_register")) {
            doRegister();
        } else if (id == getRId("fzg_txt_register_agreement")) {
            goAgreementUI(true);
        } else if (id == getRId("fzg_txt_register_email_agreement")) {
            goAgreementUI(true);
        } else if (id == getRId("fzg_txt_lostpw_agreement")) {
            goAgreementUI(true);
        } else if (id == getRId("fzg_img_register_email_del")) {

            fzg_edit_register_email.setText("");
        } else if (id == getRId("fzg_img_register_email_pw_del")) {
            fzg_edit_register_email_pw.setText("");
        } else if (id == getRId("fzg_img_register_email_showpw")) {
            if (!isShowRegisterEmailPw) {
                fzg_edit_register_email_pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                fzg_img_register_email_showpw.setImageResource(getDrawableId("fzg_icon_toggle_c"));
                isShowRegisterEmailPw = true;
            } else {
                fzg_edit_register_email_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                fzg_img_register_email_showpw.setImageResource(getDrawableId("fzg_icon_toggle_n"));
                isShowRegisterEmailPw = false;
            }
        } else if (id == getRId("fzg_btn_register_email")) {
            String email = fzg_edit_register_email.getText().toString();
            // indexOf below 1 rejects text with no "@" and text that starts with it; "a@b" passes.
            if (StringUtils.isNull(email) || email.indexOf("@") < 1) {
                showToast(getStringId("fzg_string_hint_email"));
                return;
            }
            String pw = fzg_edit_register_email_pw.getText().toString();
            if (StringUtils.isNull(pw)) {
                showToast(getStringId("fzg_string_ps_input_pw"));
                return;
            }
            // The email and password are kept for doRegisterEmail, which runs from the next
            // screen.
            tempAccount = email;
            tempPw = pw;
            goRegisterEmailNextUI(true);
        } else if (id == getRId("fzg_btn_register_email_cancel")) {
            doBack();
        } else if (id == getRId("fzg_btn_register_email_submit")) {
            doRegisterEmail();
        } else if (id == getRId("fzg_img_lostpw_account_del")) {
            fzg_edit_lostpw_account.setText("");
        } else if (id == getRId("fzg_btn_lostpw_next")) {
            String account = fzg_edit_lostpw_account.getText().toString();
            // Accepts an 11-character all-digit string or text with "@" after its first character;
            // "abc" and "@x" are rejected.
            if (StringUtils.isNull(account) || (!(StringUtils.isNumber(account) && account.length() == 11) && account.indexOf("@") <= 0)) {
                showToast(getStringId("fzg_str_lost_hint_account"));
                return;
            }
            tempAccount = account;
            goLostPwNextUI(true);
        } else if (id == getRId("fzg_plate_go_lostpw_service")) {
            goLostPwServiceUI(true);
        } else if (id == getRId("fzg_img_lostpw_code_del")) {
            fzg_edit_lostpw_code.setText("");
        } else if (id == getRId("fzg_img_lostpw_pw_del")) {
            fzg_edit_lostpw_pw.setText("");
        } else if (id == getRId("fzg_btn_lostpw_get_code")) {
            // Numeric accounts get an SMS from the recovery SMS URL; others need an "@" after the
            // first character to get an email; anything else sends nothing.
            if (StringUtils.isNumber(tempAccount)) {
                doSendSMS(tempAccount, RequestConstant.getSendSetpVcodeUrl());
            } else if (tempAccount.indexOf("@") > 0) {
                doSendEmail(tempAccount);
            }
        } else if (id == getRId("fzg_img_lostpw_showpw")) {
            if (!isShowLostPwPw) {
                fzg_edit_lostpw_pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                fzg_img_lostpw_showpw.setImageResource(getDrawableId("fzg_icon_toggle_c"));
                isShowLostPwPw = true;
            } else {
                fzg_edit_lostpw_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                fzg_img_lostpw_showpw.setImageResource(getDrawableId("fzg_icon_toggle_n"));
                isShowLostPwPw = false;
            }
        } else if (id == getRId("fzg_btn_lostpw_submit")) {
            doResetPw();
        } else if (id == getRId("fzg_img_acode_del")) {
            if (fzg_edit_acode != null) {
                fzg_edit_acode.setText("");
            }
        } else if (id == getRId("fzg_btn_acode")) {
            doAcodeSubmit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the statics set by setCallBack, so a later window without a new setCallBack
        // reports to no one.
        try {
            if (gameAct != null) {
                gameAct = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mLoginCallback != null) {
                mLoginCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //判断是否可以自动登录
    public void checkAutoLogin() {
        // Decides between auto and manual login from the stored account; only an account with both
        // autokey and token, with auto login enabled, takes the auto path.
        mAccount = FZGSDK.getAccount(mctx);
        autoLoginOut = false;
        lastAccount = SPUtil.getSP(mctx, "KEY_USER_LAST_ACCOUNT", "");
        autoLoginFlag = SPUtil.getSP(mctx, "KEY_IS_AUTO_LOGIN", true);
        String autokey = "";
        String token = "";
        if (mAccount != null) {
            autokey = mAccount.getAutokey();
            token = mAccount.getToken();
        }
        if (autoLoginFlag && !StringUtils.isNull(autokey) && !StringUtils.isNull(token)) {
            // The auto panel replaces the header and the account panel while the auto attempt is
            // pending.
            fzg_plate_auto_login.setVisibility(View.VISIBLE);
            fzg_plate_login_top.setVisibility(View.GONE);
            fzg_plate_input_acount.setVisibility(View.GONE);

            String format = getString(getStringId("fzg_string_auto_login_tip"));
            // Titles with the last account, replaced by the stored account's name when it has one.
            String title = String.format(format, "" + lastAccount);
            if (mAccount != null && mAccount.getAccount() != null) {
                title = String.format(format, "" + mAccount.getAccount());
            }

            fzg_txt_auto_account.setText(Html.fromHtml(title));

            String pStr = "";
            try {
                JSONObject obj = new JSONObject();
                obj.put("autokey", autokey);
                obj.put("token", token);
                // sysTime is whole epoch seconds as a string; 1234567 ms becomes "1234".
                obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
                pStr = obj.toString();
            } catch (Exception e) {

            }
            if (!switchLoginFlag) {
                // The one-second delay leaves time to press logout before the request is sent.
                sendMessageDelayed(MSG_AUTO_LOGIN, pStr, 1000L);
            } else {
                sendMessage(MSG_AUTO_LOGIN_FAILURE);
            }
        } else {
            sendMessage(MSG_AUTO_LOGIN_FAILURE);
        }
    }

    public void doToastAndCallback(int code, String msg, Map<String, String> data) {
        // Only shows msg; code and data are not used.
        showToast(msg);
    }

    void setBackViewTags(String tag) {
        // Moves the tag to the top if already present, so the stack holds each tag once. Example:
        // [A, B, C] with B gives [A, C, B]; a null or empty tag is not added.
        if (!StringUtils.isNull(tag)) {
            int i = backViewTags.size();
            for (int j = 0; j < i; j++) {
                if (tag.equals(backViewTags.get(j))) {
                    backViewTags.remove(j);
                    break;
                }
            }
            backViewTags.add(tag);
        }
    }

    void goFastLoginSuccessUI(boolean canBack) {
        if (fzg_plate_auto_login != null) {
            setShowUI(VIEW_TAG_RESULT, canBack);
            if (mAccount != null) {
                fzg_txt_fast_login_account.setText(mAccount.getAccount());
                // When the server returns no password a fixed placeholder text is shown instead,
                // and the screenshot in onClick is skipped.
                if (StringUtils.isNull(mAccount.getPass())) {
                    fzg_txt_fast_login_pw.setText("已有的游客密码");
                } else {
                    fzg_txt_fast_login_pw.setText(mAccount.getPass());
                }
            }
        }
    }

    void goAccountLoginUI(boolean canBack) {
        if (fzg_plate_auto_login != null) {
            setShowUI(VIEW_TAG_INPUT_ACCOUNT, canBack);
            if (!StringUtils.isNull(appaccount)) {
                fzg_edit_login_account.setText(appaccount);
            }
            // The history list is fetched every time this screen opens.
            doGetHistory();
        }
    }

    void goAppLoginUI(boolean canBack) {
        if (fzg_plate_auto_login != null) {
            setShowUI(VIEW_TAG_INPUT_APP, canBack);
            boolean isSwitch = SPUtil.getSP(mctx, "KEY_SWITCH_FLAG", false);
            String auth_in_app = "0";
            String change_acc = "1";
            if ("1".equals(auth_in_app) && isSwitch && "0".equals(change_acc)) {
                fzg_btn_go_account_enter.setVisibility(View.VISIBLE);
            } else {
                fzg_btn_go_account_enter.setVisibility(View.GONE);
            }
            if (canBack) {
                // setShowUI already pushed the tag; setBackViewTags removes the existing copy
                // before appending, so the stack is unchanged.
                setBackViewTags(VIEW_TAG_INPUT_APP);
            }
        }
    }

    void goCertificationUI(boolean canBack) {
        if (fzg_plate_auto_login != null) {
            setShowUI(VIEW_TAG_CERTIFICATION, canBack);
        }
    }

    void goAcodeUI(boolean canBack) {
        if (fzg_plate_input_acode != null) {
            setShowUI(VIEW_TAG_INPUT_ACODE, canBack);
            // The code field is emptied each time the screen opens.
            fzg_edit_acode.setText("");
        }
    }

    void goRegisterUI(boolean canBack) {
        if (fzg_plate_register_phone != null) {
            setShowUI(VIEW_TAG_RIGISTER, canBack);
            fzg_edit_register_phone.setText("");
        }

    }

    void goRegisterNextUI(boolean canBack) {
        if (fzg_plate_register_phone != null) {
            setShowUI(VIEW_TAG_RIGISTER_NEXT, canBack);
            // Shows the phone confirmed by doRegisterNext and empties the code and password
            // fields.
            if (!StringUtils.isNULL(tempAccount)) {
                fzg_txt_register_phone.setText(tempAccount);
            }
            fzg_edit_register_code.setText("");
            fzg_edit_register_pw.setText("");
        }

    }

    void goRegisterEmailUI(boolean canBack) {
        if (fzg_plate_register_phone != null) {
            setShowUI(VIEW_TAG_RIGISTER_EMAIL, canBack);
            fzg_edit_register_email.setText("");
            fzg_edit_register_email_pw.setText("");
        }
    }

    void goRegisterEmailNextUI(boolean canBack) {
        if (fzg_plate_register_phone != null) {
            // Shown without the header, and setShowUI applies the normal panel size for this tag.
            setShowUI(VIEW_TAG_RIGISTER_EMAIL_NEXT, canBack, false);
        }
    }

    void goLostPwUI(boolean canBack) {
        if (fzg_plate_register_phone != null) {
            setShowUI(VIEW_TAG_LOSTPW, canBack);
            fzg_edit_lostpw_account.setText("");
        }
    }

    void goLostPwNextUI(boolean canBack) {
        if (fzg_plate_register_phone != null) {
            setShowUI(VIEW_TAG_LOSTPW_NEXT, canBack);
            if (!StringUtils.isNULL(tempAccount)) {
                fzg_txt_lostpw_account.setText(tempAccount);
            }
            fzg_edit_lostpw_code.setText("");
            fzg_edit_lostpw_pw.setText("");
        }
    }

    void goLostPwServiceUI(boolean canBack) {
        if (fzg_plate_register_phone != null) {
            setShowUI(VIEW_TAG_LOSTPW_SERVICE, canBack);
        }

    }

    void goAgreementUI(boolean canBack) {
        if (fzg_plate_agreement != null) {
            setShowUI(VIEW_TAG_INPUT_AGREEMENT, canBack);
        }
    }

    void setShowUI(String tag, boolean canBack, boolean needHead) {
        // Shows one panel and hides the rest by comparing tag with each known tag; an unknown tag
        // hides them all.
        currentViewTag = tag;
        if (needHead) {
            fzg_plate_login_top.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_login_top.setVisibility(View.GONE);
        }

        if (fzg_plate_auto_login != null) {
            fzg_plate_auto_login.setVisibility(View.GONE);
        }

        // The back button is invisible on the account and certification screens; the close button
        // stays.
        if (VIEW_TAG_INPUT_ACCOUNT.equals(tag) || VIEW_TAG_CERTIFICATION.equals(tag)) {
            fzg_topbar_plate_left.setVisibility(View.INVISIBLE);
        } else {
            fzg_topbar_plate_left.setVisibility(View.VISIBLE);
        }
        // The app, account, email register and first recovery screens use the full size, the email
        // confirmation uses the normal size, and other screens keep whatever size was last
        // applied.
        if (VIEW_TAG_INPUT_APP.equals(tag)) {
            setContentViewFullSize();
            fzg_topbar_txt_title.setText(getStringId("fzg_string_enter"));
            fzg_plate_input_app.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_input_app.setVisibility(View.GONE);
        }

        if (VIEW_TAG_INPUT_ACCOUNT.equals(tag)) {
            setContentViewFullSize();
            fzg_topbar_txt_title.setText(getStringId("fzg_string_enter"));
            fzg_plate_input_acount.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_input_acount.setVisibility(View.GONE);
        }
        if (VIEW_TAG_RESULT.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_string_fast_register"));
            fzg_plate_fast_login_result.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_fast_login_result.setVisibility(View.GONE);
        }

        if (VIEW_TAG_RIGISTER.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_string_register"));
            fzg_plate_register_phone.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_register_phone.setVisibility(View.GONE);
        }

        if (VIEW_TAG_RIGISTER_NEXT.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_string_register"));
            fzg_plate_register_phone_next.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_register_phone_next.setVisibility(View.GONE);
        }
        if (VIEW_TAG_RIGISTER_EMAIL.equals(tag)) {
            setContentViewFullSize();
            fzg_topbar_txt_title.setText(getStringId("fzg_string_register"));
            fzg_plate_register_email.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_register_email.setVisibility(View.GONE);
        }
        if (VIEW_TAG_RIGISTER_EMAIL_NEXT.equals(tag)) {
            setContentViewSize();
            fzg_topbar_txt_title.setText(getStringId("fzg_string_register"));
            fzg_plate_register_email_next.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_register_email_next.setVisibility(View.GONE);
        }

        if (VIEW_TAG_LOSTPW.equals(tag)) {
            setContentViewFullSize();
            fzg_topbar_txt_title.setText(getStringId("fzg_string_lost_pw"));
            fzg_plate_lostpw.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_lostpw.setVisibility(View.GONE);
        }
        if (VIEW_TAG_LOSTPW_NEXT.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_string_lost_pw"));
            fzg_plate_lostpw_next.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_lostpw_next.setVisibility(View.GONE);
        }
        if (VIEW_TAG_LOSTPW_SERVICE.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_str_service_title"));
            fzg_plate_lostpw_service.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_lostpw_service.setVisibility(View.GONE);
        }
        if (VIEW_TAG_CERTIFICATION.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_str_cert_title"));
            fzg_plate_input_cert.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_input_cert.setVisibility(View.GONE);
        }

        if (VIEW_TAG_INPUT_ACODE.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_str_acode_title"));
            fzg_plate_input_acode.setVisibility(View.VISIBLE);
        } else {
            fzg_plate_input_acode.setVisibility(View.GONE);
        }
        if (VIEW_TAG_INPUT_AGREEMENT.equals(tag)) {
            fzg_topbar_txt_title.setText(getStringId("fzg_str_agreement_title"));
            fzg_plate_agreement.setVisibility(View.VISIBLE);
            if (mSdkConfigModel != null) {
                // The agreement URL from user_protocol is reloaded each time this panel opens; an
                // empty URL loads nothing.
                String url = JsonUtils.getValue(mSdkConfigModel.getUser_protocol(), "url");
                if (!StringUtils.isNull(url)) {
                    fzg_web_agreement.loadUrl(url);
                }
            }
        } else {
            fzg_plate_agreement.setVisibility(View.GONE);
        }

        // Screens opened with canBack true are pushed; doBack passes false to avoid pushing again.
        if (canBack) {
            setBackViewTags(tag);
        }
    }

    void setShowUI(String tag, boolean canBack) {
        // Shows the header by default.
        setShowUI(tag, canBack, true);
    }

    private void doAutoLogin(final String pStr) {
        // Returns while another request is in progress but does not set processingFlag itself.
        if (processingFlag) {
            return;
        }
        if (autoLoginOut) {
            return;
        }
        doAsync(new PostRequest(RequestConstant.getAutoLoginUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                // Logout may have been pressed while the request was in flight; the result is then
                // discarded and the manual screen is shown.
                if (autoLoginOut) {
                    sendMessage(MSG_AUTO_LOGIN_FAILURE);
                    return;
                }
                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {

                } else {
                    // Auto login goes through the activation-code check and then straight to
                    // MSG_LOGIN_SUCCESS_PRE, skipping certification.
                    mAccount = ObjectMapper.bindModel(dataStr, AccountModel.class);
                    checkActivationCodeNextMsg = MSG_LOGIN_SUCCESS_PRE;
                    sendMessage(MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE);

                }
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                // Uses the server's msg, or the network error string when there is none.
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
                // Any failure falls back to manual login.
                sendMessage(MSG_AUTO_LOGIN_FAILURE);
            }
        });
    }

    protected void doEnter(HistoryModel his) {
        // Both fields must be non-empty and no other request in progress; the flag is set before
        // the request is built.
        final String account = fzg_edit_login_account.getText().toString();
        if (StringUtils.isNull(account)) {
            showToast(getStringId("fzg_string_ps_input_account"));
            return;
        }
        String pw = fzg_edit_login_pw.getText().toString();
        if (StringUtils.isNull(pw)) {
            showToast(getStringId("fzg_string_ps_input_pw"));
            return;
        }
        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
            obj.put("account", account);
            // With a selected history entry the stored passmd5 is sent instead of the plain pass
            // key.
            if (his != null) {
                obj.put("passmd5", "" + his.getPassmd5());
            } else {
                obj.put("pass", pw);
            }
            obj.put("status", "0");
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getLoginUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {
                } else {
                    mAccount = ObjectMapper.bindModel(dataStr, AccountModel.class);
                    // Password login is checked for activation code and then for certification.
                    checkActivationCodeNextMsg = MSG_LOGIN_SUCCESS_CHECK_CERT;
                    sendMessage(MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE);
                }
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }
        });
    }

    protected void doRegister() {
        // Uses the phone confirmed by doRegisterNext, not the editable field, together with the
        // code saved with it.
        final String account = tempAccount;
        if (StringUtils.isNull(account)) {
            showToast(getStringId("fzg_string_ps_input_account"));
            return;
        }
        String pw = fzg_edit_register_pw.getText().toString();
        if (StringUtils.isNull(pw)) {
            showToast(getStringId("fzg_string_ps_input_pw"));
            return;
        }
        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
            obj.put("phone", "" + account);
            obj.put("pass", "" + pw);
            // tempVcode was saved only when the server accepted the code in doRegisterNext.
            obj.put("vcode", "" + tempVcode);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getRegisterPhoneUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {
                } else {
                    mAccount = ObjectMapper.bindModel(dataStr, AccountModel.class);
                    checkActivationCodeNextMsg = MSG_LOGIN_SUCCESS_CHECK_CERT;
                    sendMessage(MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE);

                }
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }

        });
    }

    protected void doRegisterEmail() {
        // The email and password were captured and checked when the email screen's button was
        // pressed.
        final String account = tempAccount;
        if (StringUtils.isNull(account)) {
            showToast(getStringId("fzg_string_hint_email"));
            return;
        }
        String pw = tempPw;
        if (StringUtils.isNull(pw)) {
            showToast(getStringId("fzg_string_ps_input_pw"));
            return;
        }
        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
            obj.put("email", "" + account);
            obj.put("pass", "" + pw);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getRegisterEmailUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {
                } else {
                    mAccount = ObjectMapper.bindModel(dataStr, AccountModel.class);
                    checkActivationCodeNextMsg = MSG_LOGIN_SUCCESS_CHECK_CERT;
                    sendMessage(MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE);

                }
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }
        });
    }

    protected void doAppEnter() {
        // Sends 0 and then 3 at once, setting processingFlag if it was not set.
        if (!processingFlag) {
            processingFlag = true;
            sendMessage(0);
        }
        sendMessage(3);
    }

    protected void doFastEnter() {
        // Creates a guest account from the game and device ids only; on success the result screen
        // is shown before any login check.
        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }
        doAsync(new PostRequest(RequestConstant.getRegGuestUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {
                } else {
                    mAccount = ObjectMapper.bindModel(dataStr, AccountModel.class);
                    sendMessage(MSG_FAST_LOGIN_SUCCESS);
                }
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }
        });
    }

    private void doAppLogin(final String pStr) {
        // The body was built in onActivityResult and goes to the auto-login URL.
        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        doAsync(new PostRequest(RequestConstant.getAutoLoginUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {
                } else {
                    mAccount = ObjectMapper.bindModel(dataStr, AccountModel.class);
                    // App login goes straight to MSG_LOGIN_SUCCESS_PRE, skipping both the
                    // activation-code and certification checks.
                    sendMessage(MSG_LOGIN_SUCCESS_PRE);
                }
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }
        });
    }

    private void troggleHistorysPop() {
        // A null list leaves the window null, so the toggle does nothing.
        if (historysWindow == null) {
            initHistorysWindow(historys);
        }
        if (historysWindow != null && fzg_plate_pop_anchor != null) {
            if (historysWindow.isShowing()) {
                historysWindow.dismiss();
            } else {
                // Refreshes the selected-row icon against the current account text before showing.
                String str = fzg_edit_login_account.getText().toString();
                updatePopItem(hViews, str);
                // The window is four pixels wider than the anchor and moved two pixels left, so it
                // overhangs by two on each side.
                historysWindow.showAsDropDown(fzg_plate_pop_anchor, -2, 0);
            }
        }
    }

    private void initHistorysWindow(ArrayList<HistoryModel> users) {
        // Inflates the popup fresh and one row per entry, rebuilding hViews to match the list.
        if (users == null) {
            historysWindow = null;
            return;
        }
        if (historysWindow != null) {
            historysWindow.dismiss();
        }

        View loginwindow = mLayoutInflater.inflate(ResourceUtil.getLayoutId(this, "fzg_popup_layout"), null, false);
        LinearLayout plate = (LinearLayout) loginwindow.findViewById(ResourceUtil.getId(this, "fzg_plate_pop"));

        plate.removeAllViews();
        hViews.clear();

        int size = users.size();

        for (int i = 0; i < size; i++) {
            final HistoryModel h = users.get(i);
            final View view = mLayoutInflater.inflate(getLayoutId("fzg_popup_item"), null, false);
            view.setTag(h);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag carries its entry; selecting it fills the fields and closes
                    // the popup.
                    HistoryModel o = (HistoryModel) v.getTag();
                    selectHistory(o);
                    historysWindow.dismiss();
                }
            });
            plate.addView(view);
            hViews.add(view);
        }

        // Anchor width plus 4, so even an unmeasured anchor of width 0 gives 4; WRAP_CONTENT (-2)
        // is used only when the anchor is null.
        int popW = 0;
        if (fzg_plate_pop_anchor != null) {
            popW = fzg_plate_pop_anchor.getWidth() + 4;
        }
        if (popW > 0) {
            historysWindow = new PopupWindow(loginwindow, popW, -2, true);
        } else {
            historysWindow = new PopupWindow(loginwindow, -2, -2, true);
        }
        // A background drawable is set because PopupWindow on older platform versions only
        // dismisses on outside touches when it has one.
        historysWindow.setOutsideTouchable(true);
        historysWindow.setBackgroundDrawable(new BitmapDrawable());
        String account = fzg_edit_login_account.getText().toString();
        updatePopItem(hViews, account);
    }

    private void selectHistory(HistoryModel history) {
        if (history != null) {
            // Assigned before the text is set so the account watcher sees a match and keeps the
            // entry.
            mHistoryModel = history;
            if (fzg_edit_login_account != null) {
                fzg_edit_login_account.setText(mHistoryModel.getAccount());
            }
            if (fzg_edit_login_pw != null) {
                fzg_edit_login_pw.setText(history.getPassmd5());
            }
        }
    }

    private void updatePopItem(ArrayList<View> views, String account) {
        // Refills every row from its tagged entry; called both when the window is built and before
        // each showing.
        if (views != null && views.size() > 0) {
            int size = views.size();
            for (int i = 0; i < size; i++) {
                View view = views.get(i);
                HistoryModel h = (HistoryModel) view.getTag();
                ImageView fzg_img_item_tag = (ImageView) view.findViewById(getRId("fzg_img_item_tag"));
                TextView fzg_txt_item_account = (TextView) view.findViewById(getRId("fzg_txt_item_account"));
                view.findViewById(getRId("fzg_img_item_ptag"));
                TextView fzg_txt_item_game = (TextView) view.findViewById(getRId("fzg_txt_item_game"));
                FrameLayout fzg_frame_item_divider = (FrameLayout) view.findViewById(getRId("fzg_frame_item_divider"));

                fzg_txt_item_account.setText(h.getAccount());

                // dtime is in seconds and the formatter takes milliseconds; "60" becomes 60000,
                // and unparsable text becomes 0.
                long l = StringUtils.str2Long(h.getDtime(), 0) * 1000;
                fzg_txt_item_game.setText(DateFormatUtils.getDateStr("yyyy-MM-dd HH:mm", l));

                // Every row but the last shows its divider; with three rows, rows 0 and 1 show it
                // and row 2 does not.
                if (i < size - 1) {
                    fzg_frame_item_divider.setVisibility(View.VISIBLE);
                } else {
                    fzg_frame_item_divider.setVisibility(View.INVISIBLE);
                }

                // The check icon marks the row whose account equals the current account text.
                if (!StringUtils.isNull(account) && account.equals(h.getAccount())) {
                    fzg_img_item_tag.setImageResource(getDrawableId("fzg_icon_tag_c"));
                } else {
                    fzg_img_item_tag.setImageResource(getDrawableId("fzg_icon_tag_n"));
                }

                final ImageView fzg_img_item_close = (ImageView) view.findViewById(getRId("fzg_img_item_close"));
                fzg_img_item_close.setTag(h);
                // The close listener is replaced on each refresh and deletes the row's entry on
                // the server.
                fzg_img_item_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HistoryModel o = (HistoryModel) v.getTag();
                        deletePopItem(o);
                    }
                });

            }
        }
    }

    private void doGetHistory() {
        // Returns while another request is in progress, so no history is fetched then.
        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);

        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getLoginhistoryUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                String dataStr = (String) data.get("data");
                // The raw data string is passed on; MSG_GET_HISTORY_SUCCESS treats null or short
                // text as no history.
                sendMessage(MSG_GET_HISTORY_SUCCESS, dataStr);
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
                sendMessage(MSG_GET_HISTORY_FAILURE);
            }
        });
    }

    private void deletePopItem(HistoryModel history) {
        if (history == null) {
            return;
        }
        // The aid is captured as a final local for the callback that reports the deletion.
        final String id = history.getAid();
        if (processingFlag) {
            return;
        }
        processingFlag = true;

        if (historysWindow != null) {
            historysWindow.dismiss();
        }

        if (mHistoryModel != null) {
            // Deleting the selected entry empties both fields; mHistoryModel is nulled first, so
            // the watcher only updates the clear icon.
            if (mHistoryModel.getAid().equals(history.getAid())) {
                mHistoryModel = null;
                fzg_edit_login_account.setText("");
                fzg_edit_login_pw.setText("");
            }
        }

        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("aid", "" + id);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getDelLoginhistoryUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                showToast("删除成功");
                // The deleted aid goes to delItemView, which updates the local list.
                sendMessage(MSG_DEL_HISTORY_SUCCESS, id);
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }
        });
    }

    private void delItemView(final String id) {
        if (historysWindow != null) {
            // The window is discarded, so the next toggle rebuilds it from the shortened list.
            historysWindow.dismiss();
            historysWindow = null;
        }
        if (historys != null) {
            int i = historys.size();
            for (int j = 0; j < i; j++) {
                // Only the first entry with the matching aid is removed.
                if (id.equals(historys.get(j).getAid())) {
                    historys.remove(j);
                    break;
                }
            }
        }

        if (historys != null && historys.size() > 0) {
            if (fzg_img_login_pop != null) {
                fzg_img_login_pop.setVisibility(View.VISIBLE);
            }
        } else {
            if (fzg_img_login_pop != null) {
                fzg_img_login_pop.setVisibility(View.GONE);
            }
        }

        if (hViews != null) {
            // Rows are rebuilt by initHistorysWindow on the next toggle.
            hViews.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the app login screen; other request codes are ignored.
        if (requestCode == FLAG_APP_LOGIN_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String json = data.getStringExtra("result");
                String code = JsonUtils.getValue(json, "code");
                String msg = JsonUtils.getValue(json, "msg");
                String dataStr = JsonUtils.getValue(json, "data");
                String authkey = "";
                String apptoken = "";
                // auth_code and apptoken are read only when code is "0".
                if ("0".equals(code)) {
                    authkey = JsonUtils.getValue(dataStr, "auth_code");
                    apptoken = JsonUtils.getValue(dataStr, "apptoken");
                }

                // Both empty means failure, shown with the returned msg.
                if (StringUtils.isNull(authkey) && StringUtils.isNull(apptoken)) {
                    showToast("登录失败 " + msg);
                } else {
                    String pStr = "";
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
                        obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
                        // A missing value is sent as "", so the body always has both keys.
                        obj.put("authkey", StringUtils.isNull(authkey) ? "" : authkey);
                        obj.put("apptoken", StringUtils.isNull(apptoken) ? "" : apptoken);
                        obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
                        pStr = obj.toString();
                    } catch (Exception e) {

                    }
                    // Sent as a message so doAppLogin runs from onHandleMessage.
                    sendMessage(MSG_APP_LOGIN, pStr);
                }

            } else {
                showToast("登录失败");
            }
        }
    }

    //激活码
    void doAcodeSubmit() {
        // Requires a code and no request in progress.
        String acode = fzg_edit_acode.getText().toString();
        if (StringUtils.isNull(acode)) {
            showToast(getStringId("fzg_str_pls_acode"));
            return;
        }
        if (processingFlag) {
            return;
        }

        processingFlag = true;
        sendMessage(0);
        if (mAccount != null) {
            // The account token is copied into SDKConfig.TOKEN first because the body reads it
            // from there.
            SDKConfig.TOKEN = mAccount.getToken();
        }
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", SDKConfig.TOKEN);
            obj.put("acode", acode);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getAcodeUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                if (mAccount != null) {
                    // Clearing the need flag means a later activation check passes without showing
                    // the screen again.
                    mAccount.setGame_acode_need("");
                }
                // Continues with the step chosen before the code screen opened.
                sendMessage(checkActivationCodeNextMsg);
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }

        });
    }

    //实名认证
    void doCertSubmit() {
        // Requires a name and an ID number and no request in progress; sends both with type "0"
        // and the current token.
        String name = fzg_edit_cert_name.getText().toString();
        if (StringUtils.isNull(name)) {
            showToast(getStringId("fzg_str_ps_input_name"));
            return;

        }
        String card = fzg_edit_cert_code.getText().toString();
        if (StringUtils.isNull(card)) {
            showToast(getStringId("fzg_str_ps_input_cert_code"));
            return;
        }

        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        if (mAccount != null) {
            SDKConfig.TOKEN = mAccount.getToken();
        }
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();

            obj.put("token", SDKConfig.TOKEN);
            obj.put("name", name);
            obj.put("type", "0");
            obj.put("idnum", card);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);

            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getCertUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                if (mAccount != null) {
                    // Marking the account certified lets a later MSG_LOGIN_SUCCESS_CHECK_CERT
                    // pass.
                    mAccount.setIs_auth("1");
                }
                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {
                } else {
                    // The server may also return is_kid, copied onto the account.
                    String is_kid = JsonUtils.getValue(dataStr, "is_kid");
                    mAccount.setIs_kid(is_kid);
                }
                // Certification success finishes the login directly.
                sendMessage(MSG_LOGIN_SUCCESS_PRE);
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }

        });
    }

    //邮箱发验证码
    protected void doSendEmail(String email) {
        // While a countdown runs, the pending tick is replaced by an immediate one and nothing is
        // sent; example: at 30 the button shows 29 and keeps counting.
        if (getCodeTime > 0) {
            removeMessages(MSG_UPDATE_GETCODE);
            sendMessage(MSG_UPDATE_GETCODE);
            return;
        }
        if (StringUtils.isNull(email)) {
            showToast(getStringId("fzg_string_hint_email"));
            return;
        }

        // While another request runs nothing is sent, so no countdown starts.
        if (processingFlag) {
            // getCodeTime is 0 here, so the tick takes it to -1, resets it to 0 and re-enables
            // both buttons.
            sendMessage(MSG_UPDATE_GETCODE);
            return;
        }
        // Set before the request so a second click during it only advances the countdown.
        getCodeTime = CODE_TIME_MAX;
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
            obj.put("email", "" + email);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getSendECodeUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                showToast(getStringId("fzg_string_ecode_sended"));
                LogDebugger.println("" + data);
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
                // Failure shortens the wait: the next ticks show 4, 3, 2, 1 and then re-enable,
                // about five seconds after the failure.
                getCodeTime = 5;
            }
        });
        // The first tick is posted at once without waiting for the answer, so the button shows 59
        // straight away.
        sendMessage(MSG_UPDATE_GETCODE);
    }

    //短信发验证码
    protected void doSendSMS(String phone, String url) {
        // Shared by registration and recovery through the url parameter; countdown, flag and
        // failure handling match doSendEmail.
        if (getCodeTime > 0) {
            removeMessages(MSG_UPDATE_GETCODE);
            sendMessage(MSG_UPDATE_GETCODE);
            return;
        }
        if (StringUtils.isNull(phone)) {
            showToast(getStringId("fzg_string_ps_input_phone"));
            return;
        }

        // While another request runs nothing is sent, so no countdown starts.
        if (processingFlag) {
            sendMessage(MSG_UPDATE_GETCODE);
            return;
        }
        getCodeTime = CODE_TIME_MAX;
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));
            obj.put("phone", "" + phone);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(url, "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                showToast(getStringId("fzg_string_code_sended"));
                LogDebugger.println("" + data);
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
                // Five seconds until retry after a failed send, as in doSendEmail.
                getCodeTime = 5;
            }
        });
        sendMessage(MSG_UPDATE_GETCODE);
    }

    //注册验证码检测
    void doRegisterNext() {
        // Checks the phone and code with the server before the password screen.
        final String phone = fzg_edit_register_phone.getText().toString();
        final String code = fzg_edit_register_code.getText().toString();
        if (StringUtils.isNull(phone)) {
            showToast(getStringId("fzg_string_ps_input_phone"));
            return;
        }
        if (StringUtils.isNull(code)) {
            showToast(getStringId("fzg_string_ps_input_code"));
            return;
        }

        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("phone", phone);
            obj.put("vcode", code);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }
        doAsync(new PostRequest(RequestConstant.getCheckRegVcodeUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);
                // The phone and code are kept only after the server accepts them; doRegister later
                // sends both.
                tempAccount = "" + phone;
                tempVcode = "" + code;
                sendMessage(MSG_REGISTER_CHECK_VCODE_SUCCESS);
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                // Failure clears them, so doRegister cannot proceed with an unconfirmed phone.
                tempAccount = "";
                tempVcode = "";
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }
        });
    }

    //重置密码
    protected void doResetPw() {
        // Needs the account from the first recovery screen plus a code and a new password.
        if (StringUtils.isNull(tempAccount)) {
            showToast(getStringId("fzg_string_ps_input_account"));
            return;
        }
        String code = fzg_edit_lostpw_code.getText().toString();
        if (StringUtils.isNull(code)) {
            showToast(getStringId("fzg_string_hint_code"));
            return;
        }
        String pw = fzg_edit_lostpw_pw.getText().toString();
        if (StringUtils.isNull(pw)) {
            showToast(getStringId("fzg_string_ps_input_pw"));
            return;
        }

        if (processingFlag) {
            return;
        }
        processingFlag = true;
        sendMessage(0);
        String pStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("game_id", FZExtendSDKConfig.getGAMEID(this));
            obj.put("device_id", FZExtendSDKConfig.getDeviceId(this));

            // An all-digit account is sent as phone and anything else as email, with the other key
            // empty, so both keys are always present.
            if (StringUtils.isNumber(tempAccount)) {
                obj.put("phone", "" + tempAccount);
                obj.put("email", "");
            } else {
                obj.put("phone", "");
                obj.put("email", "" + tempAccount);
            }
            obj.put("vcode", "" + code);
            obj.put("pass", "" + pw);
            obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
            pStr = obj.toString();
        } catch (Exception e) {

        }

        doAsync(new PostRequest(RequestConstant.getResetPwUrl(), "" + pStr) {
            @Override
            protected void onSuccess(Map data) {
                sendMessage(3);

                String dataStr = (String) data.get("data");
                if (StringUtils.isNull(dataStr)) {
                } else {
                    // A successful reset also logs in and goes through the activation-code and
                    // certification checks.
                    mAccount = ObjectMapper.bindModel(dataStr, AccountModel.class);
                    checkActivationCodeNextMsg = MSG_LOGIN_SUCCESS_CHECK_CERT;
                    sendMessage(MSG_LOGIN_SUCCESS_CHECK_ACTIVATION_CODE);
                }
            }

            @Override
            protected void onFailure(Map data) {
                sendMessage(3);
                String errMsg = "";
                if (data == null || StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = mctx.getString(getStringId("fzg_string_networkerrorinfo"));
                } else {
                    errMsg = (String) data.get("msg");
                }
                showToast(errMsg);
            }
        });
    }
}

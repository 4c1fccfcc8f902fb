/*
 * Builds the server endpoint URLs for the SDK by appending a fixed path to
 * FZExtendSDK.getSdkDomain(). Each method reads the domain again on every call, so a domain set or
 * changed later is picked up by URLs built afterwards. Paths fall under "/sdk/..." or "/v1/..."
 * and all start with "/", so the domain should be given without a trailing slash.
 */
package com.fz.gamesdk.network;

import com.fz.gamesdk.extend.FZExtendSDK;

public class RequestConstant {
	
	/**
	 * For a domain D this returns D followed by "/sdk/basic/init"; every other method here builds
	 * its URL the same way.
	 */
	public final static String getInitGameUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/basic/init";
	}
	
	public final static String getAutoLoginUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/autologin";
	}
	
	/**
	 * Quick login, history login and phone binding use the "/v1/auth" prefix rather than the
	 * "/sdk/acc" prefix used by the other login paths.
	 */
	public final static String getQuickLoginUrl(){
		return FZExtendSDK.getSdkDomain()+"/v1/auth/quicklogin";
	}
	
	public final static String getLoginUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/login";
	}
	
	public final static String getRegisterPhoneUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/reg/phone";
	}
	
	public final static String getRegisterEmailUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/reg/email";
	}
	
	/**
	 * Order creation is the only endpoint here under the "/sdk/pay" prefix.
	 */
	public final static String getCreateOrderUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/pay/createorder";
	}

	public final static String getOnlineUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/online";
	}
	
	public final static String getLogoutUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/logout";
	}

	public final static String getSetAreaUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/setarea";
	}
	
	public final static String getErrorUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/basic/logerror";
	}
	
	public final static String getLoginhistoryUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/acclist";
	}
	
	public final static String getDelLoginhistoryUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/accdel";
	}
	
	public final static String getRegGuestUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/reg/guest";
	}

	public final static String getSdkConfigsUrl(){
		return FZExtendSDK.getSdkDomain()+"/v1/basic/configs";
	}

	public final static String getSdkActivityUrl(){
		return FZExtendSDK.getSdkDomain()+"/v1/sdk/activity";
	}

	public final static String getHisLoginUrl(){
		return FZExtendSDK.getSdkDomain()+"/v1/auth/hislogin";
	}
	
	public final static String getDiscountUrl(){
		return FZExtendSDK.getSdkDomain()+"/v1/sdk/discount";
	}

	public final static String getCertUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/realauth";
	}
	
	public final static String getAcodeUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/acode";
	}
	
	public final static String getSendRegVcodeUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/basic/sendregvcode";
	}

	/**
	 * Written on one line but built like the rest, from the current domain plus its path.
	 */
	public final static String getSendSetpVcodeUrl() { return FZExtendSDK.getSdkDomain()+"/sdk/basic/sendsetpvcode"; }
	
	public final static String getSendECodeUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/basic/sendecode";
	}

	public final static String getBindPhoneUrl(){
		return FZExtendSDK.getSdkDomain()+"/v1/auth/bindphone";
	}
	public final static String getIsBindPhoneUrl(){
		return FZExtendSDK.getSdkDomain()+"/v1/sdk/namebindnum";
	}
	public final static String getCheckRegVcodeUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/basic/checkregvcode";
	}
	public final static String getResetPwUrl(){
		return FZExtendSDK.getSdkDomain()+"/sdk/acc/resetpass";
	}

}

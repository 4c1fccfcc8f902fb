package dalnorix;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app billing (API version 3) for PurchaseProc: binds the Play Store's billing
 * service, queries owned items and SKU details, runs the purchase screen and consumes purchases.
 * Queries run on a worker thread and report through the handler made by createHander.
 */
public class IABHelper {
	static final String TAG = "IABHelper";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SETUP_NOT_DONE = -1008;

	public interface OnIABSetupFinishedListener {
		void OnIABSetupFinished(IABResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IABResult result, Inventory inventory);
	}

	public interface QuerytGetPurchaseItemFinishedListener {
		void onQueryGetPurchaseItemFinished(IABResult result, Map<String, SkuDetails> SkuDetailMap);
	}

	public interface OnIABPurchaseFinishedListener {
		void OnIABPurchaseFinished(IABResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IABResult result);
	}

	Activity m_Activity;
	boolean m_Debug = false;
	IInAppBillingService m_Service;
	ServiceConnection m_Connection;
	Handler m_Handler;
	int m_RequestCode;
	OnIABPurchaseFinishedListener m_PurchaseListener;

	public IABHelper(Activity activity) {
		m_Activity = activity;
	}

	public void enableDebugLogging(boolean enable) {
		m_Debug = enable;
	}

	void logDebug(String msg) {
		if (m_Debug) Log.d(TAG, msg);
	}

	/**
	 * Binds the billing service; the listener hears whether in-app billing is supported. Without
	 * a billing service (no Play Store) it fails at once with billing unavailable.
	 */
	public void startSetup(final OnIABSetupFinishedListener listener) {
		m_Connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				m_Service = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = m_Service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: m_Service.isBillingSupported(API_VERSION, m_Activity.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("billing supported: " + response);
				listener.OnIABSetupFinished(new IABResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_Service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = m_Activity.getApplicationContext().bindService(intent, m_Connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			logDebug("bindService: " + e);
		}
		if (!bound) {
			m_Connection = null;
			listener.OnIABSetupFinished(new IABResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** The handler on the calling thread that the async queries answer through. */
	public void createHander() {
		Looper looper = Looper.myLooper();
		m_Handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IABResult result;
				Inventory inv = new Inventory();
				try {
					Bundle owned = m_Service.getPurchases(API_VERSION, m_Activity.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IABResult(response, "Error refreshing inventory (querying owned items).");
					} else {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; data != null && i < data.size(); i++) {
							inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
						}
						Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
						response = querySkuDetails(owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"), details);
						for (SkuDetails d : details.values()) inv.addSkuDetails(d);
						result = new IABResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Inventory refresh successful." : "Error refreshing inventory (querying prices of items).");
					}
				} catch (Exception e) {
					result = new IABResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IABResult r = result;
				final Inventory i = inv;
				post(new Runnable() { public void run() { listener.onQueryInventoryFinished(r, i); } });
			}
		}).start();
	}

	public void queryGetPurchaseItemAsync(final List<String> skus, final QuerytGetPurchaseItemFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
				IABResult result;
				try {
					int response = querySkuDetails(skus, details);
					result = new IABResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "SKU details received." : "Error querying SKU details.");
				} catch (Exception e) {
					result = new IABResult(IABHELPER_REMOTE_EXCEPTION, "Error querying SKU details: " + e);
				}
				final IABResult r = result;
				post(new Runnable() { public void run() { listener.onQueryGetPurchaseItemFinished(r, details); } });
			}
		}).start();
	}

	int querySkuDetails(List<String> skus, Map<String, SkuDetails> out) throws Exception {
		if (skus == null || skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle reply = m_Service.getSkuDetails(API_VERSION, m_Activity.getPackageName(), ITEM_TYPE_INAPP, query);
		if (!reply.containsKey("DETAILS_LIST")) {
			int response = reply.getInt("RESPONSE_CODE");
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : reply.getStringArrayList("DETAILS_LIST")) {
			SkuDetails d = new SkuDetails(ITEM_TYPE_INAPP, json);
			out.put(d.getSku(), d);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Opens the Play purchase screen for the item; its result comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(String sku, int requestCode, OnIABPurchaseFinishedListener listener, String payload) {
		if (m_Service == null) {
			listener.OnIABPurchaseFinished(new IABResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up."), null);
			return;
		}
		try {
			Bundle buy = m_Service.getBuyIntent(API_VERSION, m_Activity.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.OnIABPurchaseFinished(new IABResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			m_RequestCode = requestCode;
			m_PurchaseListener = listener;
			m_Activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			m_PurchaseListener = null;
			listener.OnIABPurchaseFinished(new IABResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Takes the purchase screen's result; false when it is not for the flow this helper started.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != m_RequestCode || m_PurchaseListener == null) return false;
		OnIABPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		if (data == null) {
			listener.OnIABPurchaseFinished(new IABResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				listener.OnIABPurchaseFinished(new IABResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (Exception e) {
				listener.OnIABPurchaseFinished(new IABResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.OnIABPurchaseFinished(new IABResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.OnIABPurchaseFinished(new IABResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IABResult result;
				try {
					int response = purchase == null ? IABHELPER_BAD_RESPONSE
							: m_Service.consumePurchase(API_VERSION, m_Activity.getPackageName(), purchase.getToken());
					result = new IABResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku." : "Error consuming sku.");
				} catch (Exception e) {
					result = new IABResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming sku: " + e);
				}
				final IABResult r = result;
				post(new Runnable() { public void run() { listener.onConsumeFinished(purchase, r); } });
			}
		}).start();
	}

	public void dispose() {
		if (m_Connection != null) {
			try {
				m_Activity.getApplicationContext().unbindService(m_Connection);
			} catch (Exception e) {
				logDebug("unbindService: " + e);
			}
		}
		m_Connection = null;
		m_Service = null;
		m_PurchaseListener = null;
	}

	void post(Runnable r) {
		if (m_Handler == null) createHander();
		m_Handler.post(r);
	}
}

package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service (a billing service is not rebuilt here). It keeps
 * a catalogue and the purchases it made, answers the API version 3 calls from them, and stands for
 * Play's purchase screen through answer(). It sells nothing: a purchase screen ends cancelled
 * unless a test's own call to sell(true) lets it sell. A test binds it for the billing intent; by
 * default nothing is bound, as on a device without the Play Store.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
	public static final String EXTRA_SKU = "standin.sku";
	public static final String EXTRA_PAYLOAD = "standin.payload";

	private final Context context;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<>();
	private boolean selling = false;
	private Intent lastScreen;
	private int nextOrder = 1;

	public StandInBillingService(Context context) {
		this.context = context;
	}

	/** For tests: a product with its title and price. */
	public synchronized void addProduct(String productId, String title, String price) {
		try {
			catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
					.put("title", title).put("price", price).put("description", title));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** For tests only: whether the purchase screen sells. */
	public synchronized void sell(boolean sell) {
		selling = sell;
	}

	/** Whether this product is owned and not consumed. */
	public synchronized boolean owns(String productId) {
		return owned.containsKey(productId);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus != null) {
			for (String sku : skus) {
				if (catalogue.containsKey(sku)) {
					details.add(catalogue.get(sku).toString());
				}
			}
		}
		Bundle reply = response(0);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (!catalogue.containsKey(sku)) {
			return response(4);
		}
		if (owned.containsKey(sku)) {
			return response(7);
		}
		Intent screen = new Intent("standin.billing.PURCHASE");
		screen.putExtra(EXTRA_SKU, sku);
		screen.putExtra(EXTRA_PAYLOAD, developerPayload);
		lastScreen = screen;
		Bundle reply = response(0);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, nextOrder, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return reply;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<>(owned.keySet());
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (JSONObject purchase : owned.values()) {
			data.add(purchase.toString());
			signatures.add(sign(purchase.toString()));
		}
		Bundle reply = response(0);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(e.getKey());
				return 0;
			}
		}
		return 8;
	}

	/**
	 * What Play's purchase screen, the one last opened, hands back to the activity: the result
	 * code and the data intent, as {Integer, Intent}.
	 */
	public synchronized Object[] answer() {
		Intent screen = lastScreen;
		Intent data = new Intent();
		if (!selling || screen == null) {
			data.putExtra("RESPONSE_CODE", 1);
			return new Object[] { Activity.RESULT_CANCELED, data };
		}
		String sku = screen.getStringExtra(EXTRA_SKU);
		try {
			int n = nextOrder++;
			JSONObject purchase = new JSONObject().put("orderId", "GPA.standin-" + n)
					.put("packageName", context.getPackageName()).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", screen.getStringExtra(EXTRA_PAYLOAD))
					.put("purchaseToken", "token-" + n + "-" + sku);
			owned.put(sku, purchase);
			data.putExtra("RESPONSE_CODE", 0);
			data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
			return new Object[] { Activity.RESULT_OK, data };
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	private static String sign(String data) {
		return Integer.toHexString(data.hashCode());
	}
}

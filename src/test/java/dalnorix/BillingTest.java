/*
 * Drives in-app billing from end to end under Robolectric. Before each test the game is launched
 * and two products are registered on the store object. A test then runs a purchase step on the
 * game or on the PurchaseProc, polls the matching wait method through waitFor, and only then reads
 * the results. setup() creates the PurchaseProc and runs its setup step. buy() builds on setup: it
 * launches the purchase screen and feeds the store's answer back through onActivityResult. The
 * game can only reach the store after bindStore() has registered it for the bind intent, and the
 * purchase object is deleted after every test.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StandInBillingService;
import com.fz.gamesdk.SdkTestSupport;

import jp.ralnelor.shinomas.ShinoMas;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * In-app billing through spActivity and PurchaseProc as the engine drives them: start a step, poll
 * its wait method, then read the results.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends SdkTestSupport {
	ShinoMas game;
	StandInBillingService store;

	/**
	 * Runs before every test. The title and price strings registered here are the raw values that
	 * the SKU detail assertions later see trimmed or reformatted.
	 */
	@Before
	public void launchGame() {
		game = launchShinoMas(act).get();
		store = new StandInBillingService(game);
		store.addProduct("gem_100", "100 Gems (ShinoMas)", "¥1,200");
		store.addProduct("gem_500", "500 Gems (ShinoMas)", "¥5,800");
	}

	/**
	 * Runs after every test, even one whose assertion failed.
	 * anUnconsumedPurchaseIsInTheNextInventory also calls deletePurchase partway through.
	 */
	@After
	public void endPurchase() {
		game.deletePurchase();
	}

	/**
	 * Tells Robolectric which binder to return when the app binds this action for this package.
	 * Without this call the bind finds no service, which is the case
	 * setupWithoutABillingServiceFails checks.
	 */
	void bindStore() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), store);
	}

	/**
	 * The purchase object has to exist before purchaseSetupStep runs. waitFor then blocks until
	 * waitSetup reports done, and only after that are error and inventory state read.
	 */
	PurchaseProc setup() {
		PurchaseProc proc = game.createPurchase();
		game.purchaseSetupStep();
		waitFor(proc::waitSetup);
		return proc;
	}

	/** Launches the purchase screen and hands back what the store's screen answers. */
	PurchaseProc buy(String sku) {
		PurchaseProc proc = setup();
		// The purchase flow is launched only after setup has succeeded, so callers must call
		// bindStore() first.
		assertFalse(proc.ChkError());
		game.purchaselaunchPurchaseFlow(sku, "payload-1");
		// Right after the launch the flow is still pending, so its wait method stays false until
		// the activity result below arrives.
		assertFalse(proc.waitlaunchPurchaseFlow());
		// The screen is started as an IntentSender. Its request code is passed back so the result
		// reaches this flow.
		ShadowActivity.IntentSenderRequest screen = shadowOf(game).getLastIntentSenderRequest();
		// answer() gives the result code and the data intent. The tests show that without
		// store.sell(true) this answer ends the flow as cancelled by the user.
		Object[] answer = store.answer();
		((spActivity) game).onActivityResult(screen.requestCode, (Integer) answer[0], (Intent) answer[1]);
		waitFor(proc::waitlaunchPurchaseFlow);
		return proc;
	}

	@Test
	public void setupWithoutABillingServiceFails() {
		// bindStore() is not called here, so setup records BILLING_UNAVAILABLE on both the proc
		// and the game, along with a non-empty message.
		PurchaseProc proc = setup();
		assertTrue(proc.ChkError());
		assertTrue(game.purchaseChkError());
		assertEquals(IABHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, proc.GetErrorCode());
		assertFalse(proc.GetErrorMsg().isEmpty());
	}

	@Test
	public void skuDetailsForTheListedItems() {
		bindStore();
		PurchaseProc proc = setup();
		assertFalse(proc.ChkError());
		assertTrue(proc.emptyInventoryPurchace());
		assertEquals(0, proc.GetSkuDetailNum());

		// Three SKUs are asked for and one of them is unknown to the store. Only the two
		// registered products come back, so the count is 2.
		proc.SetSkusList(new String[] { "gem_100", "gem_500", "no_such_item" });
		proc.getPurchaseItemStep();
		waitFor(proc::waitGetPurchaseItem);
		assertEquals(2, proc.GetSkuDetailNum());
		assertEquals("gem_500", proc.GetSkuDetailProductID("gem_500"));
		// The title comes back with the parenthesised part cut off, keeping its trailing space:
		// "100 Gems (ShinoMas)" becomes "100 Gems ". The price comes back as digits only, "¥1,200"
		// becoming "1200", while GetSkuDetailPriceStr keeps the formatted text.
		assertEquals("100 Gems ", proc.GetSkuDetailTitle("gem_100"));
		assertEquals("1200", proc.GetSkuDetailPrice("gem_100"));
		assertEquals("¥5,800", proc.GetSkuDetailPriceStr("gem_500"));

		// A repeated query starts a new wait instead of answering at once from the old result, and
		// the count stays 2 rather than doubling.
		proc.getPurchaseItemStep();
		assertFalse("a second query is waited for too", proc.waitGetPurchaseItem());
		waitFor(proc::waitGetPurchaseItem);
		assertEquals(2, proc.GetSkuDetailNum());
	}

	static final int PLAY_ERROR = 6; // Play's BILLING_RESPONSE_RESULT_ERROR

	@Test
	public void failedStoreQueriesAreErrors() {
		// Both queries are overridden to return only a response code of 6. This makes the
		// inventory read during setup fail, and the SKU query fail as well.
		store = new StandInBillingService(game) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", PLAY_ERROR);
				return reply;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				return getPurchases(apiVersion, packageName, type, null);
			}
		};
		bindStore();
		PurchaseProc proc = setup();
		assertTrue(proc.ChkError());
		assertEquals(PLAY_ERROR, proc.GetErrorCode());
		assertFalse("no inventory, no payload check", proc.ChkNeedPayLoad());

		// The error flag stays set until it is cleared. It is reset here so the next ChkError
		// reflects the SKU query alone.
		proc.SetError(false);
		proc.SetSkusList(new String[] { "gem_100" });
		proc.getPurchaseItemStep();
		waitFor(proc::waitGetPurchaseItem);
		assertTrue(proc.ChkError());
		assertEquals(0, proc.GetSkuDetailNum());
	}

	@Test
	public void unpaidPurchaseEndsWithTheErrorRecorded() {
		bindStore();
		PurchaseProc proc = buy("gem_100");
		assertTrue(proc.ChkError());
		assertFalse(proc.emptyPurchase());
		assertEquals(IABHelper.IABHELPER_USER_CANCELLED, proc.GetErrorCode());
		assertFalse(store.owns("gem_100"));
	}

	@Test
	public void paidPurchaseIsReadAndConsumed() throws Exception {
		bindStore();
		// sell(true) turns the store's answer into a paid purchase.
		store.sell(true);
		PurchaseProc proc = buy("gem_100");
		assertFalse(proc.GetErrorMsg(), proc.ChkError());
		assertTrue(proc.emptyPurchase());
		// The purchase JSON carries the SKU and the developer payload that buy passed to
		// purchaselaunchPurchaseFlow.
		JSONObject json = new JSONObject(proc.GetPurchaseJson());
		assertEquals("gem_100", json.getString("productId"));
		assertEquals("payload-1", json.getString("developerPayload"));
		assertEquals("gem_100", proc.GetPurchaseItemId());
		assertEquals(json.getString("orderId"), proc.GetOrderId());
		assertFalse(proc.GetSignature().isEmpty());

		// Consuming ends ownership at the store, which the owns check below confirms.
		proc.consumeAsync();
		waitFor(proc::waitconsumeAsync);
		assertFalse(proc.ChkError());
		assertFalse(store.owns("gem_100"));
	}

	@Test
	public void anUnconsumedPurchaseIsInTheNextInventory() {
		bindStore();
		store.sell(true);
		// The first purchase is left unconsumed and its proc is deleted. The fresh setup then
		// finds it in the store's inventory.
		PurchaseProc first = buy("gem_500");
		game.deletePurchase();
		PurchaseProc proc = setup();
		assertNotSame(first, proc);
		assertFalse(proc.ChkError());
		assertFalse(proc.emptyInventoryPurchace());
		assertEquals(1, proc.emptyInventoryPurchaceNum());
		assertEquals("gem_500", proc.getEmptyInventoryPurchaceProductID(0));
		assertTrue(proc.emptyInventoryPurchaceItemID("gem_500"));
		assertEquals("gem_500", proc.GetInventoryeItemId("gem_500"));
		// SKU details of the owned item are available straight after setup, with no
		// getPurchaseItemStep call.
		assertEquals("gem_500", proc.GetSkuDetailProductID("gem_500"));

		proc.inventoryconsumeAsync("gem_500");
		waitFor(proc::waitinventoryconsumeAsync);
		assertFalse(store.owns("gem_500"));
	}
}

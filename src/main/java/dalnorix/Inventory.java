package dalnorix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the billing service reports as owned: the unconsumed purchases and the SKU details of the
 * owned items.
 */
public class Inventory {
	Map<String, SkuDetails> m_SkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> m_PurchaseMap = new HashMap<String, Purchase>();
	List<String> m_SkuOrder = new ArrayList<String>();

	void addSkuDetails(SkuDetails d) {
		if (!m_SkuMap.containsKey(d.getSku())) m_SkuOrder.add(d.getSku());
		m_SkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) { m_PurchaseMap.put(p.getSku(), p); }

	/** The unconsumed purchase of this item, or null. */
	public Purchase getPurchase(String sku) { return m_PurchaseMap.get(sku); }

	/** True when nothing owned waits to be consumed. */
	public boolean EmptyPurchase() { return m_PurchaseMap.isEmpty(); }

	public Map<String, SkuDetails> getSkuDetailsMap() { return m_SkuMap; }

	public int getSkuDetailsNum() { return m_SkuMap.size(); }

	/** The product id of the index-th SKU details, in the order they came; null out of range. */
	public String getSkuDetailsProductID(int index) {
		if (index < 0 || index >= m_SkuOrder.size()) return null;
		return m_SkuOrder.get(index);
	}
}

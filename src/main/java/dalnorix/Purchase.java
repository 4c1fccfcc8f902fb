/*
 * Parses one store purchase record from its JSON text and keeps the raw JSON and the signature
 * unchanged beside the extracted fields. Missing keys do not cause a failure: optString yields an
 * empty string, and optLong and optInt yield 0.
 */
package dalnorix;

import org.json.JSONException;
import org.json.JSONObject;

//============================================================================
class Purchase
{
    String    m_ItemType;         // ItemType
    String    m_OrderId;
    String    m_PackageName;
    String    m_Sku;
    long      m_PurchaseTime;
    int       m_PurchaseState;
    String    m_DeveloperPayload;
    String    m_Token;
    String    m_OriginalJson;
    String    m_Signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        m_ItemType = itemType;
        m_OriginalJson = jsonPurchaseInfo;
        // Throws JSONException when the text is not a JSON object, so no Purchase is built.
        JSONObject o = new JSONObject(m_OriginalJson);
        m_OrderId = o.optString("orderId");
        m_PackageName = o.optString("packageName");
        m_Sku = o.optString("productId");
        m_PurchaseTime = o.optLong("purchaseTime");
        m_PurchaseState = o.optInt("purchaseState");
        m_DeveloperPayload = o.optString("developerPayload");
        // Uses the token key when present, otherwise purchaseToken, otherwise an empty string.
        m_Token = o.optString("token", o.optString("purchaseToken"));
        m_Signature = signature;
    }

    public String getItemType() { return m_ItemType; }
    /**
     * An empty order id falls back to the token, so callers get an identifier whenever either
     * field is set.
     */
    public String getOrderId() { return m_OrderId.isEmpty() ? m_Token: m_OrderId; }
    public String getPackageName() { return m_PackageName; }
    public String getSku() { return m_Sku; }
    public long getPurchaseTime() { return m_PurchaseTime; }
    public int getPurchaseState() { return m_PurchaseState; }
    public String getDeveloperPayload() { return m_DeveloperPayload; }
    public String getToken() { return m_Token; }
    public String getOriginalJson() { return m_OriginalJson; }
    public String getSignature() { return m_Signature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + m_ItemType + "):" + m_OriginalJson; }
};

/*
 * Parses one product's JSON description into fixed string fields and keeps the raw text for
 * toString.
 */
package dalnorix;

import org.json.JSONException;
import org.json.JSONObject;

class SkuDetails {
    String  m_ItemType; 
    String  m_Sku; 
    String  m_Type;
    String  m_Price; 
    String  m_Title; 
    String  m_Description; 
    String  m_Json;


    /**
     * Defaults the item type to "inapp".
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        m_ItemType = itemType;
        m_Json = jsonSkuDetails;
        JSONObject o = new JSONObject(m_Json);
        // optString yields "" for an absent key, so missing fields become empty strings, while
        // malformed JSON makes the constructor throw JSONException.
        m_Sku = o.optString("productId"); 
        m_Type = o.optString("type");
        m_Price = o.optString("price"); 
        m_Title = o.optString("title");
        m_Description = o.optString("description");
    }

    public String getSku() { return m_Sku; }
    public String getType() { return m_Type; }
    public String getPrice() { return m_Price; }
    public String getTitle() { return m_Title; }
    public String getDescription() { return m_Description; }

    @Override     
    public String toString() {
        return "SkuDetails:" + m_Json;
    }
}

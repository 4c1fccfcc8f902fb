/*
 * Drives in-app billing through an IABHelper as a series of asynchronous steps that a caller
 * starts and then polls instead of blocking on. setup must run first: it claims the static
 * m_Instance slot and creates the SKU list. setupStep then creates a helper, runs its setup and
 * queries the inventory, while getPurchaseItemStep does the same but queries product details for
 * m_SkusList. launchPurchaseFlow, consumeAsync and inventoryconsumeAsync each raise a wait flag
 * that their listener lowers, and the matching wait method reports when that has happened.
 * Failures from any callback land in one shared error slot read through ChkError, GetErrorMsg and
 * GetErrorCode, and endStep releases the helper and clears everything, including m_Instance, so
 * setup must be called again afterwards.
 */
package dalnorix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseProc {
	  final static String TAG = "Purchase";
	  /**
	   * Static slot for the one active instance: setup refuses to run while it is set, endStep
	   * clears it, and the static purchase listener and the setup-failure callbacks write their
	   * results through it.
	   */
	  private static PurchaseProc m_Instance = null;
	  Thread m_Thread = null;

	    /**
	     * Values for m_Step; the code here sets only STEP_INIT, on setup and reset, and
	     * STEP_ERROR, on any failure.
	     */
	    static final int STEP_INIT               		= 0;
	    static final int STEP_SETUP 					= 1;
	    static final int STEP_WAIT_SETUP   		 		= 2;
	    static final int STEP_WAIT_INVENTORY        	= 3;
	    static final int STEP_LAUNCHPURCHASE       		= 4;
	    
	    static final int STEP_WAIT_LAUNCHPURCHASE  		= 5;
	    static final int STEP_CONSUME					= 6;
	    static final int STEP_WAIT_CONSUME   			= 7;
	    static final int STEP_END						= 8;

	    static final int STEP_ERROR						= 9;

	    private Activity m_Activity = null;
	    int m_Step = STEP_INIT;
	    int m_Result = 0;
	    IABHelper m_Helper = null;
    	boolean m_RunFlg = false;
    	/**
    	 * m_PurchaseWait and m_ConsumeWait are raised while a request is outstanding, whereas
    	 * m_SetUpFlg and m_FinishFlg are raised when setupStep and getPurchaseItemStep finish, on
    	 * success or failure alike.
    	 */
    	boolean m_PurchaseWait = false;
    	boolean m_SetUpFlg = false;
    	boolean m_ConsumeOkFlg = false;
    	boolean m_InventoryFlg = false;
    	boolean m_ConsumeWait = false;
    	boolean m_FinishFlg = false;
    	boolean m_ThreadStop = false;
    	/**
    	 * Shared error slot: each failure overwrites the previous message and code, and only
    	 * endStep, DestroyThread or SetError(false) lower m_Error.
    	 */
    	boolean m_Error = false;
    	String m_ErrorMsg = "";
    	int m_ErrorCode = 0;
    	
    	/**
    	 * Product ids for getPurchaseItemStep; null until setup creates the list and null again
    	 * after endStep.
    	 */
    	List<String> m_SkusList = null;
    	/**
    	 * Holds whichever map arrived last: product details from getPurchaseItemStep or the
    	 * inventory's details from setupStep.
    	 */
    	Map<String, SkuDetails> m_SkuDetailMap = null;
    	
    	Inventory m_Inventory = null;
    	Purchase m_Purchase = null;
    	
		/**
		 * Requires m_Inventory, which only a successful inventory query from setupStep sets;
		 * returns "" when the inventory holds no purchase for itemid.
		 */
		public String GetInventoryJson(String itemid) {
			Purchase pur = m_Inventory.getPurchase(itemid);
			if(pur != null){
				return pur.getOriginalJson();
			}
			return "";
		}    	
		
		/**
		 * Same precondition and empty result as GetInventoryJson.
		 */
		public String GetInventorySignature(String itemid) {
			Purchase pur = m_Inventory.getPurchase(itemid);
			if(pur != null){
				return pur.getSignature();
			}
			return "";
		}    	

		public String GetInventoryOrderId(String itemid) {
			Purchase pur = m_Inventory.getPurchase(itemid);
			if(pur != null){
				return pur.getOrderId();
			}
			return "";
		}  
		
		/**
		 * Reads the purchase stored by m_PurchaseFinishedListener on success; it is null before
		 * that, after a failed purchase, and after endStep or DestroyThread.
		 */
		public String GetPurchaseJson() {		
			return m_Purchase.getOriginalJson();
		}    	
		
		public String GetSignature() {
			return m_Purchase.getSignature();
		}    	

		public String GetOrderId() {
			return m_Purchase.getOrderId();
		}

		/**
		 * Appends each id, keeping duplicates and the ids from earlier calls; setup must have
		 * created the list first.
		 */
		public void SetSkusList(String[] id){
			for( String val : id){
				m_SkusList.add(val);
			}	
		}
		
		/**
		 * Null-safe, giving 0 before any query has filled the map.
		 */
		public int GetSkuDetailNum(){
			if(m_SkuDetailMap != null){
				return m_SkuDetailMap.size();
			}
			return 0;
		}
		
		/**
		 * The SKU detail getters look itemid up in m_SkuDetailMap and return "" for an unknown id;
		 * the map must already have been filled by a query.
		 */
		public String GetSkuDetailProductID(String itemid) {
			SkuDetails SkuDetail = m_SkuDetailMap.get(itemid);
			if(SkuDetail != null){
				return SkuDetail.getSku();
			}
			return "";
		}
		
		public String GetSkuDetailTitle(String itemid) {
			SkuDetails SkuDetail = m_SkuDetailMap.get(itemid);
			if(SkuDetail != null){
		        // strip a trailing "(...)" suffix from the title
		        Pattern pattern = Pattern.compile("\\(.*\\)$");
		        // The match starts at the first "(" from which the title runs to a closing ")" at
		        // its end, so "Gold (x) (My Game)" becomes "Gold " with the trailing space kept; a
		        // title not ending in ")" comes back unchanged.
		        Matcher matcher = pattern.matcher(SkuDetail.getTitle());
				return matcher.replaceAll("");	
			}
			return "";
		}
		
		public String GetSkuDetailPrice(String itemid) {
			SkuDetails SkuDetail = m_SkuDetailMap.get(itemid);
			if(SkuDetail != null){
				// Keeps digits only, so "$1.99" gives "199" and "¥1,200" gives "1200"; the result
				// carries no decimal point, and GetSkuDetailPriceStr returns the formatted text.
				return SkuDetail.getPrice().replaceAll("[^0-9]","");
			}
			return "";
		}
		
		public String GetSkuDetailPriceStr(String itemid) {
			SkuDetails SkuDetail = m_SkuDetailMap.get(itemid);
			if(SkuDetail != null){
				return SkuDetail.getPrice();
			}
			return "";
		}
    	
		public String GetInventoryeItemId(String itemid) {
			Purchase pur = m_Inventory.getPurchase(itemid);
			if(pur != null){
				return pur.getSku();
			}
			return "";
		}
		
		public String GetPurchaseItemId() {
			return m_Purchase.getSku();
		}

		public void SetInventoryFlg(boolean flg){	        
        	m_InventoryFlg=flg;
		}
		
		public void SetConsumeOkFlg(boolean flg){	        
        	m_ConsumeOkFlg=flg;
		}

        public boolean GetTreadActive() {
        	return m_RunFlg;
        }
        
        public boolean ChkError(){
        	return m_Error;
        }
    	
        public String GetErrorMsg(){
        	return m_ErrorMsg;
        }
        
        public int GetErrorCode(){
        	return m_ErrorCode;
        }

        public void SetError(boolean flg){
        	m_Error = flg;
        }
        
		/**
		 * Does nothing while any instance holds m_Instance, so a second call, from this or another
		 * object, is ignored until endStep clears it; otherwise it resets state, keeps the
		 * Activity for later helpers and creates an empty SKU list.
		 */
		public void setup(Activity activity)
		{	
			if(m_Instance != null){
				return;
			}

			m_Instance = this;
			m_Step = STEP_INIT;
			m_Helper = null;
			m_RunFlg = false;
			m_PurchaseWait = false;
			m_ConsumeWait = false;
			m_SetUpFlg = false;
			
			m_Activity = activity;
			m_Inventory = null;
			m_Purchase = null;

			m_InventoryFlg = false;
			m_ConsumeOkFlg = false;
			m_Thread = null;
			m_ThreadStop = false;
			m_ErrorMsg = "";
	    	m_ErrorCode = 0;
			
			m_SkusList = new ArrayList<String>();
		}
		
		public void getPurchaseItemStep(){
			// Each query is waited for afresh, and a helper from an earlier step is released first.
			m_FinishFlg = false;
			if (m_Helper != null) m_Helper.dispose();
			m_Helper = new IABHelper(m_Activity);
	        
	        // enable debug logging (for a production application, you should set this to false).
	        m_Helper.enableDebugLogging(true);

	        // On setup failure the error is recorded through m_Instance, which is skipped when
	        // that is null, and m_FinishFlg is raised so waitGetPurchaseItem returns true.
	        m_Helper.startSetup(new IABHelper.OnIABSetupFinishedListener() {
	            @Override
	            public void OnIABSetupFinished(IABResult result) {
	    			if(!result.isSuccess()){
	    				if(m_Instance != null){
	    					m_Instance.m_Error = true;
	    					m_Instance.m_Step = STEP_ERROR;
	    					m_Instance.m_ErrorMsg = result.getMessage();
	    					m_Instance.m_ErrorCode = result.getResponse();
	    				}
	    				m_FinishFlg = true;
	    				return;
	    			}
	            	
	            	// The product query is issued only after setup succeeds and uses m_SkusList as
	            	// it stands at that moment; m_GotGetPurchaseItemFinishedListener raises
	            	// m_FinishFlg when it answers.
	            	m_Helper.createHander();
	            	m_Helper.queryGetPurchaseItemAsync(m_SkusList,m_GotGetPurchaseItemFinishedListener);
	            }
	        });	        
		}
		
		/**
		 * Poll this after getPurchaseItemStep; true also covers failure, so check ChkError
		 * afterwards.
		 */
		public boolean waitGetPurchaseItem(){
			if(m_FinishFlg){
				return true;
			}
			return false;
		}
		
		/**
		 * Unlike getPurchaseItemStep, this does not lower its done flag: only setup and the reset
		 * methods lower m_SetUpFlg, so a repeated setupStep without a reset lets waitSetup report
		 * true at once.
		 */
		public void setupStep(){
			if (m_Helper != null) m_Helper.dispose();
			m_Helper = new IABHelper(m_Activity);
	        
	        // enable debug logging (for a production application, you should set this to false).
	        m_Helper.enableDebugLogging(true);

	        m_Helper.startSetup(new IABHelper.OnIABSetupFinishedListener() {
	            @Override
	            public void OnIABSetupFinished(IABResult result) {
	    			if(!result.isSuccess()){
	    				if(m_Instance != null){
	    					m_Instance.m_Error = true;
	    					m_Instance.m_Step = STEP_ERROR;
	    					m_Instance.m_ErrorMsg = result.getMessage();
	    					m_Instance.m_ErrorCode = result.getResponse();
	    				}
	    	            // Raised here because the inventory listener that normally raises it will
	    	            // not run after a failed setup.
	    	            m_SetUpFlg = true;
	    				return;
	    			}
	    			Log.d("PurchaseProc.java", "setupStep");
	            	
	            	m_Helper.createHander();
	            	// m_GotInventoryListener stores the inventory and raises m_SetUpFlg.
	            	m_Helper.queryInventoryAsync(m_GotInventoryListener);
	            }
	        });	        
		}
		
		/**
		 * Poll this after setupStep; like waitGetPurchaseItem it also returns true on failure.
		 */
		public boolean waitSetup(){
			if(m_SetUpFlg){
				return true;
			}
			return false;
		}
		
		/**
		 * Passes through Inventory.EmptyPurchase and requires m_Inventory to be set.
		 */
		public boolean emptyInventoryPurchace(){
			if(m_Inventory.EmptyPurchase()){
				return true;
			}
	        return false;
		}
		
		/**
		 * True when the inventory does hold a purchase for item_id.
		 */
		public boolean emptyInventoryPurchaceItemID(String item_id){
			Purchase pur = m_Inventory.getPurchase(item_id);
	        return (pur != null);
		}
		
		
		public int emptyInventoryPurchaceNum(){
			if( m_Inventory == null){
				return 0;
			}

			return m_Inventory.getSkuDetailsNum();
		}
		
		/**
		 * Returns null rather than "" when there is no inventory; index goes straight to the
		 * inventory.
		 */
		public String getEmptyInventoryPurchaceProductID(int index){
			if( m_Inventory == null){
				return null;
			}
			
			return m_Inventory.getSkuDetailsProductID(index);
		}

		/**
		 * Full reset: besides what DestroyThread clears, it drops m_Instance, the SKU list and the
		 * detail map, so setup must run again before SetSkusList or getPurchaseItemStep.
		 */
		public void endStep(){
			Log.d("PurchaseProc.java","endStep");
			if (m_Helper != null) m_Helper.dispose();
	        m_Helper = null;
	        m_Inventory = null;
	        m_Purchase = null;

	        m_RunFlg = false;
	        m_Step = STEP_INIT;
	        m_PurchaseWait = false;
	        m_ConsumeWait = false;
	        m_SetUpFlg = false;
	        m_ConsumeOkFlg = false;
	        m_Error = false;
	        m_ErrorMsg = "";
	    	m_ErrorCode = 0;
	    	
	        m_Instance = null;
	    	
	        m_SkuDetailMap = null;
	        m_SkusList = null;
		}

		// launch the purchase UI flow.
	    // We will be notified of completion via m_PurchaseFinishedListener
	    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase UI
	   	
	    /**
	     * m_PurchaseWait is raised before the flow starts. It is lowered only by
	     * m_PurchaseFinishedListener, in both its success and failure paths.
	     */
	    public void launchPurchaseFlow(String itemid,String payload){     
	        // Needs m_Helper from a completed setupStep or getPurchaseItemStep, and the Activity's
	        // result reaches the helper only through onActivityResult below.
	        m_PurchaseWait = true;
	        m_Helper.launchPurchaseFlow(itemid, RC_REQUEST, m_PurchaseFinishedListener,payload);
	    }
	    
	    /**
	     * Also true before any launch, since setup and the reset methods leave m_PurchaseWait
	     * lowered; after a launch, use emptyPurchase or ChkError to tell success from failure.
	     */
	    public boolean waitlaunchPurchaseFlow(){
	    	if(!m_PurchaseWait){
	    		return true;
	    	}
			return false;
		}
	    
	    /**
	     * True only once a successful purchase result has been stored.
	     */
	    public boolean emptyPurchase(){
	    	if( m_Purchase != null){
	    		return true;
	    	}
			return false;
		}
	    
	    /**
	     * Consumes m_Purchase, the purchase stored by the last successful flow.
	     */
	    public void consumeAsync(){
			Log.d(TAG,"consumeAsync");
	        // m_ConsumeWait is raised before the request. m_ConsumeFinishedListener lowers it whether
	        // consumption succeeds or fails.
	        m_ConsumeWait = true;
	        m_Helper.consumeAsync(m_Purchase, m_ConsumeFinishedListener);
			Log.d(TAG,"consumeAsync end");
		}
	    
	    public boolean waitconsumeAsync(){
	    	if(!m_ConsumeWait){
	    		return true;
	    	}
			return false;
		}
	    
	    /**
	     * Consumes the owned purchase for itemid taken from m_Inventory rather than m_Purchase, so
	     * it requires a successful inventory query first.
	     */
	    public void inventoryconsumeAsync(String itemid){
			Log.d(TAG,"inventoryconsumeAsync");
	        m_ConsumeWait = true;
			Purchase pur = m_Inventory.getPurchase(itemid);
			Log.d(TAG,"inventoryconsumeAsync" + pur);
			if( m_Helper != null){
				m_Helper.consumeAsync(pur, m_ConsumeFinishedListener);
			}else{
				Log.d(TAG,"inventoryconsumeAsync m_Helper==NULL");
			}
			Log.d(TAG,"inventoryconsumeAsync end");
	    }
	    
	    /**
	     * Same flag as waitconsumeAsync; both consume calls lower it through
	     * m_ConsumeFinishedListener.
	     */
	    public boolean waitinventoryconsumeAsync(){
	    	if(!m_ConsumeWait){
	    		return true;
	    	}
			return false;
		}
	    

		/**
		 * Clears the helper, purchase data, wait flags and error slot but keeps m_Instance, the
		 * SKU list and the detail map, so setup stays blocked and a new setupStep can follow
		 * directly.
		 */
		public void DestroyThread(){		
			if (m_Helper != null) m_Helper.dispose();
	        m_Helper = null;
	    	
	        m_Inventory = null;
	        m_Purchase = null;
	        
	        m_RunFlg = false;
	        m_Step = STEP_INIT;
	        m_PurchaseWait = false;
	        m_ConsumeWait = false;
	        m_SetUpFlg = false;
	        m_ConsumeOkFlg = false;
	        m_Error = false;
	        m_ErrorMsg = "";
	    	m_ErrorCode = 0;	        
		}
		
		/**
		 * Returns false when no helper exists or the helper does not handle the result, leaving
		 * the caller to process it instead.
		 */
		public boolean onActivityResult(int requestCode, int resultCode, Intent data){
	        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	        if (m_Helper == null) return false;
	        // Pass on the activity result to the helper for handling
	        if (!m_Helper.handleActivityResult(requestCode, resultCode, data)) {
				return false;
	        }
			return true;
	    }

	    // Listener that's called when we finish querying the items and subscriptions we own
	    IABHelper.QueryInventoryFinishedListener m_GotInventoryListener = new IABHelper.QueryInventoryFinishedListener() {
	        public void onQueryInventoryFinished(IABResult result, Inventory inventory) {

	            // Set before the result is checked, so waiting ends even when the query fails. In
	            // that case m_Inventory keeps its previous value and the error is recorded.
	            m_SetUpFlg = true;
	            if (result.isSuccess()) {
	            	m_Inventory = inventory;
	            	if(m_Inventory != null){
	            		// The inventory's detail map replaces any map that getPurchaseItemStep
	            		// stored.
	            		m_SkuDetailMap = m_Inventory.getSkuDetailsMap();
	            	}
	            } else {
	            	m_Error = true;
	            	m_Step = STEP_ERROR;
	            	m_ErrorMsg = result.getMessage();
	            	m_ErrorCode = result.getResponse();
	            }
	        }
	    };
	    
	    IABHelper.QuerytGetPurchaseItemFinishedListener m_GotGetPurchaseItemFinishedListener = new IABHelper.QuerytGetPurchaseItemFinishedListener(){
			// Stores the detail map on success, keeps the old one on failure, and raises
			// m_FinishFlg on both paths.
			public void onQueryGetPurchaseItemFinished(IABResult result,Map<String, SkuDetails> SkuDetailMap){
				if (result.isSuccess()) {
	            	m_SkuDetailMap = SkuDetailMap;
	            } else {
	            	m_Error = true;
	            	m_Step = STEP_ERROR;
	            	m_ErrorMsg = result.getMessage();
	            	m_ErrorCode = result.getResponse();
	            }
				m_FinishFlg = true;
			}
		};

	    // Callback for when a purchase is finished
	    static IABHelper.OnIABPurchaseFinishedListener m_PurchaseFinishedListener = new IABHelper.OnIABPurchaseFinishedListener() {
	        // Being static, this listener is shared by all instances and reaches state only
	        // through m_Instance; if endStep has already cleared it, the result is dropped.
	        public void OnIABPurchaseFinished(IABResult result, Purchase purchase) {
                // Is it a failure?
                if (result.isFailure()) {
	            	if(m_Instance != null){
						m_Instance.m_Purchase = null;
						m_Instance.m_Error = true;
						m_Instance.m_Step = STEP_ERROR;
						m_Instance.m_ErrorMsg = result.getMessage();
						m_Instance.m_ErrorCode = result.getResponse();
	            		m_Instance.m_PurchaseWait = false;
	            	}
                    return;
                }

            	if(m_Instance != null){
            		m_Instance.m_Purchase = purchase;
            		m_Instance.m_PurchaseWait = false;
            	}
	        }
			
	    };

		    // Called when consumption is complete
	    IABHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IABHelper.OnConsumeFinishedListener() {
	        // Writes this instance's fields directly, unlike the static purchase listener.
	        public void onConsumeFinished(Purchase purchase, IABResult result) {
	            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	            if (result.isSuccess()) {
	                Log.d(TAG, "Consumption successful. Provisioning.");
	            }
	            else {
	    			// The error is recorded here, and m_ConsumeWait is cleared below on both paths.
	    			m_Error = true;
					m_Step = STEP_ERROR;
					m_ErrorMsg = result.getMessage();
					m_ErrorCode = result.getResponse();
	            }

	            Log.d(TAG, "End consumption flow.");
				m_ConsumeWait = false;
	        }
	    };
	    
		/**
		 * Same test as waitSetup.
		 */
		public boolean ChkEndSetup(){
			boolean ret = false;
			if(m_SetUpFlg){
				ret = true;
			}
			return ret;
		}
		
		public boolean ChkNeedPayLoad(){
			boolean ret = false;
			// True only after setup has finished with an inventory that reports EmptyPurchase.
			if( m_SetUpFlg && m_Inventory != null && m_Inventory.EmptyPurchase()){
				ret = true;
			}
			return ret;
		}
	}

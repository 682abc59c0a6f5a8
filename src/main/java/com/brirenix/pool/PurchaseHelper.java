/*
 * Wraps an IabHelper for in-app purchases. createBilling must run first: it builds the helper,
 * starts its asynchronous setup and creates the three callbacks. After that, callBilling starts a
 * purchase, handleActivityResult forwards the returned activity result and consumeAsync consumes a
 * purchase. Finished purchases, and owned ones found by the inventory query after setup, go to the
 * activity for server verification. sku_ids, coin_prices and COUNT are parallel arrays indexed the
 * same way.
 */
package com.brirenix.pool;

import android.content.Intent;
import android.widget.Toast;

import com.brirenix.pool.util.IabHelper;
import com.brirenix.pool.util.IabResult;
import com.brirenix.pool.util.Inventory;
import com.brirenix.pool.util.Purchase;
import com.zentelio.utils.LogUtils;

public class PurchaseHelper {
	
	private Main activity;
	
	private IabHelper mIabHelper;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	private IabHelper.OnIabPurchaseFinishedListener  mPurchaseFinishedListener;
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

	/**
	 * Request code passed to the purchase flow; the result comes back through
	 * handleActivityResult.
	 */
	private static final int REQUESTCODE = 90001;
	
	public PurchaseHelper(Main a){
		activity = a;
	}
	
	/**
	 * After this runs, callBilling fails inside its try block and shows the interrupted toast, and
	 * handleActivityResult returns false.
	 */
	public void onDestroy() {
		try {
			if (mIabHelper != null) {
				mIabHelper.dispose();
			}
			mIabHelper = null;
			mGotInventoryListener = null;
			mPurchaseFinishedListener = null;
			mConsumeFinishedListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Returns false when no helper exists or the helper does not claim the result, so the caller
	 * must handle that result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any exception, including one from a helper that was never created, is caught and reported
	 * with a short toast instead of being thrown on.
	 */
	public void callBilling(String sku_id){
		try {
			mIabHelper.launchPurchaseFlow(activity,sku_id, REQUESTCODE, mPurchaseFinishedListener, null);
		} catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(activity, "Purchase interrupted. If money charged, reopen the game.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	

public final static int MSG_COIN_199 = 100001;
public final static int MSG_COIN_499 = 100002;
public final static int MSG_COIN_999 = 100003;
public final static int MSG_COIN_1999 = 100004;
public final static int MSG_COIN_4999 = 100005;
public final static int MSG_COIN_9999 = 100006;
public final static int MSG_CHIP_199 = 100007;
public final static int MSG_CHIP_499 = 100008;
public final static int MSG_CHIP_999 = 100009;
public final static int MSG_CHIP_1999 = 100010;
public final static int MSG_CHIP_4999 = 100011;
public final static int MSG_CHIP_9999 = 100012;


public final static String[] sku_ids = {
	"coin_199",
	"coin_499",
	"coin_999",
	"coin_2499",
	"coin_4999",
	"coin_9999",
	"chip_199",
	"chip_499",
	"chip_999",
	"chip_1999",
	"chip_4999",
	"chip_9999"
};

public final static float[] coin_prices = {
	1.99f,
	4.99f,
	9.99f,
	19.99f,
	49.99f,
	99.99f,
	1.99f,
	4.99f,
	9.99f,
	19.99f,
	49.99f,
	99.99f,
};

// 和 sku_ids 顺序一致
public final static int[] COUNT = {
	5,
	14,
	30,
	65,
	170,
	350,
	2000,
	5200,
	12000,
	26000,
	68000,
	140000,
};
	
	
	/**
	 * If the constructor throws, mIabHelper stays null: setup is skipped, but the listeners below
	 * are still created.
	 */
	public void createBilling() {
		try {
			mIabHelper = new IabHelper(activity, base64EncodedPublicKey);
		} catch (Exception e) {
		}

		
		


		if (mIabHelper != null) {
			mIabHelper.enableDebugLogging(true); // 详述

			// 开始异步初始化billing helper
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						mIabHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});
		}

		

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				LogUtils.out("=== on purchase finished!");
				// A null result counts as success here, and info is handed to the activity for
				// verification.
				if (result == null || !result.isFailure()) {
					

					activity.sendPurchaseInfoToServerToVerifyAndConsume(info);
					
				}else{
					Toast.makeText(activity, "Purchase interrupted. If money charged, reopen the game.", Toast.LENGTH_LONG).show();
				}
			}
		};

		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase info, IabResult result) {
				LogUtils.out("=== on consume finished!");
				// A null result counts as failure here, unlike in the purchase listener.
				if (result == null || !result.isSuccess()) {
					Toast.makeText(activity, "Error Purchasing. If money charged, reopen the game.", Toast.LENGTH_LONG).show();
				} else {

					if (result.isSuccess()) {
						Toast.makeText(activity, "Purchase successful. Good Luck!", Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				LogUtils.out("=== on query inventory finished!");
				if (result != null && !result.isFailure()) {

					// First pass only logs the details of each owned SKU.
					for (int k = 0; k < sku_ids.length; k++) {
						if (inv.hasPurchase(sku_ids[k])) {
							Purchase purchase = inv.getPurchase(sku_ids[k]);
							String orderId = purchase.getOrderId();
							String packageName = purchase.getPackageName();
							String sku = purchase.getSku();
							String payload = purchase.getDeveloperPayload();
							LogUtils.out("<<<<<purchase detail:>>>>>\norder_id: " + orderId + "\npackage_name: "
									+ packageName + "\nsku: " + sku + "\ndeveloper payload: "
									+ payload);
						}
					}

					// 只发送第一个被接受的购买去服务器验证
					for (int k = 0; k < sku_ids.length; k++) {
						if (inv.hasPurchase(sku_ids[k])) {
							Purchase info = inv.getPurchase(sku_ids[k]);

							
							// Owned purchases are tried in sku_ids order. A false return moves on
							// to the next owned SKU.
							if(activity.sendPurchaseInfoToServerToVerifyAndConsume(info)){
								break;
							}
						
							
						}
					}
				}
			}
		};
	}
	
	/**
	 * Needs a helper from a successful createBilling; the outcome arrives in
	 * mConsumeFinishedListener.
	 */
	public void consumeAsync(Purchase info){
		mIabHelper.consumeAsync(info, mConsumeFinishedListener);
	}
	
}

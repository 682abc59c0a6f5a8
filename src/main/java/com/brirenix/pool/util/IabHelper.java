/*
 * Wraps the billing service for in-app purchases. startSetup creates the service and reports
 * success on the main looper. queryInventoryAsync and consumeAsync also post to that looper, and
 * they drop their callback if dispose() has cleared the service before the task runs. Inventory
 * refresh checks each owned purchase's signature against the key given at construction. Every
 * result passes through log(), which writes it only when debug logging is on.
 */
package com.brirenix.pool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * In-app billing (API 3) over the billing service. Setup, inventory and consume answer on the main
 * looper; a purchase flow that gets no buy intent answers at once.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	/**
	 * Item type sent with every service request.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private String mSignatureBase64;
	private IInAppBillingService mService;
	private boolean mDebugLog = false;
	/**
	 * Posting here makes every async listener run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// Keeps the application context rather than the caller's context.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mService = new IInAppBillingService();
		// The listener is called after startSetup has returned, and not at all if dispose() runs
		// first.
		mHandler.post(() -> {
			if (mService != null)
				listener.onIabSetupFinished(log(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		mHandler.post(() -> {
			if (mService == null)
				return;
			Inventory inv = new Inventory();
			listener.onQueryInventoryFinished(log(queryPurchases(inv)), inv);
		});
	}

	/**
	 * Fails as a whole when any owned purchase fails the signature check.
	 */
	private IabResult queryPurchases(Inventory inv)
	{
		Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IabResult(response, "Error refreshing inventory.");
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The signature list is read at the same index as the data list.
		for (int i = 0; i < data.size(); i++)
		{
			if (!Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i)))
				return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			try
			{
				inv.addPurchase(new Purchase(data.get(i)));
			}
			catch (Exception e)
			{
				// One unreadable entry ends the refresh; purchases added before it stay in inv,
				// which the listener still receives.
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * The service gives no buy intent, so no purchase screen is started: the listener gets its
	 * answer (user cancelled) at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		// The bundle's response code alone decides isSuccess; the purchase passed is always null.
		listener.onIabPurchaseFinished(log(new IabResult(buy.getInt("RESPONSE_CODE"), "Unable to buy item " + sku)), null);
	}

	/**
	 * No purchase screen is ever started, so no activity result is the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		mHandler.post(() -> {
			if (mService == null)
				return;
			// A purchase is consumed by its token.
			int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
			listener.onConsumeFinished(purchase, log(new IabResult(response, "Consume " + purchase.getSku())));
		});
	}

	public void dispose()
	{
		// After this, queued inventory and consume tasks return without calling their listeners.
		mService = null;
	}

	private IabResult log(IabResult result)
	{
		if (mDebugLog)
			Log.d("IabHelper", result.toString());
		return result;
	}
}

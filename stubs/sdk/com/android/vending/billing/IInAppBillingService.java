// Stand-in for Google Play's in-app billing service: not the real service; it only lets the game's code run and logs what it would show.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain in-process class, not AIDL. Nothing is ever paid here: the inventory holds only what a
 * test adds, and every purchase flow ends cancelled.
 */
public class IInAppBillingService
{
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	/** For tests: the store then reports this purchase (JSON with its purchaseToken) as owned. */
	public static void addPurchase(String purchaseData, String signature) throws JSONException
	{
		owned.put(new JSONObject(purchaseData).getString("purchaseToken"), new String[] { purchaseData, signature });
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] p : owned.values())
		{
			data.add(p[0]);
			signatures.add(p[1]);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	/** Answers 1 (user cancelled) with no buy intent. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Log.i("IInAppBillingService", "would show the purchase screen for " + sku + "; it ends unpaid");
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 1);
		return b;
	}

	/** 0 when the purchase was owned, else 8 (item not owned). */
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}

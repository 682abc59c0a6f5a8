/*
 * Parses one purchase's JSON once, in the constructor, and exposes its fields through getters; the
 * SKU is read from the productId key.
 */
package com.brirenix.pool.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the store's purchase data (JSON).
 */
public class Purchase
{
	private String mOrderId;
	private String mPackageName;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		// Malformed JSON throws JSONException; optString reads a missing key as an empty string
		// rather than null, so an absent field does not fail the parse.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getPackageName()
	{
		return mPackageName;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getToken()
	{
		return mToken;
	}
}

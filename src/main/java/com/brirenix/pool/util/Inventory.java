/*
 * Holds purchases keyed by SKU for lookup; adding a purchase whose SKU is already present replaces
 * the earlier one.
 */
package com.brirenix.pool.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	/**
	 * Null when no purchase with this SKU was added.
	 */
	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}
}

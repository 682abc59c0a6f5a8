package com.brirenix.pool.util;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's base64 RSA public key (X.509). A key or signature
 * that cannot be read fails the check.
 */
public class Security
{
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e("IabHelper", "Signature verification failed: " + e);
			return false;
		}
	}
}

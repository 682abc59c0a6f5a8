/*
 * Writes debug output: strings as Android log warnings under one fixed tag, byte arrays as
 * space-separated numbers on standard output.
 */
package com.zentelio.utils;

import android.util.Log;

public class LogUtils
{
	public static boolean DEBUG = true;

	public static void out(String content)
	{
		Log.w("tag", content);
	}

	public static void out(byte[] buf)
	{
		if (buf == null)
			System.out.println("byteArray=null");
		else
		{
			for (int i = 0; i < buf.length; i++)
				System.out.print(buf[i] + " ");
			System.out.println();
		}
	}
}

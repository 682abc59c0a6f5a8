/*
 * Activity base that reads the device API level when it is created. It uses that level to pick the
 * global texture filter and to mark whether realtime play is available. getVersion returns the
 * stored level.
 */
package com.zenvonia.realmultiplayer;

import android.os.Build;
import android.os.Bundle;

import com.privalor.basket.GameActivity;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Texture;

import java.lang.reflect.Field;

public class BaseActivity extends GameActivity {
	
	/**
	 * Static, so it can be read before any instance exists; it holds 10 until onCreate overwrites
	 * it.
	 */
	static public int API_LEVEL = 10;
	
	
	boolean realtime_available=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	
		// Read SDK_INT by reflection; fall back to 5 if unavailable
		int apilevel = 5;
		try {
		     Field ver_field = android.os.Build.VERSION.class.getField("SDK_INT");
		     apilevel = ver_field.getInt(new android.os.Build.VERSION());
		} catch (Exception e) {
		}
		
		if(apilevel>=9){
			// Linear filtering from API 9 up, nearest below. Texture.texture_filter is a static
			// field, so every texture user sees the same setting.
			Texture.texture_filter = GLCommon.GL_LINEAR;
		}else{
			Texture.texture_filter = GLCommon.GL_NEAREST;
		}

		
		
		
		API_LEVEL = apilevel;
		
		System.out.println("apilevel:"+API_LEVEL);
		
	
		// Realtime play needs API level 8 or higher, the same floor as minSupportAndroidVersion.
		if(API_LEVEL>=8){
			realtime_available = true;
		}
		
	}
	


	
	
	
	public int getVersion(){
		return API_LEVEL;
	}

}

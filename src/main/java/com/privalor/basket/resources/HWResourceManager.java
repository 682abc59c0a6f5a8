/*
 * Tracks GPU-side resources in two static lists. The first list holds resources with live GL
 * objects. The second holds the active resources queued for the current loading pass. A resource
 * queues itself with activeResource and adds itself to the first list with registerResource once
 * it has loaded. Loading is incremental: call startLoadResource once, then call loadResourceTick
 * each frame until it returns false. Each tick loads at most one resource, updates fraction, and
 * draws an optional Loading screen through GL10 or GL20. onDeviceLost and clearActive reset the
 * lists when the context is lost or a pass ends.
 */
package com.privalor.basket.resources;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.FastList;

public class HWResourceManager {
	final public static int MAX_RESOURCE_COUNT = 1024;
	final public static int MAX_ACTIVE_RESOURCE_COUNT = 512;
	
	/**
	 * Filled by registerResource when a load succeeds, and walked by onDeviceLost.
	 */
	protected static FastList<HWResource> resources = new FastList<HWResource>(MAX_RESOURCE_COUNT);
	/**
	 * Walked in order through first/next by the loading pass; the loadingResource cursor indexes
	 * into it.
	 */
	protected static FastList<HWResource> activeResources = new FastList<HWResource>(MAX_ACTIVE_RESOURCE_COUNT);
	protected static void registerResource(HWResource resource) {
		resources.push(resource);
	}
	protected static void activeResource(HWResource resource) {
		activeResources.push(resource);
	}
	protected static void unLoadActive(HWResource resource) {
		int j = -1;
		// j trails i so that release gets the predecessor index, or -1 when the match is the head;
		// only the first match is removed.
		for(int i=activeResources.first(); i!=-1; j=i,i=activeResources.next(i)) {
			if(activeResources.get(i) == resource) {
				activeResources.release(j, i);
				break;
			}
		}
	}
	protected static void unLoadResource(HWResource resource) {
		int j = -1;
		for(int i=resources.first(); i!=-1; j=i,i=resources.next(i)) {
			if(resources.get(i) == resource) {
				resources.release(j, i);
				break;
			}
		}
	}
	
	public static void onDeviceLost() {
		HWResource resource;
		for(int i=resources.first(); i!=-1; i=resources.next(i)) {
			resource = resources.get(i);
			// The context is already gone, so each resource only resets its handle instead of
			// deleting it; the list then refills as resources load again.
			resource.setUnloaded();
		}
		resources.clear();
	}
	
	private static float fraction = 0;
	public static float getLoadingFraction() {
		return fraction;
	}
	
	private static int loadingResource = -1;
	private static int resourceLoaded = 0;
	public static boolean startLoadResource(final GLCommon gl,
			final Loading loading) {
		if(loading != null) {
			if(gl.glVersion() >= 0x00020000)
				loading.load((GL20) gl);
			else
				loading.load((GL10) gl);
		}
		loadingResource = -1;
		resourceLoaded = 0;
		fraction = 0;
			
		// Skips the leading entries that are already loaded and counts them, so the cursor rests
		// on the first one needing work; the method returns false when nothing is left.
		loadingResource = activeResources.first();
		while(loadingResource >= 0 && activeResources.get(loadingResource) != null &&
				activeResources.get(loadingResource).isLoaded()) {
			resourceLoaded++;
			loadingResource = activeResources.next(loadingResource);
		}
		
		return loadingResource >= 0;
	}
	public static boolean loadResourceTick(final GLCommon gl, final Loading loading) {
		if(loading != null) {
			if(gl.glVersion() >= 0x00020000)
				loading.render((GL20) gl);
			else
				loading.render((GL10) gl);
		}
		
		if(loadingResource < 0)
			return false;
		
		HWResource resource = activeResources.get(loadingResource);
		
		if(resource != null && !resource.isLoaded()) {
			resource.load(gl);
		}
		
		// Moves past this entry and any following loaded ones, so the next tick starts on an
		// unloaded entry.
		while(loadingResource >= 0 && activeResources.get(loadingResource) != null &&
				activeResources.get(loadingResource).isLoaded()) {
			resourceLoaded++;
			loadingResource = activeResources.next(loadingResource);
		}
		
		// For example, 3 of 8 active entries loaded gives 0.375.
		fraction = (float) resourceLoaded / (float) activeResources.getCount();
		
		return true;
	}
	public static void clearActive() {
		HWResource resource;
		// Clearing each flag lets the resource queue itself again in a later pass.
		for(int i=activeResources.first(); i!=-1; i=activeResources.next(i)) {
			resource = activeResources.get(i);
			resource.onDeactive();
		}
		activeResources.clear();
	}
}

/*
 * Lazily creates one shared helper that passes a lost connection on to Main.app; dispose drops it,
 * so the next getInstance builds a new one.
 */
package com.brirenix.pool;

public class GameHelper {
	private static GameHelper _instance = null;
	
	
	public static GameHelper getInstance() {
		if(_instance == null){
			_instance = new GameHelper();
		}
		return _instance;
	}

	public static void dispose()
	{
		_instance = null;
	}

	
	public void showDialog(int dialog_id,boolean immediately, boolean auto_hide)
	{
		
	}
	public void dismissDialog(int dialog_id){
		
	}
	
	
	public void lostConnection(){
		// Any exception from connectFailed is printed and swallowed, so the caller never sees it.
		try {
			Main.app.connectFailed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

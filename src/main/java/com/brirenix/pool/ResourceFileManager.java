/*
 * Looks up Android resource IDs by name through reflection on the R class.
 */
package com.brirenix.pool;

public class ResourceFileManager {
	
	
	public static int getResourceId(String packagename,String name , String filename){
		int result  = 0;
		try{
			if(packagename == null){
				packagename = package_name;
			}
			// For example, name "drawable" and filename "loading" read the static int field
			// com.brirenix.pool.R$drawable.loading. Any failure returns 0.
			String rawclassname = packagename  + ".R$"+name;
			Class<?>res_class = Class.forName(rawclassname);
			result = res_class.getField(filename).getInt(res_class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static String package_name = "com.brirenix.pool";
}

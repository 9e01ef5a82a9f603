/*
 * Wraps a path under external storage in a File. The argument is appended directly, so it needs a
 * leading slash.
 */
package org.obvebex.android.singalongvideos.web.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtil {		
	
	public static File openSdCardFile(String pathSD){
		File f = null;
		try {		
			
			f = new File(Environment.getExternalStorageDirectory().getPath()+pathSD);
			
		} catch (Exception ex){
			// On an exception the method logs it and returns null.
			Log.w("IO", "\n\n" + "Cannot open file!", ex);
			ex.printStackTrace();
		} 
		return f;
	}
}

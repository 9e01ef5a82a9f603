/*
 * Builds File objects and paths under the external storage directory.
 */
package org.obvebex.android.singalongvideos.utils;

import android.os.Environment;

import java.io.File;

public class FileIO {

	public static File openSDCardFile(String fileInSDCard)
	{
		return new File(getSdCardFilePath(fileInSDCard));
	}
	
	public static String getSdCardFilePath(String fileInSDCard) {
		// The argument is appended directly, so it must start with a slash.
		return Environment.getExternalStorageDirectory().getPath() + fileInSDCard;
	}
	
	public static boolean ensureSdCardFolderExists(String folderWithoutSDPrefixAndLeadingSlash)
	{
		String sdcardFolderName = Environment.getExternalStorageDirectory().getPath() + "/" + folderWithoutSDPrefixAndLeadingSlash;
		File f = new File(sdcardFolderName);
		if(!f.exists())
			f.mkdir();
		
		// mkdir creates only the last folder level. The method reports true if the path is a
		// directory afterwards, whether it was just created or already existed.
		return f.isDirectory();
	}
	
}

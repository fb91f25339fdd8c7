/*
 * Holds the parsed reply fields and also a map from each part's original file name to the absolute
 * path where it was saved.
 */
package com.lanretix.android.welsavio.connection.talrino;

import java.util.HashMap;

public abstract class TalriNoApiMultipartResponseResponse extends TalriNoApiResponse {

	private HashMap<String, String> mFileMap = new HashMap<>();

	public String getDownloadedFilePath(String orgFileName) {
		return mFileMap.containsKey(orgFileName) ? mFileMap.get(orgFileName) : null;
	}

	public void setDownloadedFilePath(String orgFileName, String outputFile) {
		mFileMap.put(orgFileName, outputFile);
	}

}

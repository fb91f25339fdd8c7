/*
 * Reads an upload reply whose "response" object holds the uploaded file's details, including its
 * type, and can build the same structure for a local file.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadResponse;

import java.io.File;

public class BackupUploadResponse extends TalriNoApiUploadResponse {

	private static final String TAG = "BackupUploadResponse";


	public static class Uploaded extends UploadedFile {
		@SerializedName("type") private String mType;

		public String getType() {
			return mType;
		}

	}


	@SerializedName("response") private Response mResponse;

	private class Response {
		@SerializedName("uploaded") private Uploaded mUploaded;

	}

	public Uploaded getUploaded() {
		// Null when the reply had no "response" object.
		return mResponse != null ? mResponse.mUploaded : null;
	}


    @Override
    public void createDummyResponse(File aFile) {
        // Builds the nested objects from scratch, replacing any parsed ones, after the superclass
        // has filled its own part.
        super.createDummyResponse(aFile);

		mResponse = new Response();
		mResponse.mUploaded = new Uploaded();
		mResponse.mUploaded.createDummyResponse(aFile);
    }

}

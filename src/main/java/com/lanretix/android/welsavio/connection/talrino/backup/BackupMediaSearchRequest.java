/*
 * Builds the parameters for the backup media search, answered by BackupMediaSearchResponse.
 * Callers chain the setters, each of which returns this. getParams() chooses between two search
 * forms: a list of media hashes, or a filter by media type plus the trash and delete flags. Page
 * entries are added in either form when positive.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.util.List;
import java.util.Map;

public class BackupMediaSearchRequest extends TalriNoApiRequest<BackupMediaSearchResponse> {

	private int mPerPage;
	private int mPage;
	private boolean isGetTrash;
	private boolean isGetDelete;
	private List<String> mMediaHash;
	private List<FileTypes> mMediaType;

	@Override
	public Class<BackupMediaSearchResponse> clazz() {
		return BackupMediaSearchResponse.class;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> result = super.getParams();
		if (mPerPage > 0) {
			result.put("per_page", String.valueOf(mPerPage));
		}
		if (mPage > 0) {
			result.put("page", String.valueOf(mPage));
		}
		// A non-empty hash list takes priority, and then media_type, media_gettrash and
		// media_getdelete are not sent even if set. Example: hashes ["a","b"] give media_hash=a,b.
		if(mMediaHash != null && !mMediaHash.isEmpty()){
			StringBuilder strbuf = new StringBuilder();
			for (String hash : mMediaHash) {
				// The comma goes only before the second and later items, so the string has no
				// leading or trailing separator.
				if(strbuf.length() != 0) strbuf.append(",");
				strbuf.append(hash);
			}
			result.put("media_hash", strbuf.toString());
		}else{
			if(mMediaType != null && !mMediaType.isEmpty()){
				StringBuilder strbuf = new StringBuilder();
				for (FileTypes type : mMediaType) {
					if(strbuf.length() != 0) strbuf.append(",");
					// Each FileTypes adds its getType() string to the comma-joined list.
					strbuf.append(type.getType());
				}
				result.put("media_type", strbuf.toString());
			}
			// Both flags are sent in this form whether or not a type list was given.
			result.put("media_gettrash", isGetTrash ? "0" : "1");
			result.put("media_getdelete", isGetDelete ? "0" : "1");
		}
		return result;
	}

	@Override
	protected String getServiceMethod() {
		return "auone.api.backup.mediaSearch";
	}

	public BackupMediaSearchRequest setGetDelete(boolean getDelete) {
		this.isGetDelete = getDelete;
		return this;
	}

	public BackupMediaSearchRequest setGetTrash(boolean getTrash) {
		this.isGetTrash = getTrash;
		return this;
	}

	public BackupMediaSearchRequest setMediaHash(List<String> mediaHash) {
		this.mMediaHash = mediaHash;
		return this;
	}

	public BackupMediaSearchRequest setMediaType(List<FileTypes> mediaType) {
		this.mMediaType = mediaType;
		return this;
	}

	public BackupMediaSearchRequest setPage(int value) {
		mPage = value;
		return this;
	}

	public BackupMediaSearchRequest setPerPage(int value) {
		mPerPage = value;
		return this;
	}

}

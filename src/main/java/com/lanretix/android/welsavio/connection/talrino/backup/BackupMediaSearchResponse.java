/*
 * Gson binding for the backup media search reply, turning string fields from the server into typed
 * values. The top-level object holds one Response, which holds the paging data and a list of Media
 * entries. Each numeric getter reads its raw string, parses it only when it is non-empty and all
 * digits, and returns 0 otherwise, so callers never see null or a parse error from blank or signed
 * values. Flags count as set only when the raw string is exactly "1".
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.util.List;

public class BackupMediaSearchResponse extends TalriNoApiResponse
{
	/**
	 * Null when the reply has no "response" object, so callers of getResponse must check before
	 * use.
	 */
	@SerializedName("response")
	private Response mResponse;

	public static class Response
	{
		@SerializedName("media_result")
		private String mMediaResult;
		@SerializedName("has_next_page")
		private String mHasNextPage;
		@SerializedName("pages")
		private String mPages;
		@SerializedName("page")
		private String mPage;
		@SerializedName("per_page")
		private String mPerPage;
		@SerializedName("upload_limit_bytes")
		private String mUploadLimitBytes;
		@SerializedName("media_list")
		private List<Media> mMediaList;

		public List<Media> getMediaList()
		{
			return mMediaList;
		}

		/**
		 * A value such as "-3" or "12.5" fails isDigitsOnly and yields 0, the same as an absent
		 * field; a result of 0 cannot tell missing from zero.
		 */
		public int getMediaResult()
		{
			int mediaResult = 0;

			if (StringUtils.isNotEmpty(mMediaResult) && TextUtils.isDigitsOnly(mMediaResult))
				mediaResult = Integer.parseInt(mMediaResult);

			return mediaResult;
		}

		public int getPage()
		{
			int page = 0;

			if (StringUtils.isNotEmpty(mPage) && TextUtils.isDigitsOnly(mPage))
				page = Integer.parseInt(mPage);

			return page;
		}

		public int getPages()
		{
			int pages = 0;

			if (StringUtils.isNotEmpty(mPages) && TextUtils.isDigitsOnly(mPages))
				pages = Integer.parseInt(mPages);

			return pages;
		}

		public int getPerPage()
		{
			int perPage = 0;

			if (StringUtils.isNotEmpty(mPerPage) && TextUtils.isDigitsOnly(mPerPage))
				perPage = Integer.parseInt(mPerPage);

			return perPage;
		}

		/**
		 * Parsed as long because byte limits can exceed the int range; "5368709120" becomes
		 * 5368709120L.
		 */
		public long getUploadLimitBytes()
		{
			long uploadLimitBytes = 0;

			if (StringUtils.isNotEmpty(mUploadLimitBytes) && TextUtils.isDigitsOnly(mUploadLimitBytes))
				uploadLimitBytes = Long.parseLong(mUploadLimitBytes);

			return uploadLimitBytes;
		}

		/**
		 * Only the exact string "1" counts; "true", "01" or "2" all give false.
		 */
		public boolean hasNextPage()
		{
			return StringUtils.isNotEmpty(mHasNextPage) && mHasNextPage.equals("1");
		}

		public static class Media
		{
			@SerializedName("media_id")
			private String mMediaId;
			@SerializedName("media_name")
			private String mMediaName;
			@SerializedName("media_hash")
			private String mMediaHash;
			@SerializedName("media_type")
			private String mMediaType;
			@SerializedName("media_trash")
			private String mMediaTrash;
			@SerializedName("media_delete")
			private String mMediaDelete;
			@SerializedName("media_bytes")
			private String mMediaBytes;
			@SerializedName("media_upload_date")
			private String mMediaUploadDate;

			/**
			 * Compares the raw strings of all eight fields, so "100" and "0100" in media_bytes
			 * make two entries unequal even though getMediaBytes returns 100 for both.
			 */
			@Override
			public boolean equals(Object o)
			{
				if (this == o)
					return true;
				if (o == null || getClass() != o.getClass())
					return false;

				Media media = (Media) o;

				if (mMediaBytes != null ? !mMediaBytes.equals(media.mMediaBytes) : media.mMediaBytes != null)
					return false;
				if (mMediaDelete != null ? !mMediaDelete.equals(media.mMediaDelete) : media.mMediaDelete != null)
					return false;
				if (mMediaHash != null ? !mMediaHash.equals(media.mMediaHash) : media.mMediaHash != null)
					return false;
				if (mMediaId != null ? !mMediaId.equals(media.mMediaId) : media.mMediaId != null)
					return false;
				if (mMediaName != null ? !mMediaName.equals(media.mMediaName) : media.mMediaName != null)
					return false;
				if (mMediaTrash != null ? !mMediaTrash.equals(media.mMediaTrash) : media.mMediaTrash != null)
					return false;
				if (mMediaType != null ? !mMediaType.equals(media.mMediaType) : media.mMediaType != null)
					return false;
				if (mMediaUploadDate != null ? !mMediaUploadDate.equals(media.mMediaUploadDate) : media.mMediaUploadDate != null)
					return false;

				return true;
			}

			/**
			 * Same rule as the paging getters: "2048" gives 2048L, while null, "" or "-1" give 0.
			 */
			public long getMediaBytes()
			{
				long mediaBytes = 0;

				if (StringUtils.isNotEmpty(mMediaBytes) && TextUtils.isDigitsOnly(mMediaBytes))
					mediaBytes = Long.parseLong(mMediaBytes);

				return mediaBytes;
			}

			public String getMediaHash()
			{
				return mMediaHash;
			}

			public String getMediaId()
			{
				return mMediaId;
			}

			public String getMediaName()
			{
				return mMediaName;
			}

			/**
			 * Passes the raw string to FileTypes.findType; the result for an unknown or null type
			 * is whatever that lookup returns.
			 */
			public FileTypes getMediaType()
			{
				return FileTypes.findType(mMediaType);
			}

			public String getMediaUploadDate()
			{
				return mMediaUploadDate;
			}

			/**
			 * Hashes the same eight fields that equals compares, so equal entries always share a
			 * hash code.
			 */
			@Override
			public int hashCode()
			{
				int result = mMediaHash != null ? mMediaHash.hashCode() : 0;
				result = 31 * result + (mMediaId != null ? mMediaId.hashCode() : 0);
				result = 31 * result + (mMediaName != null ? mMediaName.hashCode() : 0);
				result = 31 * result + (mMediaType != null ? mMediaType.hashCode() : 0);
				result = 31 * result + (mMediaTrash != null ? mMediaTrash.hashCode() : 0);
				result = 31 * result + (mMediaDelete != null ? mMediaDelete.hashCode() : 0);
				result = 31 * result + (mMediaBytes != null ? mMediaBytes.hashCode() : 0);
				result = 31 * result + (mMediaUploadDate != null ? mMediaUploadDate.hashCode() : 0);
				return result;
			}

			public boolean isMediaDelete()
			{
				return StringUtils.isNotEmpty(mMediaDelete) && mMediaDelete.equals("1");
			}

			public boolean isMediaTrash()
			{
				return StringUtils.isNotEmpty(mMediaTrash) && mMediaTrash.equals("1");
			}

			/**
			 * Changes both equality and hash code, so an entry already in a hash-based set or map
			 * cannot be found after this call.
			 */
			public void setMediaHash(String mediaHash)
			{
				mMediaHash = mediaHash;
			}
		}
	}

	public Response getResponse()
	{
		return mResponse;
	}
}

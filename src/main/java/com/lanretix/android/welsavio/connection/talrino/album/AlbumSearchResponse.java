/*
 * Holds the parsed reply to an album search, with fields mapped from JSON keys through Gson's
 * @SerializedName. Response wraps the album list and paging values, which arrive as strings. Its
 * getters turn them into numbers or a flag, giving 0 or false when they are missing or not plain
 * digits. Each Album keeps its raw strings and offers the ids both as strings and as longs.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.util.List;

public class AlbumSearchResponse extends TalriNoApiResponse
{
	@SerializedName("response")
	private Response mResponse;

	public Response getResponse()
	{
		return mResponse;
	}

	public static class Response
	{
		@SerializedName("album_list")
		private List<Album>	mAlbumList;

		@SerializedName("has_next_page")
		private String mHasNextPage;

		@SerializedName("album_list_count")
		private String mAlbumListCount;

		@SerializedName("per_page")
		private String mPerPage;

		@SerializedName("page")
		private String mPage;

		public List<Album> getAlbumList()
		{
			return mAlbumList;
		}

		/**
		 * TextUtils.isDigitsOnly rejects signs and spaces, so "-3" or " 12" gives 0. A digits-only
		 * string too large for an int makes parseInt throw, and nothing here catches that.
		 */
		public int getAlbumListCount()
		{
			int count = 0;
			if (StringUtils.isNotEmpty(mAlbumListCount) && TextUtils.isDigitsOnly(mAlbumListCount))
			{
				count = Integer.parseInt(mAlbumListCount);
			}
			return count;
		}

		/**
		 * Same parsing rule as getAlbumListCount. A missing or non-numeric page gives 0.
		 */
		public int getPage()
		{
			int page = 0;
			if (StringUtils.isNotEmpty(mPage) && TextUtils.isDigitsOnly(mPage))
			{
				page = Integer.parseInt(mPage);
			}
			return page;
		}

		/**
		 * Same rule again. For example, "50" gives 50, while null or "50a" gives 0.
		 */
		public int getPerPage()
		{
			int perPage = 0;
			if (StringUtils.isNotEmpty(mPerPage) && TextUtils.isDigitsOnly(mPerPage))
			{
				perPage = Integer.parseInt(mPerPage);
			}
			return perPage;
		}

		public boolean hasNextPage()
		{
			// Only the exact string "1" counts as true. "true", "01" or null all give false.
			return StringUtils.isNotEmpty(mHasNextPage) && mHasNextPage.equals("1");
		}

		public static class Album
		{
			public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

			// ### アルバムID ###
			@SerializedName("id")
			private String mId;

			// ### アルバムタイトル ###
			@SerializedName("title")
			private String mTitle;

			// ### アルバム作成日 ###
			@SerializedName("create_date")
			private String mCreateDate;

			// ### アルバム更新日 ###
			@SerializedName("update_date")
			private String mUpdateDate;

			// ### アルバムカバーのアルバムメディアID ###
			@SerializedName("album_media_id")
			private String mAlbumMediaId;

			/**
			 * Unlike the paging fields, this is read directly as an int, so it stays 0 when the
			 * key is absent.
			 */
			@SerializedName("media_count")
			private int mMediaCount;

			/**
			 * A null id gives 0, and an unparsable one is printed by printStackTrace and also
			 * gives 0. A 0 result therefore cannot be told apart from a failed parse, and
			 * getAlbumMediaIdString shows the raw value.
			 */
			public long getAlbumMediaId()
			{
				long result = 0;
				try
				{
					if (mAlbumMediaId != null)
					{
						result = Long.parseLong(mAlbumMediaId);
					}
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				return result;
			}

			/**
			 * @return アルバムカバーのメディアID。データが存在しない場合は<code>null</code>
			 */
			public String getAlbumMediaIdString()
			{
				return mAlbumMediaId;
			}


			/**
			 * @return アルバム作成日。データが存在しない場合は<code>null</code>
			 */
			public String getCreateDateString(){
            	return mCreateDate;
			}

			/**
			 * Same rule as getAlbumMediaId: a null or unparsable id yields 0.
			 */
			public long getId()
			{
				long result = 0;
				try
				{
					if (mId != null)
					{
						result = Long.parseLong(mId);
					}
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				return result;
			}

			/**
			 * @return アルバムID。データが存在しない場合は<code>null</code>
			 */
			public String getIdString()
			{
				return mId;
			}

			public int getMediaCount()
			{
				return mMediaCount;
			}

			/**
			 * @return アルバムタイトル。データが存在しない場合は<code>null</code>
			 */
			public String getTitle()
			{
				return mTitle;
			}

			/**
			 * @return アルバム更新日。データが存在しない場合は<code>null</code>
			 */
			public String getUpdateDateString(){
            	return mUpdateDate;
			}
		}
	}

}

/*
 * Builds an album search query. Fields hold paging, title, media-id condition, sort order and an
 * execution-type flag. Setters change them and return this for chaining. getParams copies onto the
 * base map only the values that are set and in range. method returns 0, unlike the modifying album
 * requests.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import java.util.Map;

public class AlbumSearchRequest extends AlbumBaseRequest<AlbumSearchResponse> {
   // PUBLIC DECLARATIONS ////////////////////////////////////////////////////////////////////////////
   public static final int TYPE_FLAG_INVALID = -1;
   /**
    * The three valid flags form the range 0 to 2 that getParams checks. TYPE_FLAG_INVALID, -1,
    * lies outside it, so a new request sends no album_execution_type_flag.
    */
   public static final int TYPE_FLAG_MANUAL = 0;
   public static final int TYPE_FLAG_AUTO = 1;
   public static final int TYPE_FLAG_ALL = 2;

   /**
    * Bounds used by setPerPage. A value outside 0 to 500 is dropped and the earlier one kept.
    */
   public static final int MAX_PER_PAGE = 500;
   public static final int MIN_PER_PAGE = 0;

   // PRIVATE MEMBERS ////////////////////////////////////////////////////////////////////////////
   private int               mPerPage            = 0;
   private int               mPage               = 0;
   private String            mAlbumTitle         = null;
   /**
    * Unlike the other fields, these start non-null, so a new request already sends a media-id
    * condition and a sort unless a setter sets them to null.
    */
   private AlbumMediaIDCondition mMediaIDCondition = AlbumMediaIDCondition.POSTED_DATE;
   private AlbumSort         mSort               = AlbumSort.CREATE_DATE_DESC;
   private int               mTypeFlag           = TYPE_FLAG_INVALID;

   // OVERRIDE METHODS ////////////////////////////////////////////////////////////////////////////
   @Override
   public Class<AlbumSearchResponse> clazz() {
      return AlbumSearchResponse.class;
   }

   @Override
   public Map<String, String> getParams() {
      Map<String, String> params = super.getParams();

      // ### 1ページに表示するアルバム件数 ###
      if (mPerPage > 0) {
         params.put("per_page", String.valueOf(mPerPage));
      }
      // ### 表示するアルバムのページ ###
      if (mPage > 0) {
         params.put("page", String.valueOf(mPage));
      }
      // ### アルバムタイトル ###
      if (mAlbumTitle != null) {
         params.put("album_title", mAlbumTitle);
      }
      // ### メディアIDの取得条件 ###
      if (mMediaIDCondition != null) {
         params.put("album_media_id_condition", mMediaIDCondition.getParam());
      }
      // ### コンテンツの取得順 ###
      if (mSort != null) {
         params.put("sort", mSort.getParam());
      }
      // ### メディア実行種別 ###
      if (mTypeFlag >= TYPE_FLAG_MANUAL && mTypeFlag <= TYPE_FLAG_ALL) {
         params.put("album_execution_type_flag", String.valueOf(mTypeFlag));
      }

      return params;
   }

   @Override
   protected String getServiceMethod() {
      return "auone.photoapi.album.search";
   }

   @Override
   public int method() {
      return 0;
   }

   // SETTERS
   public AlbumSearchRequest setAlbumTitle(String title) {
      mAlbumTitle = title;
      return this;
   }

   public AlbumSearchRequest setMediaIDCondition(AlbumMediaIDCondition condition) {
      mMediaIDCondition = condition;
      return this;
   }

   public AlbumSearchRequest setPage(int page) {
      mPage = page;
      return this;
   }

   public AlbumSearchRequest setPerPage(int perPage) {
      // For example, setPerPage(100) stores 100, while setPerPage(600) keeps the previous value. 0
      // is accepted and then counts as not set.
      if (perPage >= MIN_PER_PAGE && perPage <= MAX_PER_PAGE) {
         mPerPage = perPage;
      }
      return this;
   }

   public AlbumSearchRequest setSort(AlbumSort sort) {
      mSort = sort;
      return this;
   }

   public AlbumSearchRequest setTypeFlag(int flag) {
      mTypeFlag = flag;
      return this;
   }
}

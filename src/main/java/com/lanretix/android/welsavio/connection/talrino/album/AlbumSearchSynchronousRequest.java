/*
 * Chainable front for AlbumSearchRequest. Each setter forwards to the request from getRequest, and
 * createRequest supplies a new search request. The title, condition and sort setters skip null, so
 * passing null keeps the current value instead of clearing it to null.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class AlbumSearchSynchronousRequest extends SynchronousBaseRequest<AlbumSearchRequest, AlbumSearchResponse> {

   public AlbumSearchSynchronousRequest(String zipToken, int type) {
      super(zipToken, type);
   }

   // SETTERS FOR REQUEST PARAMS
   public AlbumSearchSynchronousRequest setAlbumTitle(String title) {
      if (title != null)
         getRequest().setAlbumTitle(title);
      return this;
   }

   public AlbumSearchSynchronousRequest setMediaIDCondition(AlbumBaseRequest.AlbumMediaIDCondition condition) {
      if (condition != null)
         getRequest().setMediaIDCondition(condition);
      return this;
   }

   public AlbumSearchSynchronousRequest setPage(int page) {
      getRequest().setPage(page);
      return this;
   }

   /**
    * There is no range check here; the wrapped setPerPage ignores values outside 0 to 500.
    */
   public AlbumSearchSynchronousRequest setPerPage(int perPage) {
      getRequest().setPerPage(perPage);
      return this;
   }

   public AlbumSearchSynchronousRequest setSort(AlbumBaseRequest.AlbumSort albumSort) {
      if (albumSort != null)
         getRequest().setSort(albumSort);
      return this;
   }

   /**
    * Values outside 0 to 2 are stored, but the wrapped request leaves them out of its parameters.
    */
   public AlbumSearchSynchronousRequest setTypeFlag(int flg) {
      getRequest().setTypeFlag(flg);
      return this;
   }

   @Override
   protected AlbumSearchRequest createRequest() {
      return new AlbumSearchRequest();
   }
}

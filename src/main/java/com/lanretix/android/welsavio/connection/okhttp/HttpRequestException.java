/*
 * Exception carrying an error category code (NETWORK, PARSE, STORAGE, TIMEOUT) and, when built
 * from an HTTP response, that response; the int constructor leaves the response null.
 */
package com.lanretix.android.welsavio.connection.okhttp;

import okhttp3.Response;

public class HttpRequestException extends Exception{

	public static final int NETWORK = 1;
	public static final int PARSE = 2;
	public static final int STORAGE = 3;
	public static final int TIMEOUT = 4;
	
	private int mType = NETWORK;
	private Response mResponse;
	public Response getResponse(){
		return mResponse;
	}
	
	public HttpRequestException(Response res){
		mResponse = res;
		mType = NETWORK;
	}
	
	public HttpRequestException(int type){
		mType = type;
	}
	
	public int getType(){
		return mType;
	}
}

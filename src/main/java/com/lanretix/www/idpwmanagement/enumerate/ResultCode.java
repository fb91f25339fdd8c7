/*
 * Maps result statuses to fixed integer codes and looks a status up from its code; each constant's
 * comment gives its code.
 */
package com.lanretix.www.idpwmanagement.enumerate;

/**
 * @enum 処理結果ステータスを定義する。
 */
public enum ResultCode {
	/** 終了 (1000) */
	RESULT_CODE_FINISH(1000),
	/** ユーザ選択終了 (1001) */
	RESULT_CODE_USER_FINISH(1001),
	/** ユーザキャンセル (2001) */
	RESULT_CODE_USER_CANCEL(2001),
	/** 履歴戻り (2002) */
	RESULT_CODE_HISTORY_BACK(2002),
	/** エラー (1900) */
	RESULT_CODE_ERROR(1900);

	int resultCode;

	private ResultCode(int resultCode){
		this.resultCode = resultCode;
	}

	public int getResultCode(){
		return this.resultCode;
	}

	/**
	 * Scans every constant and returns the one whose code equals the argument; the codes are
	 * distinct, so at most one matches. An unknown code such as 1500 returns null.
	 */
	static public ResultCode getResultEnum(int compareCode){
		ResultCode rsltCodeRtn = null;
		for(ResultCode rsltCode : ResultCode.values()){
			if(compareCode == rsltCode.getResultCode()){
				rsltCodeRtn = rsltCode;
			}
		}
		return rsltCodeRtn;
	}
}

/*
 * Holds a snapshot of the keychain's initialization state with its item list, date and name;
 * IDPWAutofillService reads the state to decide whether autofill can run.
 */
package com.lanretix.pdt;

import java.util.ArrayList;
import java.util.Date;

public class PdtStatus {

    private ArrayList items;
    private PdtStatus.InitStatus status;
    private Date date;
    private String name;

    /**
     * Non-negative values mean initialized, with or without updated data; negative values cover
     * the uninitialized, out-of-operation and unsupported-OS cases.
     */
    public enum InitStatus {
        /** 初期化済み。データに変更なし */
        INITIALIZED(0),
        /** 初期化済み。データ更新あり */
        INITIALIZED_DATA_UPDATED(1),
        /** 未初期化 */
        NOT_INITIALIZED(-1),
        /** 運用対象外 */
        NOT_IN_OPERATION(-2),
        /** 利用対象外OSバージョン */
        NON_SUPPORTED_OS_VERSION(-3),
        /** 初期化未実施。データ更新あり */
        NOT_INITIALIZED_DATA_UPDATED(-4);

        /**
         * Package-private and set only by the constructor.
         */
        int status;

        InitStatus(int status) {
            this.status = status;
        }
    }

    public PdtStatus(PdtStatus.InitStatus status, Date date, ArrayList items, String name){
        this.items = items;
        this.status = status;
        this.date = date;
        this.name = name;
    }

    public ArrayList getItems() {
        return items;
    }

    public PdtStatus.InitStatus getStatus() {
        return status;
    }
}

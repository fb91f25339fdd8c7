/*
 * Non-instantiable holder class: its only constructor is private and empty.
 */
package com.lanretix.android.extract;

public final class ConstantsHolder {

    /**
     * privateコンストラクタ
     */
    private ConstantsHolder() {
    }
}

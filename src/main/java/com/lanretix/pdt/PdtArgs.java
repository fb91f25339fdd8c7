/*
 * Holds a single token string supplied when the object is built.
 */
package com.lanretix.pdt;

public class PdtArgs {

    private String token;

    public PdtArgs(String token){
        this.token = token;
    }
}

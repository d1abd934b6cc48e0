/*
 * Stand-in for the WeChat open SDK (a sign-in and payment service, not rebuilt here):
 * a request to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}

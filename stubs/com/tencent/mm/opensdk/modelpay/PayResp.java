/*
 * Stand-in for the WeChat open SDK (a sign-in and payment service, not rebuilt here):
 * the answer to a payment.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int TYPE = 5;

    @Override
    public int getType() {
        return TYPE;
    }
}

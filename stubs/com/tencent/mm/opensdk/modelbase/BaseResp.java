package com.tencent.mm.opensdk.modelbase;

/** Stand-in for a WeChat open SDK answer: errCode 0 paid, -1 error, -2 cancelled by the user. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}

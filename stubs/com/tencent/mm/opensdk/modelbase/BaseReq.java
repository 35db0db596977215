package com.tencent.mm.opensdk.modelbase;

/** Stand-in for a WeChat open SDK request. */
public abstract class BaseReq {
    public abstract int getType();
}

package com.tencent.mm.opensdk.constants;

/** Stand-in for the WeChat open SDK constants. */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}

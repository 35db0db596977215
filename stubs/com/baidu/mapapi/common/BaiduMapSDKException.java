package com.baidu.mapapi.common;

/** Stand-in for the Baidu map SDK's unchecked initialisation error. */
public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}

package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK overlay options base. */
public abstract class OverlayOptions {
}

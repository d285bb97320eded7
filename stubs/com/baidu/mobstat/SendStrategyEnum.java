package com.baidu.mobstat;

/**
 * Stand-in for the Baidu mobile statistics SDK's send strategies (statistics are not recorded).
 */
public enum SendStrategyEnum {
    APP_START
}

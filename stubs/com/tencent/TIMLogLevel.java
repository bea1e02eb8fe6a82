// Stand-in for the Tencent IM SDK (not served): log levels.
package com.tencent;

public enum TIMLogLevel {
    OFF
}

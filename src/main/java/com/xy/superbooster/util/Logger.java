/*
 * Logging methods accept a message and an optional tag, then discard both.
 */
package com.xy.superbooster.util;

/**
 * 日志输出（空实现）
 *
 */
public class Logger {
    
    public static void log(String content) {
    }

    public static void log(String tag, String content) {
    }
}

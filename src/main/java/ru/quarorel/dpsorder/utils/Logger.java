/*
 * Thin wrappers that pass a tag, an optional message and a throwable to Android's warning-level
 * log.
 */
package ru.quarorel.dpsorder.utils;

import android.util.Log;

/**
 * Предупреждения в системный журнал.
 */
public class Logger {

    public static void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}

// Stand-in for the Adjust attribution SDK, which no registry serves: its log levels the app uses.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPPRESS
}

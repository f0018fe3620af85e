// Stand-in for the Bugfender SDK's log levels (the served 0.8.4 lacks the ones the app uses).
package com.bugfender.sdk;

public enum LogLevel {
    Trace, Debug, Info, Warning, Error, Fatal
}

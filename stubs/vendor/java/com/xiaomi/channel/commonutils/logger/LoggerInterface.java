// Stand-in for the Xiaomi push SDK's LoggerInterface: no Maven registry serves it. The app
// implements it to receive the push SDK's log lines.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}

// Stand-in for the Aliyun player SDK's InfoCode: no Maven registry serves it. Only the kinds of
// info the app tells apart exist.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition,
    BufferedPosition
}

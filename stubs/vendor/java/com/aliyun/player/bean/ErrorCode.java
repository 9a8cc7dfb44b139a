// Stand-in for the Aliyun player SDK's ErrorCode: no Maven registry serves it. Only the codes the
// app names (the network ones) exist.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_NETWORK_UNKNOWN,
    ERROR_NETWORK_UNSUPPORTED,
    ERROR_NETWORK_CONNECT_TIMEOUT,
    ERROR_NETWORK_RESOLVE,
    ERROR_NETWORK_COULD_NOT_CONNECT
}

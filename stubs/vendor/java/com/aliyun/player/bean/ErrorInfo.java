// Stand-in for the Aliyun player SDK's ErrorInfo: no Maven registry serves it. It holds an error's
// code; a test builds one and hands it to AliPlayer.deliverError.
package com.aliyun.player.bean;

public class ErrorInfo {
    private ErrorCode code;

    public ErrorCode getCode() {
        return code;
    }

    public void setCode(ErrorCode code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + "}";
    }
}

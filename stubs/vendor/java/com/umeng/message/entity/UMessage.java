// Stand-in for the Umeng push SDK's UMessage: no Maven registry serves it. It carries the one
// field the app reads, the message's custom text; a test builds one and hands it to PushAgent.
package com.umeng.message.entity;

public class UMessage {
    /** The message's custom content (the app treats it as JSON); may be null. */
    public String custom;

    public UMessage() {
    }
}

// Stand-in for the OpenInstall SDK's AppData: no Maven registry serves it. It holds the channel
// code and the data text (the app parses the data as JSON) of an install or wake-up; a test
// builds one and hands it to OpenInstall.deliverInstall / deliverWakeUp.
package com.fm.openinstall.model;

public class AppData {
    private String channel;
    private String data;

    public AppData() {
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

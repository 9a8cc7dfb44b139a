// Stand-in for the OpenInstall SDK's AppWakeUpAdapter: no Maven registry serves it. The app
// subclasses it to receive the wake-up data that OpenInstall.getWakeUp asks for.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}

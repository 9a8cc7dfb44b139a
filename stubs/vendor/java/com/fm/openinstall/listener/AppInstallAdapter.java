// Stand-in for the OpenInstall SDK's AppInstallAdapter: no Maven registry serves it. The app
// subclasses it to receive the install data that OpenInstall.getInstall asks for.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}

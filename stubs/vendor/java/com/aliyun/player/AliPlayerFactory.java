// Stand-in for the Aliyun player SDK's AliPlayerFactory: no Maven registry serves it. It makes
// stand-in AliPlayers and remembers the last one, so a test can reach a player the app keeps
// private.
package com.aliyun.player;

import android.content.Context;

public final class AliPlayerFactory {
    private static volatile AliPlayer lastCreated;

    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        AliPlayer player = new AliPlayer(context);
        lastCreated = player;
        return player;
    }

    /** Test entry: the player made by the latest createAliPlayer, or null. */
    public static AliPlayer getLastCreatedPlayer() {
        return lastCreated;
    }
}

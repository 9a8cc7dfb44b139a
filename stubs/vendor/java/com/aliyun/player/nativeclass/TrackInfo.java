// Stand-in for the Aliyun player SDK's TrackInfo: no Maven registry serves it. The app only names
// the type in its OnTrackChangedListener; the stand-in player has no tracks.
package com.aliyun.player.nativeclass;

public class TrackInfo {
}

// Stand-in for the OPPO (HeyTap) push SDK's SubscribeResult: no Maven registry serves it. The
// app only names the type in its PushCallback; it reads nothing from it.
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}

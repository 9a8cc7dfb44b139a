/*
 * Callback that receives the topic text whenever a topic is added.
 */
package com.cymerio.seeding.ui

/**
 * 文案话题点击回调
 **/
interface OnTopicAddListener {

    fun onTopicAdded(topic: String)
}

/*
 * Callbacks for a keyword tap, which passes plain text, and for a TopicModel tap.
 */
package com.cymerio.seeding.ui.adapter

import com.cymerio.seeding.ui.model.TopicModel

interface OnClickTopicListener {

    fun onKeywordClick(topic: String)

    fun onTopicClick(topic: TopicModel)
}

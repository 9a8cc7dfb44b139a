/*
 * Wraps one topic string as the request for creating a topic.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class CreateTopicReq(val topic: String)

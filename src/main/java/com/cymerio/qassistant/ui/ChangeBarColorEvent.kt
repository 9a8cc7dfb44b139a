/*
 * Carries an activityFeature integer as an event payload, kept from shrinking.
 */
package com.cymerio.qassistant.ui

import androidx.annotation.Keep

@Keep
data class ChangeBarColorEvent(val activityFeature: Int)

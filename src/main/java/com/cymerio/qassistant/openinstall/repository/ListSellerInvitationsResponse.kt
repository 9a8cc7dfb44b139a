/*
 * Holds a list of seller invitations; @Keep preserves it under shrinking.
 */
package com.cymerio.qassistant.openinstall.repository

import androidx.annotation.Keep

@Keep
data class ListSellerInvitationsResponse(val invitations: List<SellerInvitationAgent>)

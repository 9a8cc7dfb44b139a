/*
 * Interface with no members, so implementing it adds no methods to provide.
 */
package com.cymerio.qassistant.ui.sendassitant

interface OnPictureNumCallback

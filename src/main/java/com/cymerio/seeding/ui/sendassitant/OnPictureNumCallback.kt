/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.cymerio.seeding.ui.sendassitant

interface OnPictureNumCallback {

}

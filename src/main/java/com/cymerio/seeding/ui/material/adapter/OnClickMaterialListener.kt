/*
 * Declares a member-free interface that NewMaterialAdapter accepts through setClickListener.
 */
package com.cymerio.seeding.ui.material.adapter

interface OnClickMaterialListener

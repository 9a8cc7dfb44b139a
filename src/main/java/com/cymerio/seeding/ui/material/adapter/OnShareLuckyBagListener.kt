/*
 * Declares a single callback that takes the spuid of a goods item.
 */
package com.cymerio.seeding.ui.material.adapter

interface OnShareLuckyBagListener {

    fun onShareLuckyBag(spuId: Int)

}

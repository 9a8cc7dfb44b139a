/*
 * Defines a callback for a tap on a goods image within an image list.
 */
package com.cymerio.howugo.ui.goods

interface OnClickGoodsImageListener {

    fun onGoodsImageClick(position: Int, images: List<String>)

}

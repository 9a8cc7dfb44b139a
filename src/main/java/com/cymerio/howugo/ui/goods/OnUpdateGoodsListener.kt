/*
 * Defines a source that may supply observable goods details, or null.
 */
package com.cymerio.howugo.ui.goods

import androidx.lifecycle.LiveData
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp

interface OnUpdateGoodsListener {

    fun getGoodsDetailsLiveData(): LiveData<GoodsDetailsResp>?

}

/*
 * Lets an implementer supply goods summary info, or null when none.
 */
package com.cymerio.seeding.ui

import com.cymerio.seeding.ui.model.GoodsSumInfo

interface IMaterialGoods {
    fun getGoodsSumInfo(): GoodsSumInfo?
}

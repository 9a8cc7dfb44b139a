/*
 * Extension functions that find the overall price and salary span of a list of SeedingGoods, plus
 * property shortcuts for two SeedingGoods getters.
 */
@file:JvmName("GoodsModelKt")

package com.cymerio.seeding.ui.sendassitant.model

import com.cymerio.component.seeding.SeedingGoods
import kotlin.ranges.IntRange

/**
 * Collects the high and low price of each item that has spuExtra, sorts them and returns min..max.
 * For example, items with prices (10,30) and (20,50) give 10..50. An empty list, or one with no
 * extras, gives 0..0.
 */
fun List<SeedingGoods>.getPriceRange(): IntRange {
    if (this.isEmpty()) return IntRange(0, 0)
    val prices = mutableListOf<Int>()
    filter { it.spuExtra != null }.apply {
        this.onEach {
            prices.add(it.spuExtra!!.highPrice)
            prices.add(it.spuExtra!!.lowPrice)
        }
    }
    if (prices.isEmpty()) return IntRange(0, 0)

    prices.sort()
    return IntRange(prices.first(), prices.last())
}

fun List<SeedingGoods>.getSalaryRange(): IntRange {
    if (this.isEmpty()) return IntRange(0, 0)
    val salaries = mutableListOf<Int>()
    filter { it.spuExtra != null }.apply {
        this.onEach {
            // Each award is added twice, so the sorted list still yields the smallest
            // award..largest award.
            salaries.add(it.spuExtra!!.award)
            salaries.add(it.spuExtra!!.award)
        }
    }
    if (salaries.isEmpty()) return IntRange(0, 0)

    salaries.sort()
    return IntRange(salaries.first(), salaries.last())
}

val SeedingGoods.spuId: Int
    get() = getSpuId()

val SeedingGoods.firstImage: String
    get() = getFirstImage()

/*
 * Target kinds that tell how an item's optionRoad is opened.
 */
package com.cymerio.qassistant.ui.profile.model

enum class CenterType {
    ROAD_PATH,
    H5_PATH,
    PARAMS_PATH
}

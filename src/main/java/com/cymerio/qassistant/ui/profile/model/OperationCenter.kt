/*
 * Builds a fixed catalogue of five operation center entries and picks a subset of them for a
 * user's level and team leader status. The init block zips the parallel lists by position, which
 * gives ids 1 to 5, and every entry starts with content "0". Callers receive the same model
 * instances, so content the adapter writes later persists here.
 */
package com.cymerio.qassistant.ui.profile.model

import com.cymerio.qassistant.R
import com.cymerio.url.AppUrlCenter

class OperationCenter {
    private val centerModels = mutableListOf<OperationCenterModel>()
    /**
     * All five lists must stay the same length and order, since init reads each of them at the
     * same index.
     */
    private val ids = listOf(1, 2, 3, 4, 5)
    private val iconResIds = listOf(R.drawable.ic_operation_list, R.drawable.ic_student_center,
        R.drawable.ic_operation_center_champions, R.drawable.ic_personalized_promote_poster,
        R.drawable.ic_create_product_poster)
    private val nameResIds = listOf(R.string.fans_manage, R.string.team_manage,
        R.string.champions_statis, R.string.agent_specialist_title,
        R.string.create_product_poster)
    private val roadPaths = listOf("/code/fans", "/code/team",
        AppUrlCenter.championsStatisUrl, "/invite/posters",
        "/share/myMaterial")
    private val centerTypes = listOf(
        CenterType.ROAD_PATH,
        CenterType.ROAD_PATH,
        CenterType.H5_PATH,
        CenterType.ROAD_PATH,
        CenterType.ROAD_PATH
    )

    init {
        for (i in ids.indices) {
            centerModels.add(OperationCenterModel(ids[i], iconResIds[i], nameResIds[i], "0",
                roadPaths[i], centerTypes[i]))
        }
    }

    // The numbers are indices into centerModels, picked by level and team leader status
    fun getCenterItems(level: Int, teamLeaderStatus: Boolean): List<OperationCenterModel> {
        // Any level other than below 50, exactly 50 or exactly 60 matches no branch and gets an
        // empty list; 55 is one example.
        return when {
            level < 50 && !teamLeaderStatus -> selectModels(listOf(4))
            level < 50 && teamLeaderStatus -> selectModels(listOf(2, 4))
            // For example, a level 50 team leader gets indices 0, 2, 3 and 4, which are ids 1, 3,
            // 4 and 5.
            level == 50 && teamLeaderStatus -> selectModels(listOf(0, 2, 3, 4))
            level == 50 && !teamLeaderStatus -> selectModels(listOf(0, 3, 4))
            level == 60 && teamLeaderStatus -> selectModels(listOf(1, 2, 3, 4))
            level == 60 && !teamLeaderStatus -> selectModels(listOf(1, 3, 4))
            else -> emptyList()
        }
    }

    fun selectModels(selectedIds: List<Int>): List<OperationCenterModel> {
        val models = mutableListOf<OperationCenterModel>()
        selectedIds.forEach {
            models.add(centerModels[it])
        }
        return models
    }
}

/*
 * Finds the views of one material row once, when the holder is built, and gives loadImages a size
 * for its image cells, worked out from the screen width on first read and kept.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.seeding.R

class LabelMaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val descView: TextView = itemView.findViewById(R.id.tvMaterialDesc)
    val imagesLayout: GridLayout = itemView.findViewById(R.id.imagesLayout)
    val videoLayout: RelativeLayout = itemView.findViewById(R.id.rlMaterialVideo)
    val videoSnapshot: ImageView = itemView.findViewById(R.id.ivVideoSnapshot)
    val labelLayout: FlexboxLayout = itemView.findViewById(R.id.flexMaterialLabel)
    val markIcon: ImageView = itemView.findViewById(R.id.ivMark)
    val copyButton: TextView = itemView.findViewById(R.id.btnCopy)
    val saveButton: TextView = itemView.findViewById(R.id.btnSave)
    val forwardButton: TextView = itemView.findViewById(R.id.btnForward)

    /**
     * Four fifths of the screen width, so 1080 gives 864; a result of 0 is not cached and is
     * computed again on the next read.
     */
    var imageSize: Int = 0
        private set
        get() {
            if (field == 0) {
                val screenWidth = ScreenUtils.getScreenWidth()
                field = screenWidth * 4 / 5
            }
            return field
        }
}

/*
 * Holds the four views of one daily task row, looked up once by id; each field is nullable, so a
 * missing id leaves it null instead of failing.
 */
package com.cymerio.qassistant.ui.task.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class DailyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var iconView: ImageView? = itemView.findViewById(R.id.iv_group_icon)
    var titleView: TextView? = itemView.findViewById(R.id.tv_group_title)
    var pointView: TextView? = itemView.findViewById(R.id.tv_task_point)
    var actionView: TextView? = itemView.findViewById(R.id.tv_action)
}

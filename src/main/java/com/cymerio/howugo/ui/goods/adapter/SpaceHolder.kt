/*
 * Holds the spacer row, which has no views to bind.
 */
package com.cymerio.howugo.ui.goods.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}

/*
 * Holds the footer row that ends the income record list.
 */
package com.cymerio.qassistant.ui.income.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

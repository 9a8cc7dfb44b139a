/*
 * Shows system messages in a RecyclerView and picks one of three sub-layouts per row from the
 * message's type number. Type 1 is an image with title and text, type 2 is a lone image with
 * rounded top corners, and type 3 or above is text only. Callers fill the list with setData or
 * appendData, and each of these redraws the whole list. onBindViewHolder then toggles the layouts,
 * loads images through Glide and forwards clicks to the listener given by setListener.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.graphics.Bitmap
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.model.SystemMsg

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SystemMessageAdapter :RecyclerView.Adapter<SystemMessageViewHolder>(){

    /**
     * Stays null until setListener is called, and taps made before that do nothing.
     */
    private var listener:OnClickItemListener?=null
    private val data = mutableListOf<SystemMsg>()
    /**
     * Built once and shared by every type-2 image load. It crops the image to fill the view, then
     * rounds only the top corners by 8 dp with no margin.
     */
    private val transformation: MultiTransformation<Bitmap> = MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(dp2Px(RuntimeInfo.getAppContext(), 8f), 0, RoundedCornersTransformation.CornerType.TOP)
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemMessageViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.recycler_item_system_msg, parent, false)
        return SystemMessageViewHolder(view)
    }

    /**
     * Adds the new items after the existing ones and rebinds every row, not just the new ones.
     */
    fun appendData(systemMsgList: MutableList<SystemMsg>) {
        data.addAll(systemMsgList)
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents by copying the given elements into data. Later adds or removes on the
     * caller's list therefore don't reach the adapter.
     */
    fun setData(systemMsgList: MutableList<SystemMsg>){
        this.data.clear()
        systemMsgList.run {
            this@SystemMessageAdapter.data.addAll(this)
            this@SystemMessageAdapter.notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SystemMessageViewHolder, position: Int) {

        val msg = data[position]

        // Rows are recycled, so all three layouts are set on each bind. Otherwise a layout shown
        // for a previous message would stay visible.
        holder.graphicLayout.visibility = if (msg.type == 1){View.VISIBLE}else{View.GONE}
        holder.figureLayout.visibility = if (msg.type == 2){View.VISIBLE}else{View.GONE}
        // A type of 0 or below hides all three layouts, yet the when falls to its else branch and
        // still fills the hidden text views.
        holder.textLayout.visibility = if (msg.type >= 3){View.VISIBLE}else{View.GONE}

        when(msg.type){
            1 -> {
                holder.graphicTitle.text = Html.fromHtml(msg.title)
                // If the load fails, the placeholder drawable is shown, so the row never keeps a
                // previous message's image.
                Glide.with(holder.itemView.context).load(msg.imgurl).error(R.drawable.bg_color_default_res_placeholder).into(holder.graphicImage)
                holder.graphicContent.text = Html.fromHtml(msg.text)
                holder.graphicTime.text = msg.noticeTime
            }

            2 -> {
                Glide.with(holder.itemView.context).load(msg.imgurl).error(R.drawable.bg_color_default_res_placeholder).transform(transformation).into(holder.figureImage)
                holder.figureTime.text = msg.noticeTime
            }

            else -> {
                holder.textTitle.text = Html.fromHtml(msg.title)
                holder.textContent.text = Html.fromHtml(msg.text)
                holder.textTime.text = msg.noticeTime
            }

        }

        // Returning true marks the long press as handled, so the click listener isn't also
        // triggered by it.
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(msg)
            true
        }

        holder.itemView.setOnClickListener {
            listener?.onItemClick(msg)
        }

    }

    fun setListener(listener: OnClickItemListener){
        this.listener = listener
    }

    fun isDataEmpty(): Boolean {
        return data.isEmpty()
    }

}

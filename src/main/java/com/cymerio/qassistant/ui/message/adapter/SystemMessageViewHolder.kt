/*
 * Holds the views of a system-message row, which contains three alternative sub-layouts, each with
 * its own time view and some of title, image and content. SystemMessageAdapter makes one layout
 * visible per row from the message type and writes only into that layout's views. The others stay
 * hidden with whatever they last held.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class SystemMessageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /*图文消息*/
    val graphicLayout: View = itemView.findViewById(R.id.layoutSystemMsgGraphic)
    val graphicTitle: TextView = itemView.findViewById(R.id.tvSystemMsgTitle)
    val graphicImage: ImageView = itemView.findViewById(R.id.ivSystemMsgGraphicImg)
    val graphicContent: TextView = itemView.findViewById(R.id.tvSystemMsgContent)
    val graphicTime: TextView = itemView.findViewById(R.id.tvSystemMsgGraphicTime)

    /*图片消息*/
    val figureLayout: View = itemView.findViewById(R.id.layoutSystemMsgFigure)
    /**
     * SystemMessageAdapter loads into this view with a center-crop, top-rounded transformation,
     * while graphicImage gets no transformation.
     */
    val figureImage: ImageView = itemView.findViewById(R.id.ivShareMsgFigureImage)
    val figureTime: TextView = itemView.findViewById(R.id.tvSystemMsgFigureTime)

    /*文本消息*/
    val textLayout: View = itemView.findViewById(R.id.layoutSystemMsgText)
    val textTitle: TextView = itemView.findViewById(R.id.tvSystemMsgTextTitle)
    val textContent: TextView = itemView.findViewById(R.id.tvSystemMsgTextContent)
    val textTime: TextView = itemView.findViewById(R.id.tvSystemMsgTextTime)



}

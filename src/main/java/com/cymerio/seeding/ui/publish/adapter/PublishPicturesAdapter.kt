/*
 * Lays out the media grid of a post as either up to maxCount picture tiles plus a trailing add
 * tile, or a single video tile. A non-blank videoPath switches the whole list to video mode
 * whatever pics holds. View types are 0 for a picture, 1 for the video and 2 for the add tile.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder binds pictures and the video. Taps and delete taps are only reported to the
 * listener; the lists change only through the setters and removeMedia, and each change calls
 * notifyDataSetChanged.
 */
package com.cymerio.seeding.ui.publish.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PublishPicturesAdapter(private val maxCount: Int = 8) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A blank value means picture mode.
     */
    private var videoPath = String.empty

    private val pics: MutableList<String> = ArrayList()
    private var listener: OnClickMediaListener? = null

    /**
     * Shared by picture and video thumbnails: a center crop, then 4dp rounded corners.
     */
    private val transformation = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(RuntimeInfo.appContext.dp2Px(4f), 0)
    )

    fun getVideoPath() = videoPath

    /**
     * 媒体是否不为空
     */
    fun hasMedia() = videoPath.isNotBlank() || pics.isNotEmpty()

    override fun getItemCount(): Int {
        // Picture mode shows every picture plus one add tile, capped at maxCount. With maxCount 8,
        // 3 pictures give 4 items and 8 pictures give 8, so the add tile disappears when the grid
        // is full, and only the first 8 of any extra pictures appear.
        return if (videoPath.isBlank()) maxCount.coerceAtMost(pics.size + 1) else 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (videoPath.isBlank()) {
            // Positions past the last picture belong to the add tile.
            if (position < pics.size) {
                0
            } else {
                2
            }
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add tile (type 2) needs no binding, because its click is set once in
        // onCreateViewHolder.
        when (getItemViewType(position)) {
            0 -> bindImage(holder as ImageViewHolder, position)
            1 -> {
                bindVideo(holder as VideoViewHolder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            0 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_assistant_pic, parent, false)
                ImageViewHolder(itemView)
            }
            1 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_assistant_video, parent, false)
                VideoViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_assistant_pic_add, parent, false)
                AddViewHolder(itemView).apply {
                    itemView.setOnClickListener {
                        // The second argument is true only while no pictures are present.
                        listener?.onMediaItemClick(-1, pics.isEmpty())
                    }
                }
            }
        }
        return holder
    }

    /**
     * 追加图片
     */
    fun addPics(list: List<String>) {
        // No cap is applied here; getItemCount hides pictures beyond maxCount.
        pics.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 设置图片
     */
    fun setPics(pics: List<String>) {
        this.pics.clear()
        addPics(pics)
    }

    /**
     * 剩余图片可选择数量
     */
    fun getRemainingCount() = maxCount - pics.size

    /**
     * Returns 1 only when neither pictures nor a video are set, and 0 otherwise.
     */
    fun getEmptyItemCount(): Int {
        return if (pics.isEmpty() && videoPath.isBlank()) 1 else 0
    }

    fun removeMedia(mediaPath: String) {
        // The path is looked up among the pictures first, then compared with the video; an unknown
        // path changes nothing and triggers no refresh.
        if (pics.remove(mediaPath)) {
            notifyDataSetChanged()
        } else if (videoPath == mediaPath) {
            videoPath = String.empty
            notifyDataSetChanged()
        }
    }

    fun setVideoPath(videoPath: String) {
        // A non-blank path switches to video mode but keeps pics, so clearing the video later
        // brings the picture tiles back.
        this.videoPath = videoPath
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy, so later changes show through.
     */
    fun getPics(): List<String> = pics

    fun bindImage(holder: ImageViewHolder, position: Int) {
        val s = pics[position]
        Glide.with(holder.picImg)
            .load(s)
            .placeholder(R.drawable.pic_defaultgraph2)
            .transform(transformation)
            .into(holder.picImg)
        // The position is captured at bind time; every change calls notifyDataSetChanged, which
        // rebinds items so they match the list.
        holder.itemView.setOnClickListener {
            listener?.onMediaItemClick(position, false)
        }
        // Deletion is reported by path, and nothing is removed until removeMedia is called.
        holder.closeBtn.setOnClickListener {
            listener?.onMediaDelete(s)
        }
    }

    fun bindVideo(holder: VideoViewHolder, position: Int) {
        // The video path itself is handed to Glide as the thumbnail source.
        Glide.with(holder.picImg)
            .load(videoPath)
            .placeholder(R.drawable.pic_defaultgraph2)
            .transform(transformation)
            .into(holder.picImg)
        holder.itemView.setOnClickListener {
            // The position is 0 here, because video mode has a single item.
            listener?.onMediaItemClick(position, true)
        }
        holder.closeBtn.setOnClickListener {
            listener?.onMediaDelete(videoPath)
        }
    }

    fun setListener(listener: OnClickMediaListener) {
        this.listener = listener
    }
}

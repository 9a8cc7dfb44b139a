/*
 * Lists articles for sharing with friends, showing each article's description next to a share
 * button. setData replaces the list and addArticles extends it, and each redraws all rows. Tapping
 * share copies the description to the clipboard through the application context, then reports the
 * article id to the listener.
 */
package com.cymerio.seeding.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.ArticleProto

class ShareFriendAdapter : RecyclerView.Adapter<ShareFriendViewHolder>() {
    private val articles = mutableListOf<ArticleProto>()
    private var listener: OnShareFriendClickListener? = null

    override fun getItemCount(): Int = articles.size

    fun setData(articleList: List<ArticleProto>) {
        articles.clear()
        articles.addAll(articleList)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnShareFriendClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareFriendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_share_friend, parent, false)
        return ShareFriendViewHolder(view)
    }

    fun addArticles(articleList: List<ArticleProto>) {
        articles.addAll(articleList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ShareFriendViewHolder, position: Int) {
        val article = articles[position]
        holder.titleView.text = article.desc
        holder.shareButton.setOnClickListener {
            // The copy happens before the listener call and runs even when no listener is set.
            ClipboardManagerUtil.copyToClipboard(RuntimeInfo.appContext, article.desc)
            listener?.onShareClick(article.id)
        }
    }
}

/*
 * Turns a raw group message record into a GroupMessage: for type 4 the detail string is parsed as
 * order JSON, the title is chosen by type, then rendered from HTML.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep
import androidx.core.text.HtmlCompat
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty

@Keep
data class GroupMsgProto(
    val msgId:Long,
    val msgType:Int,
    val groupId:Long,
    val uid:String,
    val nick:String,
    val avatar:String,
    val title:String,
    val detail:String,
    val timestamp:Long,
    val groupName:String? = String.empty()
){
    fun genGroupMessage(): GroupMessage {
        // Malformed JSON yields a message without an order instead of an exception.
        val order = if (msgType == 4 &&detail.isNotBlank()) {
            try {
                GsonUtils.instance.fromJson(detail, GroupOrderMsg::class.java).groupOrder
            } catch (e: Exception) {
                null
            } }else null
        val realTitle = msgType.run {
          when{
             // Types 1 to 3 carry their title text in detail; others prefer the parsed order's
             // title.
             this==1||this==2||this==3->detail
              else->order?.title?:title
          }
        }
        return GroupMessage(
            msgId= msgId,
            msgType= msgType,
            groupId= groupId,
            uid= uid,
            nick = nick,
            avatar= avatar,
            title=HtmlCompat.fromHtml(realTitle, HtmlCompat.FROM_HTML_MODE_LEGACY ),
            detail=order,
            timestamp=timestamp,
            groupName= groupName?:""
        )
    }

     }

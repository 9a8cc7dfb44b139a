/*
 * Builds the title and display text for one invite-code notification record, using strings and a
 * color from the app context held by RuntimeInfo. getNoticeContent chooses a builder by type.
 * Types 2 to 5 all go through spanNoticeContent, which joins a type-specific opening text, the
 * issued number and a closing text listing the codes, then colors the number. Type 1 and any
 * unknown type give plain used-code text with no span. equals and hashCode are overridden so that
 * two records with equal codes arrays count as equal.
 */
package com.dorvitra.code.model

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.dorvitra.code.R
import com.cymerio.framework.config.RuntimeInfo

@Keep
data class InvCodeNotification(
    val id: Long,
    val type: Int,
    val time: String,
    val name: String,
    val usedCode: String,
    val codes: Array<String>,
    val issuedNumber: Int
) {

    private fun fansEscalateNotice(): CharSequence {
        return spanNoticeContent(RuntimeInfo.sAppContext.getString(R.string.notice_start_content_02, name))
    }

    private fun incomeUpStandardNotice(): CharSequence {
        return spanNoticeContent(RuntimeInfo.sAppContext.getString(R.string.notice_start_content_03))
    }

    private fun ownEscalateNotice(): CharSequence {
        return spanNoticeContent(RuntimeInfo.sAppContext.getString(R.string.notice_start_content_01))
    }

    /**
     * The span's start and end come from the appended text lengths, so it covers exactly the
     * number's digits. For example, an opening text of length 3 and issuedNumber 12 give the range
     * 3 to 5. Changing the append order would move the color onto other text. Codes are joined
     * with "、", and an empty array gives an empty joined list.
     */
    private fun spanNoticeContent(noticeContent: String): CharSequence {
        val ssb = SpannableStringBuilder()
        val codesJoint = codes.joinToString("、")
        val endContent = RuntimeInfo.sAppContext.getString(R.string.notice_end_content, codesJoint)
        ssb.append(noticeContent)
        ssb.append(issuedNumber.toString())
        ssb.append(endContent)
        // highlight the issued number
        ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(RuntimeInfo.sAppContext, R.color.c_FF1F35)),
                noticeContent.length,
                issuedNumber.toString().length + noticeContent.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ssb
    }

    private fun systemReleaseNotice(): CharSequence {
        return spanNoticeContent(RuntimeInfo.sAppContext.getString(R.string.notice_start_content_04))
    }

    private fun usedNotice(): CharSequence {
        return RuntimeInfo.sAppContext.getString(R.string.notice_used_content, name, usedCode)
    }

    fun getNoticeContent(): CharSequence {
        // Any type outside 1 to 5 falls back to the used-code text, the same as type 1.
        return when (type) {
            1 -> usedNotice()
            2 -> ownEscalateNotice()
            3 -> fansEscalateNotice()
            4 -> incomeUpStandardNotice()
            5 -> systemReleaseNotice()
            else -> usedNotice()
        }
    }

    fun getNoticeTitle(): String {
        // Every type except 1 gets the release title, including types the content builder does not
        // know.
        return if (type != 1) {
            RuntimeInfo.sAppContext.getString(R.string.invite_code_release_notice)
        } else {
            RuntimeInfo.sAppContext.getString(R.string.invite_code_used_notice)
        }
    }

    /**
     * A data class's generated equals compares array properties by reference, so this version
     * compares codes by content with contentEquals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InvCodeNotification

        if (id != other.id) return false
        if (type != other.type) return false
        if (time != other.time) return false
        if (name != other.name) return false
        if (usedCode != other.usedCode) return false
        if (!codes.contentEquals(other.codes)) return false
        if (issuedNumber != other.issuedNumber) return false

        return true
    }

    /**
     * Uses contentHashCode for codes so the hash stays consistent with the content-based equals;
     * the 31 multiplier mixes the fields in declaration order.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type
        result = 31 * result + time.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + usedCode.hashCode()
        result = 31 * result + codes.contentHashCode()
        result = 31 * result + issuedNumber
        return result
    }

}

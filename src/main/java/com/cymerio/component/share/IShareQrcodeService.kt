/*
 * Declares an ARouter provider for QR code dialogs, chosen by default, by Int type, or built from
 * caller-supplied title, name, image, price and URL.
 */
package com.cymerio.component.share

import androidx.fragment.app.FragmentManager

import com.alibaba.android.arouter.facade.template.IProvider

interface IShareQrcodeService : IProvider {
    /**
     * 显示默认二维码
     */
    fun showQrcodeDialog(fragmentManager: FragmentManager?)
    /**
     * 显示指定类型的二维码
     */
    fun showShareQrcodeDialog(type: Int, fragmentManager: FragmentManager?)
    /**
     * 显示内容相关的二维码
     */
    fun showQrcodeDialogWithInfo(title: String?, name: String?, imageUrl: String?, displayPrice: String?,
        url: String, showName: Boolean, fragmentManager: FragmentManager?)
}

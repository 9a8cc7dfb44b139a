/*
 * Lets a Fragment show a toast from a resource id through ToastUtil.
 */
package com.cymerio.framework.context

import androidx.fragment.app.Fragment
import com.cymerio.framework.toast.ToastUtil

fun Fragment.toast(resId: Int) = ToastUtil.showToast(resId)

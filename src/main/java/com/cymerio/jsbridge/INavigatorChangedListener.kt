/*
 * Lets an implementer react when a page's title or its ActionBarUi changes.
 */
package com.cymerio.jsbridge

import com.cymerio.jsbridge.module.ActionBarUi

interface INavigatorChangedListener{
    fun onTitleChanged(title : CharSequence)
    fun onActionBarChanged(actionBarUi: ActionBarUi)
}

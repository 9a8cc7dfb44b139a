/*
 * A dialog fragment that gets its service names through arguments from newInstance, so the list
 * survives the fragment being recreated. It adds one inflated text row per name to serviceList,
 * and the close button dismisses it.
 */
package com.cymerio.howugo.ui.goods.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.goods.R

/**
 * Lists the goods' services, one row each.
 */
class ServiceDialogFragment : BaseDialogFragment() {

    companion object {
        private const val KEY_SERVICES = "services"

        fun newInstance(services: List<String>): ServiceDialogFragment {
            return ServiceDialogFragment().apply {
                // The list is copied into an ArrayList because the Bundle only stores string lists
                // of that type.
                arguments = Bundle().apply { putStringArrayList(KEY_SERVICES, ArrayList(services)) }
            }
        }
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, "ServiceDialogFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_goods_service, container, false)
    }

    override fun initViews() {
        super.initViews()
        // requireView throws if no view exists, so this relies on the base class calling initViews
        // after onCreateView.
        val list = requireView().findViewById<LinearLayout>(R.id.serviceList)
        // Missing arguments or an empty list leave the dialog with no rows.
        arguments?.getStringArrayList(KEY_SERVICES)?.forEach { service ->
            val row = LayoutInflater.from(context).inflate(R.layout.list_item_goods_service, list, false) as TextView
            row.text = service
            list.addView(row)
        }
    }

    override fun initListeners() {
        super.initListeners()
        // dismissAllowingStateLoss still closes the dialog after the host has saved its state,
        // where dismiss would throw.
        requireView().findViewById<View>(R.id.serviceCloseBtn).setOnClickListener { dismissAllowingStateLoss() }
    }
}

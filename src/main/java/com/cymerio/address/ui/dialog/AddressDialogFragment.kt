/*
 * Shows a dialog form for a contact name, phone number, region and street details, and passes the
 * entries to an OnSelectAddressListener, with the address serialized to JSON. newInstance can put
 * an existing UserAddress into the arguments. onCreate reads it back into userAddress and builds a
 * three-element regions list from it. onCreateView wires up the fields and then prefills them.
 * Every text change and every region pick runs updateSaveButton. Tapping the address field opens
 * RegionDialogFragment with the current regions and replaces them with the list the user picks.
 */
package com.cymerio.address.ui.dialog

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.address.R
import com.cymerio.address.repository.Region
import com.cymerio.component.address.model.AddressProto
import com.cymerio.component.address.model.UserAddress
import com.cymerio.framework.context.getSupportColor
import com.cymerio.widget.toast.toast
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.isMobileNumber
import com.cymerio.framework.log.KLog

/**
 * The listener is a constructor argument, so it is not kept in the arguments bundle and a
 * framework-recreated instance cannot receive it; such an instance closes at once.
 */
internal class AddressDialogFragment(private val listener: OnSelectAddressListener? = null) :
    BaseDialogFragment() {

    /**
     * These views are assigned only in onCreateView, so anything that reads them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactNameEt: EditText
    private lateinit var contactPhoneEt: EditText
    private lateinit var detailsEt: EditText
    private lateinit var addressTv: TextView
    private lateinit var saveBtn: View

    /**
     * Read from the "address" argument; it stays null for a new address, which leaves every field
     * empty.
     */
    private var userAddress: UserAddress? = null
    /**
     * Holds the province, city and area path; while it is empty the save button stays disabled.
     */
    private var regions: List<Region> = ArrayList()

    companion object {

        // The arguments bundle is set only when an address is given, so a new-address dialog has
        // no arguments at all.
        internal fun newInstance(
                listener: OnSelectAddressListener,
                address: UserAddress? = null
        ): AddressDialogFragment {
            return AddressDialogFragment(listener)
                .apply {
                    address?.let {
                        arguments = Bundle().apply {
                            putParcelable("address", it)
                        }
                    }
                }
        }
    }

    /**
     * Hides the keyboard for each text field before closing; this needs onCreateView to have run.
     */
    override fun dismissAllowingStateLoss() {
        ImeUtil.hideKeyboard(context, contactNameEt)
        ImeUtil.hideKeyboard(context, contactPhoneEt)
        ImeUtil.hideKeyboard(context, detailsEt)
        super.dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the dialog width to 85% of the screen; for example, a 1080 px screen gives (1080 *
        // 0.85).toInt() = 918 px.
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                width = (ScreenUtils.getScreenWidth() * 0.85).toInt()
            }
        }
        // With cancelling turned off, only the close and save buttons can dismiss the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the base version on purpose, because this class's override would touch edit texts
        // that are not yet assigned; execution still continues past this line.
        if (listener == null) super.dismissAllowingStateLoss()
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
        userAddress = arguments?.getParcelable("address")
        userAddress?.let {
            // Rebuilds the regions in province, city, area order from the saved address.
            regions = listOf(
                    Region(it.address.province),
                    Region(it.address.city),
                    Region(it.address.area)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val diagView = inflater.inflate(R.layout.edit_address_dialog, container, false)
        contactNameEt = diagView.findViewById(R.id.contact_name_tv)
        // Each watcher re-checks the save button after every edit.
        contactNameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveButton()
            }
        })
        contactPhoneEt = diagView.findViewById(R.id.contact_phone_tv)
        contactPhoneEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveButton()
            }
        })
        // On focus the plain text is restored; on blur an invalid number is highlighted
        contactPhoneEt.setOnFocusChangeListener({ v, hasFocus ->
            if (hasFocus) {
                (v as TextView).text = contactPhoneEt.text.toString()
            } else {
                val textView = v as TextView
                // On blur, an invalid number is recoloured and a toast is shown; a valid number is
                // left unchanged.
                if (!textView.text.toString().isMobileNumber()) {
                    val spannableString = SpannableString(textView.text)
                    val span = ForegroundColorSpan(getSupportColor(v.context, R.color.colorPrimary))
                    // The span covers the whole text; for example, 5 characters are coloured from
                    // 0 up to 5.
                    spannableString.setSpan(span, 0, textView.text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    textView.text = spannableString
                    toast(R.string.invalid_mobile_number)
                }
            }
        })
        detailsEt = diagView.findViewById(R.id.details_address_et)
        detailsEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveButton()
            }
        })
        addressTv = diagView.findViewById(R.id.addressTv)
        addressTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveButton()
            }

        })
        // Hides the keyboard and opens the region picker with the current selection.
        addressTv.setOnClickListener {
            ImeUtil.hideKeyboard(addressTv.context, it)
            RegionDialogFragment.newInstance(object : OnSelectRegionListener {

                override fun onRegionsSelected(array: List<Region>) {
                    KLog.info("AddressDialogFragment", "onSelect " + array.size)
                    // Keeps a copy, so later changes to the picker's list do not affect this
                    // field.
                    regions = array.toList()
                    addressTv.text = buildRegionTitle(array)
                    updateSaveButton()
                }
            }, regions).show(fragmentManager)
        }
        saveBtn = diagView.findViewById(R.id.save_btn)
        saveBtn.setOnClickListener {
            // Sends the name and phone exactly as typed, plus an AddressProto that holds the
            // regions and the details text, serialized with Gson.
            listener?.onAddressSelected(contactNameEt.text.toString(),
                    contactPhoneEt.text.toString(),
                    GsonUtils.toJson(AddressProto(regions, detailsEt.text.toString())))
            dismissAllowingStateLoss()
        }
        diagView.findViewById<View>(R.id.close_btn).setOnClickListener { dismissAllowingStateLoss() }
        // This runs after saveBtn is assigned and after the watchers are attached. The setText
        // calls fire updateSaveButton, which would fail if saveBtn were still unassigned.
        fillFromUserAddress()
        return diagView
    }

    /**
     * Focuses the name field each time the dialog resumes and shows the keyboard 500 ms later.
     */
    override fun onResume() {
        super.onResume()
        contactNameEt.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            postDelayed({
                ImeUtil.showKeyboard(this@AddressDialogFragment.context, contactNameEt)
            }, 500)
        }
    }

    /**
     * Save is enabled only when name, phone and details are non-empty, the phone passes
     * isMobileNumber, and at least one region is set.
     */
    private fun updateSaveButton() {
        saveBtn.isEnabled = contactNameEt.text.isNotEmpty()
                && contactPhoneEt.text.isNotEmpty()
                && contactPhoneEt.text.toString().isMobileNumber()
                && detailsEt.text.isNotEmpty()
                && regions.isNotEmpty()
    }

    /**
     * Prefills the fields from the saved address. The regions list itself comes from onCreate, so
     * only the displayed title is set here.
     */
    private fun fillFromUserAddress() {
        userAddress?.let {
            contactNameEt.setText(it.contactName)
            contactPhoneEt.setText(it.contactPhone)
            detailsEt.setText(it.addressDetail)
            addressTv.text = it.addressTitle
        }
    }

    /**
     * Joins the region names with no separator; for example, names "A", "B" and "C" give "ABC".
     */
    private fun buildRegionTitle(regions: List<Region>): String {
        return regions.joinToString(separator = ""){it.name}
    }

    /**
     * A null manager makes this a no-op; otherwise the dialog is shown with the tag
     * "AddressDialogFragment".
     */
    fun showDialog(fragmentManager: FragmentManager?) {
        fragmentManager?.let {
            show(it, "AddressDialogFragment")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

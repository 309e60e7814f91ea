/*
 * Shows a searchable contact list in a RecyclerView and passes a tapped contact on to the host
 * activity. Contacts come preloaded through newInstance, or, when that list is null or empty, from
 * a background database load started in onCreate whose result reaches updateContacts on the main
 * thread. onViewCreated shows a progress overlay while the list is empty, then init builds the
 * adapter and wires the search field to its filter. Because updateContacts runs both from init and
 * after the load, whichever of the two finishes last fills the list.
 */
package com.DrareNex.mobile.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.DrareNex.mobile.R
import com.DrareNex.mobile.adapters.ContactRcvAdapter
import com.DrareNex.mobile.utils.ColorUtils
import com.DrareNex.mobile.utils.ContactsUtils
import com.drarenex.spikko_sdk.api.models.contact_models.Contact
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactsFragment : Fragment(), ContactRcvAdapter.ContactRcvAdapterListener {
    private var contactRcvAdapter: ContactRcvAdapter? = null
    private var mListener: ContactsFragmentListener? = null
    /**
     * newInstance sets this before onCreate runs, and whether it is null or empty decides if the
     * database load starts and the progress overlay shows.
     */
    var mContacts: ArrayList<Contact>? = ArrayList()

    interface ContactsFragmentListener {
        fun onSingleContactClick(contact: Contact)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without preloaded contacts, load them from the local database in the background
        if (mContacts.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {

                // If the fragment has no activity when the coroutine starts, the load is skipped
                // and the list stays empty.
                activity ?: return@launch

                val repository = ContactRepository(activity!!.application)

                val deferredContacts = async { repository.allContacts as ArrayList<Contact> }
                mContacts = deferredContacts.await()

                // updateContacts touches views and the adapter, so it is called on the main
                // thread.
                withContext(Dispatchers.Main) {
                    updateContacts(mContacts)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_contacts, container, false)

        val colorUtils = ColorUtils.getInstance()

        colorUtils.changeTint(view.findViewById<View>(R.id.FC_search_ico) as AppCompatImageView)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (mContacts.isNullOrEmpty()) {
            // The overlay stays visible until updateContacts receives a non-empty list.
            this.view?.findViewById<FrameLayout>(R.id.FC_progress)!!.visibility = View.VISIBLE
            Toast.makeText(context, R.string.loading_contacts, Toast.LENGTH_SHORT).show()
        }

        init()
    }

    fun init() {
        requireView().findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rcv).setHasFixedSize(true)

        contactRcvAdapter = ContactRcvAdapter(false, this)

        requireView().findViewById<RecyclerView>(R.id.rcv).adapter = contactRcvAdapter

        requireView().findViewById<AppCompatEditText>(R.id.FC_search_et)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each text change passes the whole current text to the adapter's filter,
                    // which does the matching.
                    contactRcvAdapter?.filter?.filter(s)
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        // Fills the new adapter at once if contacts are already present (preloaded, or the load
        // finished first); otherwise the background load fills it later.
        updateContacts(mContacts)
    }

    fun is_mContactNullOrEmpty(): Boolean {
        return mContacts.isNullOrEmpty()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement ContactsFragmentListener; otherwise attaching throws
            // with a message naming the context.
            mListener = context as ContactsFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException((context.toString() + " must implement ContactsFragmentListener"))
        }
    }

    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, clicks after detach are dropped by the safe call in
        // onContactClick.
        mListener = null
    }

    override fun onContactClick(contact: Contact) {
        mListener?.onSingleContactClick(contact)
    }

    override fun onContactFound() {
    }

    override fun onNoContactFound() {
    }

    fun updateContacts(contacts: ArrayList<Contact>?) {
        // Null or empty lists are ignored, so the previous list and the overlay stay as they were.
        // Before the view and adapter exist, the safe calls do nothing and only mContacts is
        // stored.
        if (!contacts.isNullOrEmpty()) {
            mContacts = contacts
            view?.findViewById<FrameLayout>(R.id.FC_progress)?.visibility = View.GONE
            contactRcvAdapter?.setContacts(contacts)
        }
    }

    fun showProgressBar() {
        // Does nothing to the overlay when the view is not created yet, though the toast still
        // shows.
        view?.findViewById<FrameLayout>(R.id.FC_progress)?.visibility = View.VISIBLE
        Toast.makeText(context, R.string.loading_contacts, Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun newInstance(): ContactsFragment {
            return ContactsFragment().also {
                // A null or empty preloaded list makes onCreate load the contacts from the
                // database.
                it.mContacts = ContactsUtils.getPreloadedContactList()
            }
        }
    }
}

/*
 * Shows a searchable list of contacts in which plain contact rows and alphabetic divider rows
 * share one list, told apart by each entry's view type (0 means contact). setContacts stores the
 * full list, and getFilter builds a narrowed list of matching contacts that the adapter then
 * displays. The filter matches on names and phone numbers, and its result is reported to a
 * listener as "found" or "none found". Tapping a contact row also goes to the listener, and a
 * constructor flag decides whether every row shows the add-chat icon.
 */
package com.DrareNex.mobile.adapters;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ContactsUtils;
import com.DrareNex.mobile.utils.PicassoCircleTransform;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactRcvAdapter extends RecyclerView.Adapter implements Filterable {

    private static final int TYPE_CONTACT = 0;
    private static final int TYPE_DIVIDER = 1;

    /**
     * List that is currently displayed; it differs from mContactList only after a filter result
     * has been published.
     */
    private ArrayList<Contact> mFilteredContactList;
    /**
     * Full, unfiltered list that every search starts from.
     */
    private ArrayList<Contact> mContactList;
    private ContactRcvAdapterListener mListener;
    /**
     * Fixed at construction and applied to every contact row when it is bound.
     */
    private boolean mIsAddChatVisible;

    public ContactRcvAdapter(boolean isAddChatVisible, ContactRcvAdapterListener listener) {

        mFilteredContactList = new ArrayList<>();
        mContactList = new ArrayList<>();
        mListener = listener;
        mIsAddChatVisible = isAddChatVisible;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setContacts(ArrayList<Contact> contacts) {
        // Both fields point to the same list object until a filter publishes a new result, so the
        // caller's list is the one displayed.
        mFilteredContactList = contacts;
        mContactList = contacts;
        notifyDataSetChanged();
    }

    public ArrayList<Contact> getContactsCopy() {
        // Copies the full list rather than the filtered one, so callers can change the copy
        // without touching what the adapter holds.
        return new ArrayList<>(mContactList);
    }

    @Override
    public int getItemViewType(int position) {
        // Any view type other than 0 is treated as a divider, so entries with unknown types get
        // the divider layout.
        return mFilteredContactList.get(position).getViewType() == 0 ? TYPE_CONTACT : TYPE_DIVIDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DIVIDER) {
            // Dividers and contacts inflate different layouts, and onBindViewHolder casts the
            // holder to match the entry's type.
            return new DividerVH(layoutInflater.inflate(R.layout.rcv_alphabetic_divider, parent, false));
        } else {
            return new ContactVH(layoutInflater.inflate(R.layout.contact_rcv_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (mFilteredContactList.get(position).getViewType()) {
            case TYPE_CONTACT:
                ((ContactVH) holder).OnBindViewHolder(mFilteredContactList.get(position));
                break;
            case TYPE_DIVIDER:
                ((DividerVH) holder).OnBindViewHolder(mFilteredContactList.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when a published filter result carried no list, which keeps the RecyclerView
        // from reading a null list.
        return mFilteredContactList == null ? 0 : mFilteredContactList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Filter runs this method on a worker thread, so it only builds a new list and
                // never changes the adapter's fields.
                String searchString = charSequence.toString();

                FilterResults filterResults = new FilterResults();

                if (searchString.isEmpty()) {
                    // An empty query restores the full list unchanged, including its divider rows.
                    filterResults.values = mContactList;
                } else {
                    ArrayList<Contact> mTempFilteredList = new ArrayList<>();
                    for (Contact contact : mContactList) {
                        // Divider entries are skipped here, so only real contacts are tested
                        // against the query.
                        if (contact.getViewType() != TYPE_CONTACT) continue;
                        // The name test ignores case, so "an" matches "Dana". Phone numbers are
                        // compared exactly as typed, so "123" matches "+1234".
                        if (contact.getPerson().getName().toLowerCase().contains(searchString.toLowerCase()) ||
                                containsPhoneNumber(searchString, contact)) {
                            mTempFilteredList.add(contact);
                        }
                    }
                    // Only a non-empty result is passed to ContactsUtils.addAlphabets, which
                    // returns the list to display. An empty result stays empty, and publishResults
                    // then reports onNoContactFound.
                    if (mTempFilteredList.size() > 0)
                        mTempFilteredList = ContactsUtils.addAlphabets(mTempFilteredList);
                    filterResults.values = mTempFilteredList;
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Publishing happens on the main thread, so the displayed list is swapped and
                // redrawn before the listener hears about the result.
                mFilteredContactList = (ArrayList<Contact>) filterResults.values;
                notifyDataSetChanged();
                // If the result holds no list, the listener is not told anything.
                if (mFilteredContactList != null) {
                    if (mFilteredContactList.size() > 0) {
                        mListener.onContactFound();
                    } else {
                        mListener.onNoContactFound();
                    }
                }
            }
        };
    }

    /**
     * Check if original real phone number string contains filtered string
     */
    private boolean containsPhoneNumber(String filteredNumber, Contact contact) {
        // Returns on the first phone number that contains the query, and returns false for a
        // contact with no numbers.
        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
            if (phoneNumber.getPhoneNum().contains(filteredNumber)){
                return true;
            }
        }
        return false;
    }

    class DividerVH extends RecyclerView.ViewHolder {

        TextView letter;

        public DividerVH(@NonNull View itemView) {
            super(itemView);
            letter = itemView.findViewById(R.id.letter);
        }

        public void OnBindViewHolder(Contact contact) {
            // Divider entries carry their label in the person's name field, so the divider row
            // shows that text.
            letter.setText(contact.getPerson().getName());
        }
    }

    class ContactVH extends RecyclerView.ViewHolder {

        LinearLayoutCompat main;
        TextView name;
        AppCompatImageView image;
        AppCompatImageView addChatImv;

        public ContactVH(@NonNull View itemView) {
            super(itemView);
            main = itemView.findViewById(R.id.CRI_main_lly);
            name = itemView.findViewById(R.id.CRI_name);
            image = itemView.findViewById(R.id.CRI_contact_image);
            addChatImv = itemView.findViewById(R.id.CRI_add_chat_imv);
        }

        void OnBindViewHolder(Contact contact) {
            // Contacts that have an image URI show it cropped to a circle. Otherwise a bundled
            // drawable is shown without the circle transform.
            if (contact.getPerson().getImageUri() != null) {
                Picasso.get().load(Uri.parse(contact.getPerson().getImageUri())).fit().centerCrop().transform(new PicassoCircleTransform()).into(image);
            } else {
                Picasso.get().load(R.drawable.group_9).fit().centerCrop().into(image);
            }
            name.setText(contact.getPerson().getName());

            //set onClick
            main.setOnClickListener(view -> {
                mListener.onContactClick(contact);
            });
            addChatImv.setVisibility(mIsAddChatVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Implemented by the screen that hosts the list; the adapter calls it with filter results and
     * contact taps.
     */
    public interface ContactRcvAdapterListener {
        void onContactFound();

        void onNoContactFound();

        void onContactClick(Contact contact);

    }
}

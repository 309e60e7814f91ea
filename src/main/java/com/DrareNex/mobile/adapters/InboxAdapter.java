package com.DrareNex.mobile.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.models.PhoneNumberItem;
import com.DrareNex.mobile.utils.PicassoCircleTransform;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageViewModel;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One row per conversation, with an unread badge. The contact name and photo are looked up off the
 * main thread and cached by phone.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    private Context mContext;
    private String mDid;
    private final ArrayList<PhoneNumberItem> mConversations;
    private SMSMessageViewModel mSmsMessageViewModel;
    private InboxAdapterListener mListener;
    /**
     * Keys are the phone exactly as PhoneNumberItem stores it, with "+" added only for parsing.
     */
    private Map<String, String> namesCache = new HashMap<>();
    private Map<String, String> picturesCache = new HashMap<>();
    /**
     * This Handler binds to the looper of the thread that creates the adapter. Background lookups
     * post through it, so views and caches change on that thread.
     */
    private Handler handler = new Handler();

    private static final String TAG = "InboxAdapter";

    public InboxAdapter(Context context, String did, ArrayList<PhoneNumberItem> conversationPreviews, SMSMessageViewModel smsMessageViewModel, InboxAdapterListener listener) {
        mContext = context;
        mDid = did;
        mConversations = conversationPreviews;
        mSmsMessageViewModel = smsMessageViewModel;
        mListener = listener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayoutCompat mMainLly;
        private AppCompatImageView mPictureImv;
        private AppCompatTextView mNameTxv;
        private AppCompatTextView mNumberTxv;
        private AppCompatTextView mMessageTxv;
        private AppCompatTextView mBadgeTxv;

        ViewHolder(View view) {
            super(view);
            mMainLly = view.findViewById(R.id.II_main_lly);
            mPictureImv = view.findViewById(R.id.II_picture_imv);
            mNameTxv = view.findViewById(R.id.II_name_txv);
            mNumberTxv = view.findViewById(R.id.II_number_txv);
            mMessageTxv = view.findViewById(R.id.II_message_txv);
            mBadgeTxv = view.findViewById(R.id.II_badge_txv);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        setClickListener(holder, position);

        int unreadMessagesCount = mSmsMessageViewModel.getUnreadMessageCountOf(mDid, mConversations.get(position).getPhone());

        if (unreadMessagesCount > 0) {
            holder.mBadgeTxv.setText(String.valueOf(unreadMessagesCount));
            holder.mBadgeTxv.setVisibility(View.VISIBLE);
        } else {
            // The badge keeps "0" while hidden because the click listener parses its text with
            // Integer.valueOf, which throws on empty text.
            holder.mBadgeTxv.setText(String.valueOf(0));
            holder.mBadgeTxv.setVisibility(View.GONE);
        }

        // The raw phone shows first. setCache may replace it with a contact name later.
        holder.mNameTxv.setText(mConversations.get(position).getPhone());
        holder.mNumberTxv.setVisibility(View.GONE);
        holder.mMessageTxv.setText(mConversations.get(position).getMessage());
        // Resets the picture so a recycled row does not keep the previous contact's photo while
        // lookups run.
        Picasso.get().load(R.drawable.group_9).fit().centerCrop().into(holder.mPictureImv);

        setCache(holder, position);
    }

    private void setClickListener(ViewHolder holder, int position) {
        holder.mMainLly.setOnClickListener(view -> {
            String phone = mConversations.get(position).getPhone();
            // Position is captured at bind time. The unread count is read from the badge as it is
            // at click time.
            mListener.onItemClick(position, Integer.valueOf(holder.mBadgeTxv.getText().toString()),
                    namesCache.containsKey(phone) ? namesCache.get(phone) : null);
        });
    }

    private void setCache(ViewHolder holder, int position) {
        String phone = mConversations.get(position).getPhone();
        // The tag records which phone the row shows now. Async callbacks compare against it and
        // drop results for a row recycled to another conversation.
        holder.mNameTxv.setTag(phone);

        if (namesCache.containsKey(phone)) {
            String name = namesCache.get(phone);
            if (holder.mNameTxv.getTag().equals(phone)) {
                holder.mNameTxv.setText(name);
                parseNumberTask("+" + phone, holder.mNumberTxv, false);
                holder.mNumberTxv.setVisibility(View.VISIBLE);

                // A name cached by the name-only lookup has no picture entry, so the placeholder
                // set in onBindViewHolder stays.
                if (picturesCache.containsKey(phone)) {
                    String pictureUri = picturesCache.get(phone);
                    // The cached value is parsed as a contact id. Null and "-1" fall back to the
                    // placeholder.
                    if (pictureUri != null && !pictureUri.equals("-1")) {
                        Picasso.get().load(getContactPhotoUri(Long.parseLong(pictureUri)))
                                .fit()
                                .centerCrop()
                                .transform(new PicassoCircleTransform())
                                .into(holder.mPictureImv);
                    } else {
                        Picasso.get().load(R.drawable.group_9).fit().centerCrop().into(holder.mPictureImv);
                    }
                }
            }
        } else {
            new Thread(() -> {
                // Each bind of an uncached phone starts a new thread. Scrolling back before a
                // result arrives starts another lookup for the same phone.
                String[] nameAndPictureUri = PhoneUtils.getNameAndPhotoByPhone(mContext, phone);
                // A name that is null, empty or the text "null" counts as missing and falls
                // through to the name-only lookup.
                if (nameAndPictureUri != null && nameAndPictureUri[0] != null && !nameAndPictureUri[0].isEmpty() &&
                        !nameAndPictureUri[0].equalsIgnoreCase("null")) {
                    handler.post(() -> {
                        try {
                            // Results for a row recycled meanwhile are neither shown nor cached,
                            // so the next bind looks the phone up again.
                            if (holder.mNameTxv != null && holder.mNameTxv.getTag().equals(phone)) {
                                namesCache.put(phone, nameAndPictureUri[0]);
                                picturesCache.put(phone, nameAndPictureUri[1]);
                                holder.mNameTxv.setText(nameAndPictureUri[0]);
                                parseNumberTask("+" + phone, holder.mNumberTxv, false);
                                holder.mNumberTxv.setVisibility(View.VISIBLE);

                                if (nameAndPictureUri[1] != null && !nameAndPictureUri[1].equals("-1")) {
                                    Picasso.get().load(getContactPhotoUri(Long.parseLong(nameAndPictureUri[1])))
                                            .fit()
                                            .centerCrop()
                                            .transform(new PicassoCircleTransform())
                                            .into(holder.mPictureImv);
                                } else {
                                    Picasso.get().load(R.drawable.group_9).fit().centerCrop().into(holder.mPictureImv);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.e(ex, TAG);
                            Logger.e(ex, TAG + ".setCache()");
                        }
                    });
                } else {
                    // The fallback caches a name but no picture.
                    String name = PhoneUtils.getNameByPhone(mContext, phone);
                    if (name != null && !name.isEmpty()) {
                        handler.post(() -> {
                            if (holder.mNameTxv != null && holder.mNameTxv.getTag().equals(phone)) {
                                namesCache.put(phone, name);
                                holder.mNameTxv.setText(name);
                                parseNumberTask("+" + phone, holder.mNumberTxv, false);
                                holder.mNumberTxv.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // With no name, the formatted number replaces the raw phone in the name
                        // field. isName makes the callback check the tag first.
                        parseNumberTask("+" + phone, holder.mNameTxv, true);
                    }
                }
            }).start();
        }
    }

    private void parseNumberTask(String phone, TextView view, boolean isName) {
        new Thread(() -> {
            try {
                // The leading "+" lets the parser read the country code from the number itself.
                Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(phone, IsoUtils.iso3ToIso2(""));
                PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                String temp = number.getNationalNumber() + "";
                // For example, "+442071234567" gives country code 44 and national number
                // 2071234567, shown as "(+44) 2071234567". Leading zeros of the national number
                // are lost because it is a long.
                String newPhone = "(+" + number.getCountryCode() + ") " + temp;
                handler.post(() -> {
                    if (isName) {
                        // The tag holds the phone without "+", so it is stripped before comparing.
                        if (view.getTag().equals(phone.replace("+", "")))
                            view.setText(newPhone);
                    } else {
                        // The number field is written without a tag check.
                        view.setText(newPhone);
                    }
                });
            } catch (Exception ex) {
                // On a parse failure the view keeps its current text.
                Logger.e(ex, TAG + ".parseNumberTask()");
            }
        }).start();
    }

    /**
     * For contact id 42 this gives the contacts content URI followed by "/42/photo".
     */
    public Uri getContactPhotoUri(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return photoUri;
    }

    @Override
    public int getItemCount() {
        return mConversations != null ? mConversations.size() : 0;
    }

    public interface InboxAdapterListener {
        void onItemClick(int itemPosition, Integer unreadCounter, String contactName);
    }
}

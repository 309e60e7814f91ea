/*
 * Shows an SMS conversation in a RecyclerView, one row per message, with messages from the own
 * number (mDid) in one layout and all others in a second. Each bind checks the previous message to
 * decide whether a day header is needed, formats the time, and sets the sender's picture. Pictures
 * are looked up once per side on a worker thread and cached in a two-slot array that is filled on
 * the handler's thread, so later rows reuse the result. Only the first row can carry an
 * add-contact button, shown when the other party is not yet a contact; its click reaches the
 * listener through onClick.
 */
package com.DrareNex.mobile.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.PicassoCircleTransform;
import com.DrareNex.mobile.utils.TimeUtils;
import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SMSAdapter extends RecyclerView.Adapter<SMSAdapter.ViewHolder> implements View.OnClickListener {

    public static final String TAG = SMSAdapter.class.getSimpleName();

    /**
     * The adapter keeps this reference as given. Positions in it are adapter positions, and
     * because the day-header check compares each message with the one before it, the list order
     * decides where headers appear.
     */
    private final ArrayList<SMSMessage> mSMSMessages;
    private boolean mIsContact;
    private Context mContext;
    private String mDid;
    private static final int USER = 0;
    private static final int CONTACT = 1;
    /**
     * Photo cache indexed 0 for messages from mDid and 1 for the other party. A slot stays null
     * until a lookup succeeds, then holds either "-1" for no photo or a contact id string that is
     * parsed as a long.
     */
    private String[] mPictures = new String[2];
    private SMSAdapterListener mListener;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the adapter; setPicture uses it to bring lookup results back from its worker thread.
     */
    private Handler handler = new Handler();

    public SMSAdapter(Context activity, String did, ArrayList<SMSMessage> SMSMessages, boolean isContact, SMSAdapterListener listener) {
        mContext = activity;
        mDid = did;
        mSMSMessages = SMSMessages;
        mIsContact = isContact;
        mListener = listener;
    }

    @Override
    public SMSAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case USER:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_mine, parent, false));

            case CONTACT:
            default:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_contact, parent, false));
        }

    }

    @Override
    public int getItemViewType(int position) {

        // equals is called on getFrom(), so a message with a null sender throws here.
        if (mSMSMessages.get(position).getFrom().equals(mDid)) {
            return USER;
        } else {
            return CONTACT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SMSAdapter.ViewHolder holder, int position) {

        SMSMessage message = mSMSMessages.get(position);

        // set date header
        if (dateIsNeeded(position)) {
            holder.mDateTxv.setText(getStringDate(position));
            holder.mDateTxv.setVisibility(View.VISIBLE);
        } else {
            holder.mDateTxv.setVisibility(View.GONE);
        }

        // set information
        holder.mTimeTxv.setText(getStringTime(position));
        holder.mMessageTxv.setText(message.getMessage());
        //set image
        Picasso.get().load(R.drawable.group_9).fit().centerCrop().into(holder.mPictureImv);
        setPicture(holder, message);

        // Only position 0 shows the add-contact block, and only when the partner is not a saved
        // contact; every other row hides it, which also resets recycled rows.
        if (position == 0 && !mIsContact) {
            holder.mAddContactLly.setVisibility(View.VISIBLE);
            holder.mAddContactBtn.setOnClickListener(this);
        } else {
            holder.mAddContactLly.setVisibility(View.GONE);
        }
    }

    private String getStringTime(int position) {

        // TimeUtils parses the receive-time string with the SMS input format; HOUR_OF_DAY gives a
        // 24-hour value.
        Calendar calendarDate = TimeUtils.getCalendarDate(mSMSMessages.get(position).getReceiveTime(), TimeUtils.getSMSTimeFormatIn());

        int hour = calendarDate.get(Calendar.HOUR_OF_DAY);
        int minute = calendarDate.get(Calendar.MINUTE);

        // For 14 hours and 7 minutes this yields "14:07"; hours are not padded, so 9 hours 5
        // minutes gives "9:05".
        return String.format(Locale.getDefault(), "%d:%02d", hour, minute);
    }

    private boolean dateIsNeeded(int position) {

        // The first row always gets a header. Later rows get one when the first ten characters of
        // their receive time differ from the previous message's, so that prefix serves as the day
        // key; a receive time shorter than ten characters throws StringIndexOutOfBoundsException.
        if (position == 0) {
            return true;
        } else {
            String thisDay = mSMSMessages.get(position).getReceiveTime().substring(0, 10);
            String previousDay = mSMSMessages.get(position - 1).getReceiveTime().substring(0, 10);
            return !thisDay.equals(previousDay);
        }
    }

    private String getStringDate(int position) {

        Calendar calendarDate = TimeUtils.getCalendarDate(mSMSMessages.get(position).getReceiveTime(), TimeUtils.getSMSTimeFormatIn());
        Calendar calendarNow = Calendar.getInstance();

        // Checks run in order: today, then yesterday, then any earlier calendar year gives month
        // name, day and year, such as "<month> 5, <year>". Everything else, including a date in a
        // later year than now, gets month name and day only.
        if (TimeUtils.isToday(calendarDate)) {
            return mContext.getResources().getString(R.string.Today);
        } else if (TimeUtils.isYesterday(calendarDate)) {
            return mContext.getResources().getString(R.string.Yesterday);
        } else if (calendarNow.get(Calendar.YEAR) > calendarDate.get(Calendar.YEAR)) {

            int year = calendarDate.get(Calendar.YEAR);
            String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendarDate.getTime());
            int day = calendarDate.get(Calendar.DAY_OF_MONTH);

            return String.format(Locale.getDefault(), "%s %d, %d", month, day, year);
        } else {

            String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendarDate.getTime());
            int day = calendarDate.get(Calendar.DAY_OF_MONTH);

            return String.format(Locale.getDefault(), "%s %d", month, day);
        }
    }

    private void setPicture(ViewHolder holder, SMSMessage smsMessage) {

        String number = smsMessage.getFrom();
        // Slot 0 for the own number and 1 for anyone else, the same split getItemViewType uses.
        int cont = (number.equals(mDid)) ? 0 : 1;

        if (mPictures[cont] != null) {
            // A cached "-1" means the lookup found no photo, so the placeholder is loaded instead.
            if (!mPictures[cont].equals("-1")) {
                Picasso.get().load(getContactPhotoUri(Long.parseLong(mPictures[cont]))).fit().centerCrop().transform(new PicassoCircleTransform()).into(holder.mPictureImv);
            } else {
                Picasso.get().load(R.drawable.group_9).fit().centerCrop().into(holder.mPictureImv);
            }

        } else {
            // With no cached value, the contact lookup runs off the main thread and the result is
            // applied through handler. Until a value is cached, each bind for that side starts its
            // own lookup.
            new Thread(() -> {

                final String photoId = PhoneUtils.getPhotoContactIdByPhone(mContext, number);

                // Null, empty or the text "null" are not cached, so the next bind for that side
                // tries the lookup again.
                if (photoId != null && !photoId.isEmpty() && !photoId.equalsIgnoreCase("null")) {
                    handler.post(() -> {
                        try {
                            // The cache is written only inside this posted block, on the handler's
                            // thread.
                            mPictures[cont] = photoId;

                            if (!photoId.equals("-1")) {
                                Picasso.get().load(getContactPhotoUri(Long.parseLong(photoId))).fit().centerCrop()
                                        .transform(new PicassoCircleTransform()).into(holder.mPictureImv);
                            } else {
                                Picasso.get().load(R.drawable.group_9).fit().centerCrop().into(holder.mPictureImv);
                            }
                        } catch (Exception ex) {
                            // A non-numeric id makes Long.parseLong throw; that and any load error
                            // are logged, and the row keeps its placeholder.
                            Logger.e(ex, TAG + ".setPicture(): failed loading picture");
                        }
                    });
                }
            }).start();
        }
    }

    public Uri getContactPhotoUri(long contactChatId) {
        // Appends the id to the contacts content URI, then adds the photo sub-directory, giving
        // the URI Picasso loads the contact photo from.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactChatId);
        return Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no bind call reaches the list.
        return (mSMSMessages != null) ? mSMSMessages.size() : 0;
    }

    @Override
    public void onClick(View view) {

        // Only the add-contact button has this adapter as its click listener, and the id check
        // ignores any other view.
        if (view.getId() == R.id.IMM_add_contact_btn) {
            mListener.onAddContactClick();
        }
    }

    public interface SMSAdapterListener {
        void onAddContactClick();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView mPictureImv;
        private AppCompatTextView mMessageTxv, mTimeTxv, mDateTxv;
        private LinearLayoutCompat mAddContactLly;
        private AppCompatButton mAddContactBtn;

        ViewHolder(View itemView) {
            super(itemView);
            mPictureImv = itemView.findViewById(R.id.IMM_picture_imv);
            mMessageTxv = itemView.findViewById(R.id.IMM_message_txv);
            mTimeTxv = itemView.findViewById(R.id.IMM_time_txv);
            mDateTxv = itemView.findViewById(R.id.IMM_date_txv);
            mAddContactLly = itemView.findViewById(R.id.IMM_add_contact_lly);
            mAddContactBtn = itemView.findViewById(R.id.IMM_add_contact_btn);
        }
    }
}

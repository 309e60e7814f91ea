/*
 * Binds rows of a call-history Cursor to RecyclerView items. Each row shows a direction icon, the
 * duration, formatted numbers and a time, plus an optional day divider, a row of action buttons
 * that expands and collapses, and an inline audio player for recorded or voice-mailed calls.
 * onBindViewHolder moves the shared cursor to the row, and the holder then reads more columns from
 * that same cursor, so the cursor must stay on that row for the whole bind. Button actions go out
 * through HistoryItemListener. The adapter tracks one expanded row in lastItemSelected, and
 * playback runs through a per-row MediaPlayer driven by a PAUSED/PLAYING state and a Handler loop.
 */
package com.DrareNex.mobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.fragments.ManageVoiceMailFragment;
import com.DrareNex.mobile.utils.RecordingUtils;
import com.DrareNex.mobile.utils.TimeUtils;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.ProductItem;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryVH> {
    private static final String TAG = "HistoryAdapter";

    private Context mContext;
    private Cursor mCursor;
    /**
     * Static, so this value is shared by every instance of this adapter, and the latest
     * constructor or swapCursor call sets it. When true, rows are grouped by day under date
     * dividers and show only the hour and minute. When false, each row shows its own date.
     */
    private static Boolean enableDividers;
    private HistoryItemListener itemListener;
    /**
     * The one expanded row. It is marked non-recyclable while it is tracked here, so its expanded
     * state and any running player stay with its view.
     */
    public HistoryVH lastItemSelected;

    /**
     * Searched in getPackageForNumber on every bind to decide the chat button, so it must be
     * non-null by the time rows bind.
     */
    private ArrayList<PackagesItem> mPackages;

    /**
     * Callbacks for the row's action buttons. The host decides how to dial, show options, open SMS
     * or report a missing SIM.
     */
    public interface HistoryItemListener {
        void onClickDial(String number);

        void onClickMoreOptions(String contactPhone, String contactName);

        void showMissingSimDialog();

        void onSMSFromCallHistory(PackagesItem pack, String contactPhone);

    }

    /**
     * The adapter takes ownership of the cursor. swapCursor closes it later when a new one
     * replaces it.
     */
    public HistoryAdapter(Context context, Cursor cursor, boolean b, HistoryItemListener listener, ArrayList<PackagesItem> packages) {
        mContext = context;
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        enableDividers = b;
        itemListener = listener;
        mPackages = packages;
    }


    @Override
    public HistoryVH onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_log_item, parent, false);
        return new HistoryVH(view);
    }

    @Override
    public void onBindViewHolder(HistoryVH holder, int position) {
        // If the cursor cannot reach this position, the holder keeps whatever it showed before.
        if (!mCursor.moveToPosition(position)) {
            return;
        }

        String contactPhoneNumber = mCursor.getString(mCursor.getColumnIndex("contactPhone"));
        String contactName = mCursor.getString(mCursor.getColumnIndex("name"));

        // The holder reads its remaining columns from mCursor at the current position. It must run
        // after moveToPosition and before isDividerNeeded, which moves the cursor for a moment.
        holder.onBindViewHolder(contactPhoneNumber, contactName);

        // The first row always gets a divider. Every other row gets one only when its day prefix
        // differs from the previous row's.
        if (enableDividers && isDividerNeeded(holder)) {
            holder.divider.setVisibility(View.VISIBLE);
            setDividerDate(holder);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Uses holder.mStartDate, which the holder's bind has just set. Today and yesterday get string
     * labels. Older dates use the pattern "%s %d. %d": locale month name, day of month, then year.
     */
    private void setDividerDate(HistoryVH holder) {

        if (TimeUtils.isToday(holder.mStartDate)) {
            holder.divider_date_tv.setText(R.string.Today);
        } else if (TimeUtils.isYesterday(holder.mStartDate)) {
            holder.divider_date_tv.setText(R.string.Yesterday);
        } else {
            int year = holder.mStartDate.get(Calendar.YEAR);
            SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.getDefault());
            String month = format.format(holder.mStartDate.getTime());
            int day = holder.mStartDate.get(Calendar.DAY_OF_MONTH);

            String dateStr = String.format(Locale.getDefault(), "%s %d. %d", month, day, year);
            holder.divider_date_tv.setText(dateStr);
        }
    }

    /**
     * Compares the first 10 characters of the startCall column for this row and the previous one,
     * so startCall must be at least 10 characters long. The cursor steps back and then forward, so
     * it ends on the same row it started on, which later reads in the bind rely on.
     */
    private boolean isDividerNeeded(HistoryVH holder) {
        if (mCursor.isFirst()) {
            return true;
        }

        String currentDate = mCursor.getString(mCursor.getColumnIndex("startCall")).substring(0, 10);

        mCursor.moveToPrevious();
        String previousDate = mCursor.getString(mCursor.getColumnIndex("startCall")).substring(0, 10);
        mCursor.moveToNext();

        return !currentDate.equals(previousDate);
    }

    /**
     * With no cursor the list is empty.
     */
    @Override
    public int getItemCount() {
        if (mCursor != null) {
            return mCursor.getCount();
        }
        return 0;
    }


    /**
     * Closes the old cursor before replacing it. The dividers flag is updated and a full refresh
     * is requested only when the new cursor is non-null.
     */
    public void swapCursor(Cursor cursor, Boolean b) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        if (cursor != null) {
            enableDividers = b;
            notifyDataSetChanged();
        }
    }


    /**
     * Non-static inner class, so it reads the adapter's cursor, context, listener, packages and
     * lastItemSelected directly. It holds the row's views, the call data taken on each bind, and
     * its own playback state.
     */
    public class HistoryVH extends RecyclerView.ViewHolder implements View.OnClickListener {


        LinearLayout divider;
        AppCompatTextView divider_date_tv;
        AppCompatImageView record;
        AppCompatImageView incomingOutgoing;
        AppCompatImageView call_callback_ico;
        AppCompatTextView name_tv;
        AppCompatTextView inOut_Duration_tv;
        AppCompatTextView mobile_tv;
        AppCompatTextView inLine_tv;
        AppCompatTextView time_tv;
        AppCompatImageButton chat_btn;
        AppCompatImageButton callback_btn;
        AppCompatImageButton regular_call_btn;
        AppCompatImageButton more_options_btn;
        AppCompatTextView playerElapsedTime_tv;
        AppCompatSeekBar mSeekBar;
        AppCompatImageButton mPlayImb;
        RelativeLayout player_layout;
        ProgressBar player_progressbar;

        // History log item data
        Boolean isSelected, isIncoming;
        /**
         * Set on each bind to voiceMailURL for voice-mailed calls and to recordingURL for all
         * other calls. It is the data source for MediaPlayer.
         */
        String recordUri;
        Boolean isRecorded;
        Boolean isVoiceMailed;
        Boolean wasCallAnswered;
        /**
         * Both dates start as the current time. They are replaced only when both UTC strings are
         * present, otherwise a recycled holder keeps its earlier values.
         */
        Calendar mStartDate = Calendar.getInstance();
        Calendar mEndDate = Calendar.getInstance();
        String contactPhone;
        String contactName;

        /**
         * Created for each playback session and released and set to null in stopPlaying. A null
         * value means there is no active session.
         */
        public MediaPlayer player;
        /**
         * Holds PAUSED or PLAYING, and playButtonPressed switches on it. setUIToReadyToPlay sets
         * it to PAUSED, and bind calls that only for recorded rows.
         */
        private ManageVoiceMailFragment.PlayerState mSate;
        /**
         * True means the next play press must build and prepare a new player. False means it
         * resumes the existing one.
         */
        public boolean mFirstTimePlaying = true;
        /**
         * Created without a Looper argument, so it posts to the thread that built the holder, here
         * the one running onCreateViewHolder.
         */
        Handler HANDLER = new Handler();
        /**
         * The package matched on the last bind. The chat callback receives it.
         */
        PackagesItem pack;


        public Boolean getSelected() {
            return isSelected;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }

        /**
         * A click anywhere on the row toggles its expansion through onClick.
         */
        public HistoryVH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            divider = itemView.findViewById(R.id.HLI_divider_container);
            divider_date_tv = itemView.findViewById(R.id.HLI_divider_tv);
            record = itemView.findViewById(R.id.HLI_record_sign);
            incomingOutgoing = itemView.findViewById(R.id.HLI_incoming_outgoing_ico);
            call_callback_ico = itemView.findViewById(R.id.HLI_call_callback_ico);
            name_tv = itemView.findViewById(R.id.HLI_name);
            inOut_Duration_tv = itemView.findViewById(R.id.HLI_duration_tv);
            mobile_tv = itemView.findViewById(R.id.HLI_contact_num_tv);
            inLine_tv = itemView.findViewById(R.id.HLI_divert_num_tv);
            time_tv = itemView.findViewById(R.id.HLI_time);
            chat_btn = itemView.findViewById(R.id.HLI_chat);
            callback_btn = itemView.findViewById(R.id.HLI_call_back);
            regular_call_btn = itemView.findViewById(R.id.HLI_regular_call);
            more_options_btn = itemView.findViewById(R.id.HLI_more_options);
            playerElapsedTime_tv = itemView.findViewById(R.id.HLI_player_time_tv);
            mSeekBar = itemView.findViewById(R.id.HLI_seek_bar);
            mPlayImb = itemView.findViewById(R.id.HLI_play_imb);
            player_layout = itemView.findViewById(R.id.HLI_player_rly);
            player_progressbar = itemView.findViewById(R.id.HLI_player_progressbar);

            isSelected = false;
        }


        /**
         * Returns a new listener on each call and dispatches on the view id. Call back needs a
         * non-empty auth number and saves PREFS_CALL_BACK as true before dialing. Regular call
         * saves false. The saved flag therefore records which button started the dial.
         */
        private View.OnClickListener getCollapsingButtonsClickListeners() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.HLI_chat:
                            itemListener.onSMSFromCallHistory(pack, contactPhone);
                            break;
                        case R.id.HLI_call_back:
                            if (!AuthNumberManager.isAuthNumberEmpty()) {
                                PreferencesManager.getInstance().save("PREFS_CALL_BACK", true);
                                if (itemListener != null) {
                                    itemListener.onClickDial(contactPhone);
                                }
                            } else {
                                if (itemListener != null) {
                                    itemListener.showMissingSimDialog();
                                }
                            }
                            break;
                        case R.id.HLI_regular_call:
                            PreferencesManager.getInstance().save("PREFS_CALL_BACK", false);
                            if (itemListener != null) {
                                itemListener.onClickDial(contactPhone);
                            }
                            break;
                        case R.id.HLI_more_options:
                            itemListener.onClickMoreOptions(contactPhone, contactName);
                            break;
                        case R.id.HLI_play_imb:
                            playButtonPressed();
                            break;
                    }
                }
            };
        }


        /**
         * Values longer than 19 characters are cut at the first '.', dropping fractional seconds.
         * For example, a value ending in "12:30:45.678" loses ".678". The result is then parsed
         * with TimeUtils' call-history format.
         */
        private void initLocalTimeDate() {
            String startCallUtc = mCursor.getString(mCursor.getColumnIndex("startCallUTC"));
            String endCallUtc = mCursor.getString(mCursor.getColumnIndex("endCallUTC"));

            if (startCallUtc != null && endCallUtc != null) {
                if (endCallUtc.length() > 19) {
                    endCallUtc = endCallUtc.split("\\.")[0];
                }
                if (startCallUtc.length() > 19) {
                    startCallUtc = startCallUtc.split("\\.")[0];
                }
                mStartDate = TimeUtils.getCalendarDate(startCallUtc, TimeUtils.getCallHistoryFormat());
                mEndDate = TimeUtils.getCalendarDate(endCallUtc, TimeUtils.getCallHistoryFormat());
            }


        }


        /**
         * Runs only when the cursor sits on a row. A call counts as answered when its status is
         * "ANSWER" or empty. isRecorded is true when the chosen URL is non-empty, so that column
         * must hold a non-null string.
         */
        private void initBooleanFlags() {
            if (mCursor.getPosition() > -1) {
                isVoiceMailed = mCursor.getInt(mCursor.getColumnIndex("voiceMail")) > 0;
                isIncoming = mCursor.getInt(mCursor.getColumnIndex("incoming")) > 0;
                wasCallAnswered = mCursor.getString(mCursor.getColumnIndex("status"))
                        .equals("ANSWER") || mCursor.getString(mCursor.getColumnIndex("status")).equals("");
                recordUri = mCursor.getString(mCursor.getColumnIndex("recordingURL"));

                if (isVoiceMailed) {
                    recordUri = mCursor.getString(mCursor.getColumnIndex("voiceMailURL"));
                }
                isRecorded = !recordUri.isEmpty();
            }
        }


        /**
         * Flags and dates are set first because every setter after them reads isIncoming,
         * isRecorded or the dates.
         */
        private void onBindViewHolder(String contactPhoneNumber, String contactName) {
            this.contactPhone = contactPhoneNumber;
            this.contactName = contactName;

            initBooleanFlags();
            initLocalTimeDate();

            setIncomingOutgoingIcon();
            setInOut_Duration_tv();
            setMobile_Inline_tv();
            // With dividers on, the divider already shows the date, so the row shows only the
            // time.
            if (enableDividers) {
                setTimeWithoutDay();
            } else {
                setTime();
            }
            setCollapsingButtonsListeners();

            setContactName(contactPhoneNumber, contactName);
            setSMSButtonVisibility();
            // Only recorded rows get the play listener and seek bar. setIncomingOutgoingIcon hides
            // the player for all other rows.
            if (isRecorded) {
                mPlayImb.setOnClickListener(getCollapsingButtonsClickListeners());
                setSeekBarListener();
                setUIToReadyToPlay(mContext.getString(R.string.empty_record_time));
            }
        }

        private void setContactName(String contactPhoneNumber, String contactName) {
            // When the name, minus its first character, equals the number, for example name
            // "+123456" and number "123456", the name is just the number. In that case it is shown
            // in phone-number format.
            if (contactPhoneNumber != null && contactPhoneNumber.contentEquals(contactName.substring(1))) {
                contactName = PhoneUtils.getFormattedNumber(contactName);
                name_tv.setText(contactName);
            } else {
                name_tv.setText(contactName);
            }
        }

        /**
         * Incoming calls look up the package by the dID column and outgoing calls by sentCli. Chat
         * shows only when a package is found, it supports SMS, and its incoming SMS feature exists
         * and is enabled. Every other branch sets GONE explicitly because holders are reused.
         */
        private void setSMSButtonVisibility() {

            String dID, sentCLi;
            if (isIncoming) {
                dID = mCursor.getString(mCursor.getColumnIndex("dID"));
                pack = getPackageForNumber(dID);
            } else {
                sentCLi = mCursor.getString(mCursor.getColumnIndex("sentCli"));
                pack = getPackageForNumber(sentCLi);
            }

            if (pack != null) {
                if (pack.getIsSmsSupported()) {
                    if (pack.getIncomingSMSFeature() != null) {
                        if (pack.getIncomingSMSFeature().getIsEnabled()) {
                            chat_btn.setVisibility(View.VISIBLE);
                        } else {
                            chat_btn.setVisibility(View.GONE);
                        }
                    } else {
                        chat_btn.setVisibility(View.GONE);
                    }
                } else {
                    chat_btn.setVisibility(View.GONE);
                }
            } else {
                chat_btn.setVisibility(View.GONE);
            }
        }

        /**
         * Checks only the first product of each package and needs an exact DID match. The first
         * matching package wins. Returns null when none matches. Every package must have at least
         * one product.
         */
        private PackagesItem getPackageForNumber(String number) {
            for (PackagesItem pack : mPackages) {
                ProductItem prod = pack.getProduct().get(0);
                if (prod.getDID() != null && prod.getDID().contentEquals(number)) {
                    return pack;
                }
            }
            return null;
        }

        /**
         * Each button gets its own listener instance, but all of them run the same id switch.
         */
        private void setCollapsingButtonsListeners() {
            regular_call_btn.setOnClickListener(getCollapsingButtonsClickListeners());
            callback_btn.setOnClickListener(getCollapsingButtonsClickListeners());
            more_options_btn.setOnClickListener(getCollapsingButtonsClickListeners());
            chat_btn.setOnClickListener(getCollapsingButtonsClickListeners());

        }


        /**
         * Hour without padding, minute padded to two digits. For example, hour 9 and minute 5 give
         * "9:05".
         */
        private void setTimeWithoutDay() {
            int hour = mStartDate.get(Calendar.HOUR_OF_DAY);
            int min = mStartDate.get(Calendar.MINUTE);

            String fullTime = String.format(Locale.getDefault(),
                    "%d:%02d", hour, min);
            time_tv.setText(fullTime);
        }


        /**
         * The day part is "Today", "Yesterday", "Month day year," for an earlier year, or "Month
         * day," otherwise. The time is padded as "%02d:%02d". For example, 9:05 on the 5th of
         * March this year, in an English locale, shows "March 5, 09:05".
         */
        private void setTime() {
            String day;
            Calendar currentTime = Calendar.getInstance(Locale.getDefault());

            if (TimeUtils.isToday(mStartDate)) {
                day = mContext.getResources().getString(R.string.Today);
            } else if (TimeUtils.isYesterday(mStartDate)) {
                day = mContext.getResources().getString(R.string.Yesterday);
            } else if (currentTime.get(Calendar.YEAR) > mStartDate.get(Calendar.YEAR)) {
                int year = mStartDate.get(Calendar.YEAR);

                SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.getDefault());
                String month = format.format(mStartDate.getTime());

                int dayOfMonth = mStartDate.get(Calendar.DAY_OF_MONTH);
                day = String.format(Locale.getDefault(), "%s %d %d,", month, dayOfMonth, year);

            } else {
                SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.getDefault());
                String month = format.format(mStartDate.getTime());

                int dayOfMonth = mStartDate.get(Calendar.DAY_OF_MONTH);
                day = String.format(Locale.getDefault(), "%s %d,", month, dayOfMonth);
            }

            int hour = mStartDate.get(Calendar.HOUR_OF_DAY);
            int min = mStartDate.get(Calendar.MINUTE);
            String time = String.format(Locale.getDefault(), "%02d:%02d", hour, min);

            String fullTime = day + " " + time;
            time_tv.setText(fullTime);
        }

        /**
         * The duration string resource is filled with the direction word, then the minutes and
         * seconds that TimeUtils computes between the start and end dates.
         */
        private void setInOut_Duration_tv() {

            Resources resources = mContext.getResources();
            String text = resources.getString((isIncoming) ? R.string.incoming : R.string.outgoing);

            long minutes = TimeUtils.minutesBetween(mStartDate, mEndDate);
            long seconds = TimeUtils.secondsBetween(mStartDate, mEndDate);
            String duration = resources.getString(R.string.duration, text, minutes, seconds);
            inOut_Duration_tv.setText(duration);
        }

        /**
         * Answered calls show the incoming or outgoing icon. Unanswered incoming calls show the
         * voicemail or pending icon. Unanswered outgoing calls reuse the outgoing icon. The record
         * sign and player are then shown only for recorded rows.
         */
        private void setIncomingOutgoingIcon() {
            if (wasCallAnswered) {
                // Call was answered
                if (isIncoming) {
                    // Incoming call
                    incomingOutgoing.setImageResource(R.drawable.icon_phone_incoming);


                } else {
                    // Outgoing call
                    incomingOutgoing.setImageResource(R.drawable.icon_phone_outgoing);
                }
            } else {
                // Incoming: call was not answered / Pending / Voice mailed
                if (isIncoming) {
                    // Incoming
                    if (isVoiceMailed) {
                        // Voice mailed
                        incomingOutgoing.setImageResource(R.drawable.icon_phone_voice_machine);

                    } else {
                        incomingOutgoing.setImageResource(R.drawable.icon_phone_pending);
                    }
                } else {
                    // Outgoing call
                    incomingOutgoing.setImageResource(R.drawable.icon_phone_outgoing);
                }
            }

            if (isRecorded) {
                record.setVisibility(View.VISIBLE);
                player_layout.setVisibility(View.VISIBLE);
                Log.d("test_user", "setIncomingOutgoingIcon: RECORDED " + getAdapterPosition());
            } else {
                record.setVisibility(View.GONE);
                player_layout.setVisibility(View.GONE);
            }

        }

        private void setMobile_Inline_tv() {
            // The cursor stores numbers without a leading '+', so one is added before formatting.
            String contactPhone = "+" + mCursor.getString(mCursor.getColumnIndex("contactPhone"));
            mobile_tv.setText(PhoneUtils.getFormattedNumber(contactPhone));

            String DID;
            // The line shown is dID for incoming calls and sentCli for outgoing calls, the same
            // choice setSMSButtonVisibility makes.
            if (isIncoming == true) {
                DID = mCursor.getString(mCursor.getColumnIndex("dID"));
            } else {
                DID = mCursor.getString(mCursor.getColumnIndex("sentCli"));
            }
            DID = "+" + DID;
            inLine_tv.setText(PhoneUtils.getFormattedNumber(DID));
        }

        /**
         * Reschedules itself every 100 ms until stopCounter removes it from HANDLER.
         */
        Runnable updateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                updateCounter();
                HANDLER.postDelayed(this, 100);
            }
        };

        /**
         * Updates only while the position is strictly between 0 and the duration, and shows the
         * remaining time rounded to whole seconds. For example, duration 65000 and position 20000
         * leave 45000 ms, shown as "-00:45".
         */
        private void updateCounter() {
            if (playerElapsedTime_tv == null) {
                return;
            }

            if (player != null) {
                int mCurrentPosition = player.getCurrentPosition(); // In milliseconds
                if (mCurrentPosition > 0 && mCurrentPosition < player.getDuration()) {
                    mSeekBar.setProgress(mCurrentPosition);

                    int currentTime = Math.round((player.getDuration() - player.getCurrentPosition()) / 1000F);
                    long secs = currentTime % 60;
                    long mins = currentTime / 60;
                    String time = String.format(Locale.getDefault(), "-%02d:%02d", mins, secs);
                    playerElapsedTime_tv.setText(time);
                }
            }
        }

        /**
         * Only user drags seek the player. updateCounter's own setProgress calls arrive with
         * fromUser false, so they don't loop back into seekTo.
         */
        private void setSeekBarListener() {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (player != null && fromUser) {
                        player.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        /**
         * Needs a prepared, non-null player. The total duration is rounded to seconds: 125400 ms
         * becomes 125 s, shown as "02:05".
         */
        private String getRecordTime() {
            Log.d("test_user", "initPlayerTime: "+player.getDuration());
            int seconds = Math.round(player.getDuration() / 1000F);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }

        /**
         * prepareAsync returns at once, and playback begins in the onPrepared listener that
         * startPlaying attaches afterwards. If setDataSource throws, the player is released to
         * null and the UI returns to ready, which startPlaying checks for.
         */
        private void initPlayer() {
            player = new MediaPlayer();
            try {

                player.setDataSource(recordUri);
                player.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build());
                player.prepareAsync();
            } catch (IOException e) {
                Logger.e(e, TAG);
                stopPlaying();
                player_progressbar.setVisibility(View.GONE);
                mPlayImb.setVisibility(View.VISIBLE);
                mFirstTimePlaying = true;
                setUIToReadyToPlay(mContext.getString(R.string.empty_record_time));
            }
        }

        /**
         * Clears mFirstTimePlaying before building the player, so that later presses resume rather
         * than rebuild. The AtomicBoolean lets the error and completion lambdas share one mutable
         * flag.
         */
        private void startPlaying() {
            if (recordUri == null) {
                return;
            }
            mFirstTimePlaying = false;

            AtomicBoolean isError = new AtomicBoolean(false);
            initPlayer();
            if (player == null) {
                return;
            }

            // Returning false makes MediaPlayer call the OnCompletionListener next, and that
            // listener resets the UI. isError makes it show the empty time instead of reading the
            // duration.
            player.setOnErrorListener((mp, what, extra) -> {
                isError.set(true);
                player_progressbar.setVisibility(View.GONE);
                mPlayImb.setVisibility(View.VISIBLE);
                player.reset();
                return false;
            });

            // The seek bar's max is set to the duration in milliseconds, so progress lines up with
            // getCurrentPosition values in updateCounter.
            player.setOnPreparedListener(mPlayer -> {
                // Set time
                playerElapsedTime_tv.setText(getRecordTime());
                player_progressbar.setVisibility(View.GONE);
                mPlayImb.setVisibility(View.VISIBLE);
                // Init seek bar
                mSeekBar.setMax(player.getDuration());

                player.start();
                startCounter();

                setUIToStartPlaying();
            });


            // Releases the player and stops the update loop, and marks the next press as a fresh
            // start.
            player.setOnCompletionListener(mediaPlayer -> {
                // Audio completed
                String time = "";
                if (!isError.get()) {
                    time = getRecordTime();
                }

                stopPlaying();
                stopCounter();

                mFirstTimePlaying = true;
                setUIToReadyToPlay(time.isEmpty() ? mContext.getString(R.string.empty_record_time) : time);
            });
        }


        /**
         * mutate gives this seek bar its own thumb drawable, so setting alpha 0 here hides only
         * this thumb and not others sharing the same drawable state.
         */
        public void setUIToReadyToPlay(String time) {
            mSate = ManageVoiceMailFragment.PlayerState.PAUSED;
            mPlayImb.setImageResource(R.drawable.btn_play_blue);

            mSeekBar.getThumb().mutate().setAlpha(0); // Make seek bar invisible
            mSeekBar.setProgress(0);

            playerElapsedTime_tv.setText(time);
        }

        private void setUIToStartPlaying() {
            mPlayImb.setImageResource(R.drawable.btn_pause_blue);

            // Make seek bar visible
            mSeekBar.getThumb().mutate().setAlpha(255);
        }

        /**
         * The first update comes after 200 ms, then updateTimeRunnable repeats every 100 ms.
         */
        private void startCounter() {
            // make a call to update counter
            HANDLER.postDelayed(updateTimeRunnable, 200);
        }


        /**
         * A network connection is required before any action, including pause. In PAUSED, a fresh
         * start shows the spinner and starts the player while the stream check runs alongside. A
         * resumed session starts again from its current position. In PLAYING, a press pauses only
         * when the player is actually playing.
         */
        private void playButtonPressed() {
            if(mContext ==  null){
                return;
            }
            if (!NetUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext,mContext.getText(R.string.player_no_network_connection),Toast.LENGTH_SHORT).show();
                return;
            }

            switch (mSate) {
                case PAUSED:
                    if (player == null || !player.isPlaying()) {
                        mSate = ManageVoiceMailFragment.PlayerState.PLAYING;

                        /** if mediaPlayer exist and playCompleted State is false
                         * that means we just hit pause and we can resume where we left off
                         */
                        if (mFirstTimePlaying) {
                            player_progressbar.setVisibility(View.VISIBLE);
                            mPlayImb.setVisibility(View.GONE);
                            startPlaying();

                            // If the stream turns out to be unavailable, the reset is posted to
                            // the main looper because it touches views and releases the player.
                            RecordingUtils.isRecordingStreamAvailable(recordUri, isAvailable -> {
                                if (!isAvailable) {
                                    // Data source is not available
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        stopPlaying();
                                        stopCounter();
                                        setUIToReadyToPlay(mContext.getString(R.string.empty_record_time));
                                        mPlayImb.setVisibility(View.VISIBLE);
                                        player_progressbar.setVisibility(View.GONE);
                                        mFirstTimePlaying = true;
                                        if(mContext != null){
                                            Toast.makeText(mContext, R.string.unable, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });

                        } else {
                            resumePlaying();
                            setUIToStartPlaying();
                        }
                    }
                    break;
                case PLAYING:
                    if (!player.isPlaying()) {
                        return;
                    }
                    /**
                     * at this point we configured start Playing to play and second click that detected where we press the pause button
                     * so we pause the media
                     */
                    mSate = ManageVoiceMailFragment.PlayerState.PAUSED;
                    player.pause();
                    mPlayImb.setImageResource(R.drawable.btn_play_blue);
                    break;
            }
        }

        /**
         * Seeks to the current position and then starts the paused player again.
         */
        private void resumePlaying() {
            player.seekTo(player.getCurrentPosition());
            player.start();
        }

        /**
         * Does nothing when there is no player, so it can be called repeatedly.
         */
        public void stopPlaying() {
            if (player != null) {
                player.release();
                player = null;
            }
        }

        public void stopCounter() {
            HANDLER.removeCallbacks(updateTimeRunnable);
        }

        /**
         * Clicking the expanded row again toggles it. Clicking another row collapses the previous
         * one, stopping its player, and expands this one. The previous row is made recyclable
         * first. In the same-row branch it is locked again even when toggled closed.
         */
        @Override
        public void onClick(View v) {
            if (lastItemSelected != null) {
                lastItemSelected.setIsRecyclable(true);
                if (lastItemSelected.itemView == v) {
                    switchLastItem();
                    lastItemSelected = this;
                    lastItemSelected.setIsRecyclable(false);
                } else {
                    closeLast();
                    openNew();
                }
            } else {
                openNew();
            }
        }

        private void openNew() {
            lastItemSelected = this;
            lastItemSelected.setIsRecyclable(false);
            openLast();
        }

        private void switchLastItem() {
            if (lastItemSelected.getSelected()) {
                closeLast();
            } else {
                openLast();
            }
        }

        /**
         * Acts on lastItemSelected rather than on this holder. The player is reset only when one
         * exists.
         */
        private void closeLast() {
            View view = lastItemSelected.itemView;
            view.findViewById(R.id.HLI_collapsing_buttons).setVisibility(View.GONE);

            // Reset player
            if (lastItemSelected.player != null) {
                lastItemSelected.stopPlaying();
                lastItemSelected.stopCounter();
                lastItemSelected.setUIToReadyToPlay(mContext.getString(R.string.empty_record_time));
                lastItemSelected.mFirstTimePlaying = true;
            }

            lastItemSelected.setSelected(false);
        }

        /**
         * Shows the buttons of lastItemSelected and marks it selected, so that the next click on
         * it collapses it.
         */
        private void openLast() {
            View view = lastItemSelected.itemView;
            view.findViewById(R.id.HLI_collapsing_buttons).setVisibility(View.VISIBLE);
            lastItemSelected.setSelected(true);
        }
    }

}

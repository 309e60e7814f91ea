/*
 * Binds rows of a call-history cursor into list items that show the call date, a direction icon,
 * the duration and phone numbers, and, for recorded calls, an inline audio player that streams the
 * recording URL. The adapter owns the cursor. Each bind moves the cursor to the row's position,
 * and the view holder reads its columns from that current row while it binds. Clicking a row
 * expands it and collapses the one expanded before, which is tracked in the adapter-wide
 * lastItemSelected and kept non-recyclable while referenced. Playback uses one MediaPlayer per
 * holder: the first press checks that the stream is reachable and prepares it asynchronously, then
 * a Handler polls every 100 ms to move the seek bar and the countdown.
 */
package com.DrareNex.mobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.fragments.ManageVoiceMailFragment;
import com.DrareNex.mobile.utils.RecordingUtils;
import com.DrareNex.mobile.utils.TimeUtils;
import com.drarenex.spikko_sdk.NetUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactHistoryAdapter extends RecyclerView.Adapter<ContactHistoryAdapter.ContactHistoryVH> {

    private static final String TAG = ContactHistoryAdapter.class.getSimpleName();
    /**
     * Holder of the row clicked last, shared by every holder of this adapter; null until the first
     * click, and used by onClick to collapse the previous row.
     */
    public ContactHistoryVH lastItemSelected;
    private Context mContext;
    /**
     * Owned by the adapter: swapCursor closes it before replacing it.
     */
    private Cursor mCursor;

    public ContactHistoryAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    @NonNull
    @Override
    public ContactHistoryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_history_log_item, parent, false);
        return new ContactHistoryVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHistoryVH holder, int position) {
        // On a closed cursor, or a position the cursor cannot reach, the holder is left showing
        // whatever it displayed before.
        if (!mCursor.isClosed()) {
            if (!mCursor.moveToPosition(position))
                return;

            // The holder reads columns from the cursor's current row, so this must run right after
            // moveToPosition with no other cursor move in between.
            holder.onBindViewHolder();
        }
    }


    /**
     * Builds the label from mStartDate: "Today" or "Yesterday" strings, "Month day year," for an
     * earlier year, or "Month day," for the current year, then the time. For example, a call on
     * the 5th of March of an earlier year at 9:07 gives "March 5 <year>, 09:07" in an English
     * locale.
     */
    private void setDate(ContactHistoryVH holder) {

        String strDate;
        Calendar mCurrentCal = Calendar.getInstance(Locale.getDefault());
        if (TimeUtils.isToday(holder.mStartDate))
            strDate = mContext.getResources().getString(R.string.Today);
        else if (TimeUtils.isYesterday(holder.mStartDate))
            strDate = mContext.getResources().getString(R.string.Yesterday);

        else if (mCurrentCal.get(Calendar.YEAR) > holder.mStartDate.get(Calendar.YEAR)) {
            int mYear = holder.mStartDate.get(Calendar.YEAR);
            String mMonth = new SimpleDateFormat("MMMM", Locale.getDefault()).format(holder.mStartDate.getTime());
            int mDay = holder.mStartDate.get(Calendar.DAY_OF_MONTH);

            strDate = String.format(Locale.getDefault(), "%s %d %d,", mMonth, mDay, mYear);
        } else {
            String mMonth = new SimpleDateFormat("MMMM", Locale.getDefault()).format(holder.mStartDate.getTime());
            int mDay = holder.mStartDate.get(Calendar.DAY_OF_MONTH);

            strDate = String.format(Locale.getDefault(), "%s %d,", mMonth, mDay);
        }

        int hour = holder.mStartDate.get(Calendar.HOUR_OF_DAY);//HOUR for AM & PM
        int min = holder.mStartDate.get(Calendar.MINUTE);

        // HOUR_OF_DAY gives 0 to 23 and %02d pads, so times are 24-hour, e.g. 9 and 7 become
        // "09:07".
        strDate += " " + String.format(Locale.getDefault(), "%02d:%02d", hour, min);
        holder.date_tv.setText(strDate);

    }


    @Override
    public int getItemCount() {
        // With no cursor the list is empty.
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * The old cursor is closed even when the same or a null cursor is passed; the list is only
     * refreshed for a non-null cursor.
     */
    public void swapCursor(Cursor cursor) {
        if (mCursor != null) mCursor.close();
        mCursor = cursor;
        if (cursor != null)
            notifyDataSetChanged();
    }

    public class ContactHistoryVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * True while this row is expanded; read by switchLastItem to toggle it.
         */
        Boolean isSelected;

        /**
         * Default to now until initLocalTimeDate replaces them with the row's parsed times.
         */
        Calendar mStartDate = Calendar.getInstance();
        Calendar mEndDate = Calendar.getInstance();
        Boolean isIncoming;
        Boolean isVoiceMailed;
        Boolean wasCallAnswered;
        Boolean isRecorded;
        String recordUri;
        /**
         * True means the next play press must check the stream and prepare a new player; false
         * means a prepared player exists and is resumed.
         */
        public boolean mFirstTimePlaying = true;
        public MediaPlayer player;
        /**
         * PAUSED or PLAYING; decides what playButtonPressed does. Set to PAUSED by
         * setUIToReadyToPlay, which runs only for recorded rows.
         */
        ManageVoiceMailFragment.PlayerState mSate;

        /**
         * Created without a looper, so it posts to the thread that builds the holder, where
         * onCreateViewHolder runs.
         */
        Handler HANDLER = new Handler();    // for seekBar handling
        AppCompatImageView record, incomingOutgoing, call_callback_ico;
        AppCompatTextView date_tv, inOut_Duration_tv, mobile_tv, inLine_tv, playerElapsedTime_tv;
        AppCompatSeekBar mSeekBar;
        AppCompatImageButton mPlayImb;
        RelativeLayout player_layout;
        ProgressBar player_progressbar;

        private ContactHistoryVH(View itemView) {
            super(itemView);

            // Clicks anywhere on the row go to onClick, which expands or collapses it.
            itemView.setOnClickListener(this);
            record = itemView.findViewById(R.id.CHL_record_sign);
            incomingOutgoing = itemView.findViewById(R.id.CHL_incoming_outgoing_ico);
            call_callback_ico = itemView.findViewById(R.id.CHL_call_callback_ico);
            date_tv = itemView.findViewById(R.id.CHL_date_txv);
            inOut_Duration_tv = itemView.findViewById(R.id.CHL_duration_tv);
            mobile_tv = itemView.findViewById(R.id.CHL_contact_num_tv);
            inLine_tv = itemView.findViewById(R.id.CHL_divert_num_tv);
            playerElapsedTime_tv = itemView.findViewById(R.id.CHL_player_time_txv);
            mSeekBar = itemView.findViewById(R.id.CHL_seek_bar);
            mPlayImb = itemView.findViewById(R.id.CHL_play_imb);
            player_layout = itemView.findViewById(R.id.CHL_playing_rly);
            player_progressbar = itemView.findViewById(R.id.CHL_player_progressbar);
            isSelected = false;

        }

        public Boolean getSelected() {
            return isSelected;
        }

        public void setSelected(Boolean selected) {
            this.isSelected = selected;
        }

        private void initLocalTimeDate() {

            // Both times are read as text from the current row and parsed with the call-history
            // format; setDate and the duration text use the results.
            String startCallUTC = mCursor.getString(mCursor.getColumnIndex("startCallUTC"));
            String endCallUTC = mCursor.getString(mCursor.getColumnIndex("endCallUTC"));

            mStartDate = TimeUtils.getCalendarDate(startCallUTC, TimeUtils.getCallHistoryFormat());
            mEndDate = TimeUtils.getCalendarDate(endCallUTC, TimeUtils.getCallHistoryFormat());
        }

        private void initBooleanFlags() {
            // Position -1 means the cursor is before its first row; the flags then keep their
            // previous values.
            if (mCursor.getPosition() > -1) {

                isVoiceMailed = mCursor.getInt(mCursor.getColumnIndex("voiceMail")) > 0;
                isIncoming = mCursor.getInt(mCursor.getColumnIndex("incoming")) > 0;
                // An empty status is treated the same as "ANSWER".
                wasCallAnswered = mCursor.getString(mCursor.getColumnIndex("status")).equals("ANSWER")
                        || mCursor.getString(mCursor.getColumnIndex("status")).equals("");
                recordUri = mCursor.getString(mCursor.getColumnIndex("recordingURL"));

                // An empty recordingURL means no recording, which hides the record sign and player
                // layout.
                isRecorded = !recordUri.isEmpty();
            }
        }


        /**
         * Flags and dates are read first because every setter below depends on them.
         */
        private void onBindViewHolder() {
            initBooleanFlags();
            initLocalTimeDate();
            setDate(this);          // shows the start date in "date_tv"
            setIncomingOutgoingIcon();
            setInOut_Duration_tv();
            setMobile_Inline_tv();

            // A player left from the previous bind belongs to another row, so it is released.
            if (player != null) {
                stopPlaying();
            }
            // Removes any pending countdown so an old row's timer cannot write into this recycled
            // row; the reset flag makes the next press prepare a player for this row's URL.
            stopCounter();
            mFirstTimePlaying = true;

            // For rows without a recording the player layout is hidden by setIncomingOutgoingIcon,
            // so only recorded rows get listeners and the ready state.
            if (isRecorded) {// if there is a record init player
                mPlayImb.setOnClickListener(getPlayerClickListener());
                setSeekBarListener();
                setUIToReadyToPlay(mContext.getString(R.string.empty_record_time));
            }

        }

        private View.OnClickListener getPlayerClickListener() {
            // Only the play button id is handled; any other view id does nothing.
            return view -> {
                switch (view.getId()) {
                    case R.id.CHL_play_imb:
                        playButtonPressed();
                        break;
                }
            };
        }

        private void setInOut_Duration_tv() {
            Resources resources = mContext.getResources();
            String typeCall = resources.getString(isIncoming ? R.string.incoming : R.string.outgoing);
            // The minutes and seconds between start and end are passed with the incoming/outgoing
            // label into the duration string resource.
            long mMinutes = TimeUtils.minutesBetween(mStartDate, mEndDate);
            long mSeconds = TimeUtils.secondsBetween(mStartDate, mEndDate);

            String text = resources.getString(R.string.duration, typeCall, mMinutes, mSeconds);
            inOut_Duration_tv.setText(text);

        }

        /**
         * Answered calls get the incoming or outgoing icon; unanswered incoming calls get the
         * voicemail icon if a voicemail was left, otherwise the pending icon; unanswered outgoing
         * calls still get the outgoing icon.
         */
        private void setIncomingOutgoingIcon() {
            if (wasCallAnswered) {
                if (isIncoming) {
                    incomingOutgoing.setImageResource(R.drawable.icon_phone_incoming);
                } else {
                    incomingOutgoing.setImageResource(R.drawable.icon_phone_outgoing);
                }

            } else {
                if (isIncoming) {
                    if (isVoiceMailed)
                        incomingOutgoing.setImageResource(R.drawable.icon_phone_voice_machine);
                    else
                        incomingOutgoing.setImageResource(R.drawable.icon_phone_pending);
                } else {
                    incomingOutgoing.setImageResource(R.drawable.icon_phone_outgoing);
                }
            }

            if (isRecorded) {
                record.setVisibility(View.VISIBLE);
                player_layout.setVisibility(View.VISIBLE);
            } else {
                record.setVisibility(View.GONE);
                player_layout.setVisibility(View.GONE);
            }
        }

        private void setMobile_Inline_tv() {
            // Numbers are stored without a leading plus, so one is added for display.
            String mobile = "+" + mCursor.getString(mCursor.getColumnIndex("contactPhone"));
            mobile_tv.setText(mobile);

            // Incoming calls show the dID column, outgoing calls the sentCli column.
            String inline = "+" + (isIncoming ? mCursor.getString(mCursor.getColumnIndex("dID")) : mCursor.getString(mCursor.getColumnIndex("sentCli"))).toString();
            inLine_tv.setText(inline);
        }


        /**
         * Reposts itself every 100 ms until stopCounter removes it, so it must be removed whenever
         * the player is released.
         */
        Runnable updateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                updateCounter();
                HANDLER.postDelayed(this, 100);
            }
        };

        private void updateCounter() {
            if (playerElapsedTime_tv == null) return;
            if (player == null) return;

            int mCurrentPosition = player.getCurrentPosition();
            // Skips updates before playback has moved and at the very end, where the completion
            // listener resets the UI.
            if (mCurrentPosition <= 0 || mCurrentPosition >= player.getDuration())
                return;

            mSeekBar.setProgress(mCurrentPosition);

            // Remaining time is rounded to whole seconds, e.g. duration 95,400 ms at position
            // 20,000 ms gives 75.4, rounded to 75, shown as "-01:15".
            int remainingTime = Math.round((float) (player.getDuration() - player.getCurrentPosition()) / 1000);

            long remainingSec = remainingTime % 60;
            long remainingMin = remainingTime / 60;

            playerElapsedTime_tv.setText(String.format(Locale.getDefault(), "-%02d:%02d", remainingMin, remainingSec));
        }

        /**
         * The seek bar max is set to the duration in milliseconds when prepared, so progress maps
         * directly to seekTo; only user drags seek, not the counter's setProgress calls.
         */
        private void setSeekBarListener() {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (player == null) return;
                    if (fromUser) {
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

        private String getRecordTime() {
            // Needs a prepared player: 125,600 ms rounds to 126 seconds and is shown as "02:06".
            int totalTimeSec = Math.round((float) player.getDuration() / 1000);

            int min = totalTimeSec / 60;
            int sec = totalTimeSec % 60;

            return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        }

        /**
         * prepareAsync returns at once; readiness arrives through the prepared listener that
         * startPlaying sets after this returns. On IOException the player is released and set to
         * null, which makes startPlaying stop at its null check.
         */
        private void initPlayer() {
            player = new MediaPlayer();
            try {
                player.setDataSource(recordUri);
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                );
                player.prepareAsync(); // might take long! (for buffering, etc)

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
         * Runs on the main looper, posted after the stream check succeeds. It hides the play
         * button behind a progress bar until the player is prepared or fails.
         */
        private void startPlaying() {
            if (recordUri == null) return;

            mFirstTimePlaying = false;
            player_progressbar.setVisibility(View.VISIBLE);
            mPlayImb.setVisibility(View.GONE);

            // Atomic only so the listeners below can share a mutable flag; it lets the completion
            // listener know an error happened.
            AtomicBoolean hasError = new AtomicBoolean(false);
            initPlayer();
            if (player == null) {
                return;
            }
            // Returning false makes MediaPlayer also call the completion listener, which then
            // releases the player and shows the empty time, since reset leaves no valid duration.
            player.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
                hasError.set(true);
                player_progressbar.setVisibility(View.GONE);
                mPlayImb.setVisibility(View.VISIBLE);
                player.reset();
                return false;

            });

            // Once prepared: show the total length, size the seek bar in milliseconds, start
            // playback, begin polling after 200 ms and switch to the pause icon.
            player.setOnPreparedListener((mediaPlayer) -> {
                playerElapsedTime_tv.setText(getRecordTime());
                player_progressbar.setVisibility(View.GONE);
                mPlayImb.setVisibility(View.VISIBLE);
                mSeekBar.setMax(player.getDuration());
                player.start();
                startCounter();
                setUIToStartPlaying();

            });

            // The total length is read before stopPlaying releases the player, since it cannot be
            // read afterwards.
            player.setOnCompletionListener((mediaPlayer) -> {
                String recordTime = !hasError.get() ? getRecordTime() : "";
                stopPlaying();
                stopCounter();

                mFirstTimePlaying = true;
                setUIToReadyToPlay(recordTime.isEmpty() ? mContext.getString(R.string.empty_record_time) : recordTime);
            });
        }

        /**
         * mutate() gives this seek bar its own thumb drawable, so hiding it with alpha 0 does not
         * hide the thumb on other rows sharing the drawable.
         */
        public void setUIToReadyToPlay(String timeTxv) {
            mSate = ManageVoiceMailFragment.PlayerState.PAUSED;

            mPlayImb.setImageResource(R.drawable.btn_play_blue);

            mSeekBar.setProgress(0);
            mSeekBar.getThumb().mutate().setAlpha(0);
            playerElapsedTime_tv.setText(timeTxv);
        }

        private void setUIToStartPlaying() {
            mSeekBar.getThumb().mutate().setAlpha(255);
            mPlayImb.setImageResource(R.drawable.btn_pause_blue);

        }

        private void startCounter() {
            HANDLER.postDelayed(updateTimeRunnable, 200);

        }


        /**
         * The network is checked before any state change, so without it nothing changes but a
         * toast.
         */
        private void playButtonPressed() {
            if (mContext == null) return;
            if (!NetUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, mContext.getText(R.string.player_no_network_connection), Toast.LENGTH_SHORT).show();
                return;
            }

            switch (mSate) {
                case PAUSED:
                    // The state becomes PLAYING before the async check, and is set back to PAUSED
                    // if the stream is unavailable.
                    if (player == null || !player.isPlaying()) {
                        mSate = ManageVoiceMailFragment.PlayerState.PLAYING;
                        // The first press checks availability and prepares a new player; later
                        // presses resume the existing paused player.
                        if (mFirstTimePlaying) {
                            player_progressbar.setVisibility(View.VISIBLE);
                            mPlayImb.setVisibility(View.GONE);

                            // The answer comes on a background thread: both paths post their
                            // view changes to the main looper.
                            RecordingUtils.isRecordingStreamAvailable(recordUri, isAvailable -> {
                                if (isAvailable)
                                    new Handler(Looper.getMainLooper()).post(this::startPlaying);
                                else {
                                    // The state goes back to PAUSED so that a later press retries
                                    // from the start.
                                    mSate = ManageVoiceMailFragment.PlayerState.PAUSED;
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        mPlayImb.setVisibility(View.VISIBLE);
                                        player_progressbar.setVisibility(View.GONE);
                                        if (mContext != null)
                                            Toast.makeText(mContext, R.string.unable, Toast.LENGTH_SHORT).show();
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
                    // Pressing while the player is not actually playing, e.g. still preparing,
                    // does nothing.
                    if (!player.isPlaying()) {
                        return;
                    }
                    mSate = ManageVoiceMailFragment.PlayerState.PAUSED;
                    player.pause();
                    mPlayImb.setImageResource(R.drawable.btn_play_blue);
                    break;
            }
        }

        private void resumePlaying() {
            // Seeks to the current position and then resumes from there.
            player.seekTo(player.getCurrentPosition());
            player.start();
        }

        /**
         * Releasing and nulling the player lets every null check elsewhere tell whether a player
         * exists.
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

        @Override
        public void onClick(View view) {
            // The previous row is made recyclable again first. Clicking the same row toggles it
            // open or closed; clicking another row collapses the previous one, stopping its
            // player, and expands this one. The expanded row stays non-recyclable so its state and
            // player are not rebound to another position.
            if (lastItemSelected != null) {

                lastItemSelected.setIsRecyclable(true);

                if (lastItemSelected.itemView == view) {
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
            if (lastItemSelected.getSelected())
                closeLast();
            else
                openLast();

        }

        /**
         * Collapses the button bar, restores the background and, if a player exists, releases it,
         * stops its counter and resets its UI so the next press starts over.
         */
        private void closeLast() {
            lastItemSelected.itemView.findViewById(R.id.CHL_collapsing_buttons).setVisibility(View.GONE);
            lastItemSelected.itemView.findViewById(R.id.CHL_global_linear).setBackgroundColor(mContext.getResources().getColor(R.color.pale_grey_three));

            // we want to clear the player if the recorded active
            if (lastItemSelected.player != null) {
                lastItemSelected.stopPlaying();
                lastItemSelected.stopCounter();

                lastItemSelected.setUIToReadyToPlay(mContext.getString(R.string.empty_record_time));
                lastItemSelected.mFirstTimePlaying = true;
            }

            lastItemSelected.setSelected(false);
        }

        /**
         * Expands the button bar and marks the row selected so the next click on it collapses it.
         */
        private void openLast() {
            lastItemSelected.itemView.findViewById(R.id.CHL_collapsing_buttons).setVisibility(View.VISIBLE);
            lastItemSelected.itemView.findViewById(R.id.CHL_global_linear).setBackgroundColor(mContext.getResources().getColor(R.color.pale_grey));
            lastItemSelected.setSelected(true);
        }

    }


}

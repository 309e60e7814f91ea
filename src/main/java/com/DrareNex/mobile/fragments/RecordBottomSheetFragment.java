/*
 * Records up to 30 seconds of microphone audio to a file, plays it back with a seek bar, and
 * uploads it through the SDK API, reporting the outcome to the host activity. One button drives a
 * RecorderState cycle, and each state picks which recording or playback method runs. A static
 * Handler runs updateTimeRunnable repeatedly, and mIsRecording decides whether each tick updates
 * the recording or the playback counter. The file path is built in onCreate from the file name, so
 * setRecordFileName has to be called before then; upload also reads the record type, did and
 * package id. A connection monitor disables the controls while offline.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.interfaces.OnCompletionListener;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.drarenex.spikko_sdk.Api;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.models.FileUploadResponse;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RecordBottomSheetFragment extends BottomSheetDialogFragment
        implements View.OnClickListener {

    private static final String TAG = RecordBottomSheetFragment.class.getSimpleName();
    /**
     * Taken from the host context in onAttach and cleared in onDetach, so upload callbacks reach
     * it only while the sheet is attached.
     */
    private RecordBottomSheetFragmentListener mListener;

    private AppCompatTextView mTimeStartTxv, mTimeEndTxv;
    private AppCompatSeekBar mSeekBar;
    private AppCompatImageButton mRecordPlayImb, mUploadImb;
    private ContentLoadingProgressBar mProgressBar;
    /**
     * True means the next play creates and prepares a new MediaPlayer through startPlaying; false
     * means the existing player is resumed.
     */
    private boolean mFirstTimePlaying = true;


    /**
     * Milliseconds: caps the recording length, is the seek bar maximum while recording, and is
     * shown as "-00:30" before recording starts.
     */
    private int MAX_RECORDING_TIME = 30 * 1000;
    /**
     * Static, so all instances share it; stopCounter removes only this instance's runnable.
     */
    private static final Handler HANDLER = new Handler();
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private String mRecordFilePath, mRecordFileName, mDid, mPackageId;
    private RecorderState mState;
    /**
     * Wall-clock milliseconds taken right after the recorder starts; the recording counter
     * subtracts it from the current time.
     */
    private long mRecordingStartTime;
    private Api.RecordType mRecordType;
    /**
     * Set true when recording starts and false once playback is prepared, so the shared tick knows
     * which counter to refresh.
     */
    private boolean mIsRecording;

    /**
     * Reposts itself every 100 ms after each run, so it keeps ticking until stopCounter removes
     * it.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        public void run() {
            if (mIsRecording) {
                updateRecordingCounter();
            } else {
                updatePlayingCounter();
            }
            HANDLER.postDelayed(this, 100);
        }
    };

    /**
     * Configures AAC audio in an MPEG-4 container at 44.1 kHz and 96 kbps. MediaRecorder needs the
     * source before the format and the encoder after it, all before prepare. The callback runs
     * synchronously and only if prepare succeeds, so on IOException the state stays
     * READY_TO_RECORD.
     */
    private void prepareRecorder(final OnCompletionListener onCompletionListener) {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(96000);
        mRecorder.setOutputFile(mRecordFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
            onCompletionListener.onCompletion();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
        }
    }

    /**
     * Stopping finalizes the file that getRecordDuration later reads. An exception from stop is
     * caught and logged so callers still update the UI.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            } catch (Exception e) {
                Log.e(TAG, "stop() failed");
            }
        }
    }

    /**
     * Prepares a new player synchronously on the recording. The prepared callback sets the seek
     * bar maximum to the clip length in milliseconds and starts the counter. On completion, the
     * player is released and the UI is reset through stopRecordingAndUpdateUI.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mRecordFilePath);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mSeekBar.setMax(getDuration());
                    mPlayer.start();
                    mIsRecording = false;
                    startCounter();
                    setUIToStartPlaying();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                    stopCounter();
                    // A finished clip needs a new player, so the next press goes through
                    // startPlaying again.
                    mFirstTimePlaying = true;
                    stopRecordingAndUpdateUI();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // startPlayingAndUpdateUI already set PLAYING, so the state is put back so that the
            // next press retries from a fresh player.
            stopPlaying();
            mFirstTimePlaying = true;
            mState = RecorderState.READY_TO_PLAY;
        }
    }

    /**
     * Only reached after isPlaying() returned true, so mPlayer is non-null here.
     */
    private void pausePlaying() {
        mPlayer.pause();
    }

    /**
     * Seeking to the current position picks up any position the user dragged to while paused.
     */
    private void resumePlaying() {
        mPlayer.seekTo(mPlayer.getCurrentPosition());
        mPlayer.start();
    }

    /**
     * Does nothing when there is no player, so repeated calls are harmless.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getContext() != null) {
            // The recording lives in the app's external files directory under the name set by
            // setRecordFileName.
            mRecordFilePath = getContext().getExternalFilesDir(null) + "/" + mRecordFileName;
        } else {
            Log.e(TAG, "Couldn't find audio file");
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_record_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews has to run first, because initViews and setListeners use the fields it fills.
        findViews(view);
        initViews();
        setListeners(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        mSeekBar.setProgress(0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the repeating tick so the shared handler stops updating this sheet while it is
        // not visible.
        stopCounter();

        if (mRecorder != null) {
            stopRecording();
        }

        // A clip that was playing shows as paused, and the next play starts a new player
        stopPlayingAndUpdateUI();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mFirstTimePlaying = true;
        }
    }

    /**
     * The host context must implement the listener; otherwise attaching fails with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (RecordBottomSheetFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RecordBottomSheetFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setRecordFileName(String recordFileName) {
        mRecordFileName = recordFileName;
    }

    public void setRecordType(Api.RecordType recordType) {
        mRecordType = recordType;
    }

    public void setDid(String did) {
        mDid = did;
    }

    public void setPackageId(String packageId) {
        mPackageId = packageId;
    }

    private void findViews(View rootView) {
        mTimeStartTxv = rootView.findViewById(R.id.FRB_time_start_txv);
        mTimeEndTxv = rootView.findViewById(R.id.FRB_time_end_txv);
        mRecordPlayImb = rootView.findViewById(R.id.FRB_record_play_imb);
        mUploadImb = rootView.findViewById(R.id.FRB_upload_imb);
        mSeekBar = rootView.findViewById(R.id.FRB_seek_bar);
        mProgressBar = rootView.findViewById(R.id.FRB_progress_bar);
    }

    /**
     * Mutating the thumb drawable before hiding it keeps the alpha change from reaching other
     * views that share the same drawable. The seek bar stays disabled until playback starts.
     */
    private void initViews() {
        mState = RecorderState.READY_TO_RECORD;
        mSeekBar.getThumb().mutate().setAlpha(0);
        mSeekBar.setEnabled(false);
        mTimeStartTxv.setText(R.string.double_zero);
        mTimeEndTxv.setText(getMaxRecordingTime());
        mFirstTimePlaying = true;
        setConnectionStateMonitor();
    }

    /**
     * Observing with the view's lifecycle owner ties the callbacks to this view. Going offline
     * dims the controls and pauses any playback. The offline dialog is shown once per offline
     * period, because its flag is reset only when the connection returns.
     */
    private void setConnectionStateMonitor() {
        new ConnectionStateMonitor(getActivity()).observe(getViewLifecycleOwner(), isOnline -> {
            blockComponentsOnOffline(isOnline);

            if (!isOnline) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        stopPlayingAndUpdateUI();
                    }
                }
            }

            if (!isOnline && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(getContext());
                OfflineUtils.setOfflineDialogShown(true);
            }

            if (isOnline) {
                OfflineUtils.setOfflineDialogShown(false);
            }
        });
    }

    /**
     * Both dims and disables the seek bar and both buttons, or restores them, so they cannot be
     * pressed while offline.
     */
    private void blockComponentsOnOffline(boolean isOnline) {
        mSeekBar.setAlpha(isOnline ? 1f : .5f);
        mSeekBar.setEnabled(isOnline);
        mRecordPlayImb.setAlpha(isOnline ? 1f : .5f);
        mRecordPlayImb.setEnabled(isOnline);
        mUploadImb.setAlpha(isOnline ? 1f : .5f);
        mUploadImb.setEnabled(isOnline);
    }

    /**
     * Worked example: 30000 ms gives 30 seconds, which is 0 minutes and 30 seconds, so the label
     * reads "-00:30".
     */
    private CharSequence getMaxRecordingTime() {
        int secondsLeft = MAX_RECORDING_TIME / 1000;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft % 60;
        return String.format(Locale.getDefault(), "-%02d:%02d", minutes,
                seconds);
    }

    private void setListeners(View viewRoot) {
        (viewRoot.findViewById(R.id.FRB_close_imb)).setOnClickListener(this);
        mRecordPlayImb.setOnClickListener(this);
        mUploadImb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FRB_close_imb:
                dismissWithDelay();
                break;
            case R.id.FRB_record_play_imb:
                recordPlayPressed();
                break;
            case R.id.FRB_upload_imb:
                uploadPressed();
                break;
        }
    }

    /**
     * Each call creates its own Timer and dismisses after 300 ms. By then the sheet may be gone or
     * the screen stopped, so it closes only if still added, allowing state loss.
     */
    private void dismissWithDelay(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (isAdded()) dismissAllowingStateLoss();
            }
        }, 300);
    }

    /**
     * Shows the progress bar and uploads the file with the type, did and package id. mRecordType
     * must be set, because its toString is logged first. On success the host gets the URL, the
     * button shows a checkmark and is disabled, and the sheet closes after a delay. On failure the
     * button stays enabled so the upload can be retried.
     */
    private void uploadPressed() {
        mProgressBar.setVisibility(View.VISIBLE);

        String message = "UploadAudioRecord, type = " + mRecordType.toString();
        LoggerUtils.logBeforeRequest("Record Bottom Sheet ", message, getContext());
        SpikkoUtils.getInstance().getApi().uploadAudioRecord(mRecordType, mDid, mPackageId, mRecordFilePath,
                new OnRequestManagerResponseListener<FileUploadResponse>() {
                    @Override
                    public void onRequestSucceed(FileUploadResponse response) {
                        // The sheet may have been closed while the upload ran
                        if (!isAdded()) return;
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mListener.onUploadSuccess(response.getUrl());
                        mUploadImb.setImageDrawable(getResources().getDrawable(R.drawable.checkmark));
                        mUploadImb.setEnabled(false);
                        dismissWithDelay();
                    }

                    @Override
                    public void onRequestFailed(SpikkoError error) {
                        if (!isAdded()) return;
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mListener.onUploadFailure();
                    }
                });
    }

    /**
     * Only initViews sets READY_TO_RECORD, so once a recording stops the button toggles between
     * play and pause.
     */
    private void recordPlayPressed() {
        switch (mState) {
            case READY_TO_RECORD:
                startRecordingAndUpdateUI();
                break;
            case RECORDING:
                stopRecordingAndUpdateUI();
                break;
            case READY_TO_PLAY:
                startPlayingAndUpdateUI();
                break;
            case PLAYING:
                stopPlayingAndUpdateUI();
                break;
        }
    }

    /**
     * Re-attaches the seek bar listener on each play. A resumed player gets its UI right away,
     * while a new player gets it in onPrepared. Pausing does not remove the tick, so the counter
     * is still running when playback resumes.
     */
    private void startPlayingAndUpdateUI() {
        if (isPlaying()) {
            return;
        }

        mState = RecorderState.PLAYING;
        mSeekBar.setEnabled(true);
        setSeekBarListener();

        if (mFirstTimePlaying) {
            mFirstTimePlaying = false;
            startPlaying();
        } else {
            resumePlaying();
            setUIToStartPlaying();
        }
    }

    /**
     * The seek bar range is the clip length in milliseconds, so progress maps directly to a seek
     * position; only user drags seek.
     */
    private void setSeekBarListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /**
     * Returns early when nothing is playing, which lets onStop and the offline monitor call it
     * unconditionally. It pauses rather than releases the player, keeping it for resumePlaying.
     */
    private void stopPlayingAndUpdateUI() {
        if (!isPlaying()) {
            return;
        }

        mState = RecorderState.READY_TO_PLAY;
        pausePlaying();
        mRecordPlayImb.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_play));
    }

    /**
     * The callback runs synchronously inside prepareRecorder after a successful prepare. The seek
     * bar maximum becomes 30000, so its progress is elapsed milliseconds.
     */
    private void startRecordingAndUpdateUI() {
        prepareRecorder(() -> {
            mState = RecorderState.RECORDING;

            mRecorder.start();
            mIsRecording = true;
            mRecordingStartTime = Calendar.getInstance().getTimeInMillis();

            mSeekBar.setMax(MAX_RECORDING_TIME);
            startCounter();

            mSeekBar.getThumb().mutate().setAlpha(255);
            mTimeStartTxv.setTextColor(getResources().getColor(R.color.pale_red));
            mRecordPlayImb.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
        });
    }

    private void startCounter() {
        // The first tick comes after 200 ms; the runnable then repeats every 100 ms.
        HANDLER.postDelayed(updateTimeRunnable, 200);
    }

    private void stopCounter() {
        HANDLER.removeCallbacks(updateTimeRunnable);
    }

    private void updateRecordingCounter() {
        if (mTimeStartTxv == null || mTimeEndTxv == null) {
            return;
        }

        // The difference is in milliseconds. Once it reaches 30000 the recording stops on its own;
        // for example, 12400 elapsed updates the progress to 12400 of 30000.
        int noOfSeconds = (int) (Calendar.getInstance().getTimeInMillis() - mRecordingStartTime);
        if (noOfSeconds >= MAX_RECORDING_TIME) {
            stopRecordingAndUpdateUI();
            return;
        }

        updateProgress(noOfSeconds, MAX_RECORDING_TIME);
    }

    private void updatePlayingCounter() {
        if (mTimeStartTxv == null || mTimeEndTxv == null) {
            return;
        }

        int currentPositionMills = getCurrentPosition();
        int duration = getDuration();
        // Updates only while the position is strictly between 0 and the duration, so the labels
        // hold still at the very start and end.
        if (currentPositionMills > 0 && currentPositionMills < duration) {
            updateProgress(currentPositionMills, duration);
        }
    }

    /**
     * Elapsed time is rounded and remaining time is truncated. For example, 12400 of 30000 gives
     * round(12.4) = 12, shown as "00:12", and 17600 / 1000 = 17, shown as "-00:17".
     */
    private void updateProgress(int currentPositionMills, int duration) {
        mSeekBar.setProgress(currentPositionMills);
        long secondsTotal = Math.round(currentPositionMills / 1000.0f);
        long secondsInMinute = secondsTotal % 60;
        long minutesInHour = (secondsTotal / 60) % 60;
        long secondsLeft = ((long) duration - currentPositionMills) / 1000;
        long minutesLeft = secondsLeft / 60;
        secondsLeft = secondsLeft % 60;
        mTimeEndTxv.setText(String.format(Locale.getDefault(), "-%02d:%02d", minutesLeft,
                secondsLeft));
        mTimeStartTxv.setText(String.format(Locale.getDefault(),"%02d:%02d", minutesInHour,
                secondsInMinute));
    }

    /**
     * Used both when recording ends (by button or the 30-second limit) and when playback
     * completes. It sets READY_TO_PLAY, shows the upload button and switches to blue drawables.
     * The recorder is stopped before the duration is read, so the finished file is measured.
     */
    private void stopRecordingAndUpdateUI() {
        mState = RecorderState.READY_TO_PLAY;
        stopRecording();
        stopCounter();
        mUploadImb.setVisibility(View.VISIBLE);
        mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_blue));
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_thumb_blue));
        mSeekBar.getThumb().mutate().setAlpha(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Animated progress reset exists only from API 24, which is Build.VERSION_CODES.N.
            mSeekBar.setProgress(0, true);
        } else {
            mSeekBar.setProgress(0);
        }

        mTimeStartTxv.setText(R.string.double_zero);

        int durationInMills = getRecordDuration();
        // Worked example: 75300 ms gives 1 minute, and 75 - 60 = 15 seconds, so the label reads
        // "-01:15".
        String recordDuration = String.format(Locale.getDefault(), "-%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(durationInMills),
                TimeUnit.MILLISECONDS.toSeconds(durationInMills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMills))
        );
        mTimeEndTxv.setText(recordDuration);

        mTimeStartTxv.setTextColor(getResources().getColor(R.color.bluey_grey));
        mRecordPlayImb.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_play));
    }

    private int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    private int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Prepares the file synchronously in a new player stored in mPlayer just to read its length in
     * milliseconds; it returns 0 if preparing fails. That player is never started, so isPlaying()
     * stays false, and mFirstTimePlaying is true on both calling paths, so the next play still
     * creates its own player.
     */
    private int getRecordDuration() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mRecordFilePath);
            mPlayer.prepare();
            return mPlayer.getDuration();
        } catch (IOException e) {
            Log.e(TAG, "prepare() in getRecordDuration() failed");
            return 0;
        }
    }

    /**
     * Shows the thumb, colours the elapsed label blue and swaps the button to pause; the counter
     * is started separately.
     */
    private void setUIToStartPlaying() {
        mSeekBar.getThumb().mutate().setAlpha(255);
        mTimeStartTxv.setTextColor(getResources().getColor(R.color.bright_light_blue));
        mRecordPlayImb.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pause));
    }

    /**
     * recordPlayPressed moves through these in order: record, stop, then play and pause
     * alternately.
     */
    private enum RecorderState {
        READY_TO_RECORD,
        RECORDING,
        READY_TO_PLAY,
        PLAYING
    }

    /**
     * Implemented by the host activity; onUploadSuccess receives the URL from the upload response.
     */
    public interface RecordBottomSheetFragmentListener {
        void onUploadSuccess(String fileURL);

        void onUploadFailure();
    }
}

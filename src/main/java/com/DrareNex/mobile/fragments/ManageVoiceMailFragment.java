/*
 * Lets the user view and change a package's voice mail settings: the forwarding mode, the choice
 * between the default voice mail and a personal greeting, and playback of an existing greeting.
 * The package comes from the fragment arguments and seeds two flags. The radio buttons flip those
 * flags. Saving, and leaving with unsaved changes, compare the flags with the package's stored
 * values to pick a SaveMode and hand it to the host activity, which must implement
 * ManageVoiceMailFragmentListener. Playback uses a MediaPlayer prepared asynchronously, while a
 * shared handler polls its position to drive the seek bar and time label.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.interfaces.IOnBackPressed;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.drarenex.spikko_sdk.api.models.VoiceMailOptions;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;

import java.io.IOException;
import java.util.Locale;

public class ManageVoiceMailFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IOnBackPressed {

    private final String TAG = ManageVoiceMailFragment.class.getSimpleName();

    public enum PlayerState {
        PAUSED, PLAYING
    }

    public enum SaveMode {
        NONE, FORWARD_ONLY, GREETING_ONLY, FORWARD_AND_GREETING
    }

    /**
     * Static, so it is shared by every instance of this fragment. The no-argument Handler binds to
     * the looper of the thread that loads the class. Pending callbacks outlive a single fragment
     * unless stopCounter removes them.
     */
    private static final Handler HANDLER = new Handler();

    private ManageVoiceMailFragmentListener mListener;
    private PackagesItem mPackage;
    private MediaPlayer player = null;
    private boolean mIsForwardWhenNotAnswered;
    /**
     * True when the package has no personal greeting path (null or empty), so the record/upload
     * control is shown instead of the playback controls.
     */
    private boolean mShowRecordUploadButton;
    private boolean mIsPersonalGreetingEnabled;
    /**
     * While true, the next press of play builds a fresh MediaPlayer from the current greeting path
     * instead of resuming the existing one. It is reset whenever playback ends, fails or the
     * record section is rebuilt.
     */
    private boolean mFirstTimePlaying = true;
    /**
     * Set by goBack so that the next onBackPressed call lets navigation proceed without asking
     * about unsaved changes again.
     */
    private boolean mPopBackStack = false;

    private AppCompatSeekBar mSeekBar;
    private AppCompatRadioButton mForwardWhenNotAnsweredRdb;
    private AppCompatRadioButton mAlwaysForwardRdb;
    private AppCompatRadioButton mDefaultVoiceMailRdb;
    private AppCompatRadioButton mRecordPersonalGreetingRdb;
    private AppCompatTextView mRecordSectionTitle;
    private AppCompatButton mChangeBtn;
    private AppCompatTextView mTimeTxv;
    private AppCompatImageButton mPlayImb;
    private AppCompatTextView mPhoneNumberTxv;
    private RelativeLayout mPlayingRly;
    private RelativeLayout mRecordUploadImv;

    /**
     * Tracks what the play button shows, not the player itself. playButtonPressed checks it
     * against isPlaying() before acting.
     */
    private PlayerState mSate;

    public ManageVoiceMailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read under the same "PackagesItem" key that newInstance writes. initViews
            // dereferences mPackage without a null check, so the fragment needs to be created with
            // that argument.
            mPackage = getArguments().getParcelable("PackagesItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_manage_voice_mail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up first and listeners attached before initViews. Because of that
        // order, the setChecked calls inside setRadioButtons already fire onCheckedChanged.
        findViews(view);
        setListeners(view);
        configureMainColor(view);
        initViews();
    }


    private void configureMainColor(View view) {
        AppCompatTextView saveBtn = view.findViewById(R.id.FMV_save_txv);
        ColorUtils.getInstance().changeTextColor(saveBtn);
    }

    private void findViews(View view) {
        mRecordSectionTitle = view.findViewById(R.id.FMV_record_section_title_txv);
        mRecordUploadImv = view.findViewById(R.id.FMV_record_upload_imv);
        mPlayImb = view.findViewById(R.id.FMV_play_imb);
        mSeekBar = view.findViewById(R.id.FMV_seek_bar);
        mChangeBtn = view.findViewById(R.id.FMV_change_btn);
        mPlayingRly = view.findViewById(R.id.FMV_playing_rly);
        mTimeTxv = view.findViewById(R.id.FMV_time_txv);

        mForwardWhenNotAnsweredRdb = view.findViewById(R.id.FMV_forward_when_not_answered_rdb);
        mAlwaysForwardRdb = view.findViewById(R.id.FMV_always_forward_rdb);
        mDefaultVoiceMailRdb = view.findViewById(R.id.FMV_default_voice_mail_rdb);
        mRecordPersonalGreetingRdb = view.findViewById(R.id.FMV_record_personal_greeting_rdb);
        mPhoneNumberTxv = view.findViewById(R.id.FMV_sub_header_number_txv);
    }

    private void initViews() {
        // The flags are assigned before setRadioButtons runs, so the callbacks it triggers write
        // back the same values. Options value 1 is treated as forward-when-not-answered; any other
        // value counts as always-forward. The divert number comes from the first product, so the
        // product list must not be empty.
        mShowRecordUploadButton = mPackage.getVoiceMailFeature().getPersonalGreetingPath() == null || mPackage.getVoiceMailFeature().getPersonalGreetingPath().isEmpty();
        mRecordPersonalGreetingRdb.setText(mShowRecordUploadButton ? R.string.record_personal_greeting : R.string.personal_greeting);
        mIsForwardWhenNotAnswered = mPackage.getVoiceMailFeature().getOptions() == 1;
        mIsPersonalGreetingEnabled = mPackage.getVoiceMailFeature().isPersonalGreetingEnabled();
        mPhoneNumberTxv.setText(mPackage.getProduct().get(0).getDivert());
        setRadioButtons();
        mSate = PlayerState.PAUSED;
        setRecordSectionView();
        setSeekBarListener();
        setConnectionStateMonitor();
    }

    private void setConnectionStateMonitor() {
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(getActivity());
        // Observing with the view lifecycle owner ties the callbacks to the view, so they stop
        // when the view is destroyed. The offline dialog is shown once per offline period: the
        // shown flag blocks repeats until an online event clears it.
        connectionStateMonitor.observe(getViewLifecycleOwner(), isOnline -> {
            blockComponentsOnOffline(isOnline);
            if (!isOnline && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(getContext());
                OfflineUtils.setOfflineDialogShown(true);
            }
            if (isOnline) OfflineUtils.setOfflineDialogShown(false);
        });
    }

    /**
     * A state of true means online: controls are fully opaque and enabled. Offline, they are half
     * transparent and disabled. The record/upload control is touched only while visible, so a
     * hidden one keeps the alpha its fade left it with.
     */
    private void blockComponentsOnOffline(boolean state) {
        this.mPhoneNumberTxv.setAlpha(state ? 1f : 0.5f);
        this.mPhoneNumberTxv.setEnabled(state);
        this.mForwardWhenNotAnsweredRdb.setAlpha(state ? 1f : 0.5f);
        this.mForwardWhenNotAnsweredRdb.setEnabled(state);
        this.mAlwaysForwardRdb.setAlpha(state ? 1f : 0.5f);
        this.mAlwaysForwardRdb.setEnabled(state);
        this.mDefaultVoiceMailRdb.setAlpha(state ? 1f : 0.5f);
        this.mDefaultVoiceMailRdb.setEnabled(state);
        this.mRecordPersonalGreetingRdb.setAlpha(state ? 1f : 0.5f);
        this.mRecordPersonalGreetingRdb.setEnabled(state);
        this.mTimeTxv.setAlpha(state ? 1f : 0.5f);
        this.mTimeTxv.setEnabled(state);
        this.mSeekBar.setAlpha(state ? 1f : 0.5f);
        this.mSeekBar.setEnabled(state);
        this.mPlayImb.setAlpha(state ? 1f : 0.5f);
        this.mPlayImb.setEnabled(state);
        this.mChangeBtn.setAlpha(state ? 1f : 0.5f);
        this.mChangeBtn.setEnabled(state);
        if (this.mRecordUploadImv.getVisibility() == View.VISIBLE){
            this.mRecordUploadImv.setAlpha(state ? 1f : 0.5f);
            this.mRecordUploadImv.setEnabled(state);

        }
    }

    /**
     * Preparation is asynchronous. Starting playback, sizing the seek bar, the counter and the
     * pause icon all wait for onPrepared. If setDataSource throws, the player is released and the
     * UI goes back to its ready-to-play state.
     */
    private void startPlaying() {
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mPackage.getVoiceMailFeature().getPersonalGreetingPath());
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    player.reset();
                    return false;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Duration and progress are both in milliseconds, so later setProgress calls
                    // with the player position line up with this maximum.
                    mSeekBar.setMax(getDuration());
                    player.start();
                    startCounter();
                    setUIToStartPlaying();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On natural completion the player is released and the first-play flag is
                    // restored, so the next press builds a new player rather than resuming a
                    // released one.
                    stopPlaying();
                    stopCounter();
                    mFirstTimePlaying = true;
                    setUIToReadyToPlay();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            stopPlaying();
            mFirstTimePlaying = true;
            setUIToReadyToPlay();
        }
    }

    private void setUIToStartPlaying() {
        Runnable r = () -> {
            // mutate() gives this seek bar its own thumb drawable, so restoring full alpha does
            // not change other views that share the same drawable state.
            mSeekBar.getThumb().mutate().setAlpha(255);
            mPlayImb.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_blue, getActivity() != null ? getActivity().getTheme() : null));
        };
        r.run();
    }

    private void startCounter() {
        // The first tick comes 200 ms after start. updateTimeRunnable then reposts itself every
        // 100 ms until stopCounter removes it.
        HANDLER.postDelayed(updateTimeRunnable, 200);
    }

    private void stopCounter() {
        HANDLER.removeCallbacks(updateTimeRunnable);
    }

    /**
     * Reposts itself on every run, so only HANDLER.removeCallbacks stops the loop. onDetach and
     * setRecordSectionView both do this.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        public void run() {

            updateCounter();
            HANDLER.postDelayed(this, 100);
        }
    };

    private void updateCounter() {
        if (mTimeTxv == null) return;
        int mCurrentPosition = getCurrentPosition();
        // Positions of 0 or at or beyond the duration are skipped, so a reset or finished player
        // leaves the last shown time and progress alone.
        if (mCurrentPosition > 0 && mCurrentPosition < getDuration()) {
            mSeekBar.setProgress(mCurrentPosition);
            // Example: a position of 75400 ms rounds to 75 s, giving 1 minute and 15 seconds,
            // shown as "01:15". The minutes wrap at 60, so hours are not shown.
            mCurrentPosition = Math.round(mCurrentPosition / 1000.0f);
            long minutes = (mCurrentPosition / 60) % 60;
            long seconds = mCurrentPosition % 60;
            mTimeTxv.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
        }
    }

    private void pausePlaying() {
        player.pause();
    }

    private void resumePlaying() {
        // Seeks to the position the pause left before calling start, so playback continues where
        // it stopped.
        player.seekTo(player.getCurrentPosition());
        player.start();
    }

    /**
     * Safe to call repeatedly: once released, the field is null and later calls do nothing.
     */
    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Stores the package in the arguments bundle so onCreate can read it back, including after the
     * fragment is recreated.
     */
    public static ManageVoiceMailFragment newInstance(PackagesItem param1) {
        ManageVoiceMailFragment fragment = new ManageVoiceMailFragment();
        Bundle args = new Bundle();
        args.putParcelable("PackagesItem", param1);
        fragment.setArguments(args);
        return fragment;
    }

    private void setSeekBarListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (player != null) {
                    // Only drags by the user seek the player. The setProgress calls from
                    // updateCounter report fromUser as false and are ignored here.
                    if (b) {
                        player.seekTo(i);
                    }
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

    private void setRadioButtons() {
        if (mIsForwardWhenNotAnswered) {
            mForwardWhenNotAnsweredRdb.setChecked(true);
            // Skips the check animation so the initial selection appears already settled.
            mForwardWhenNotAnsweredRdb.jumpDrawablesToCurrentState();
        } else {
            mAlwaysForwardRdb.setChecked(true);
            mAlwaysForwardRdb.jumpDrawablesToCurrentState();
        }

        if (mIsPersonalGreetingEnabled) {
            mRecordPersonalGreetingRdb.setChecked(true);
            mRecordPersonalGreetingRdb.jumpDrawablesToCurrentState();
        } else {
            mDefaultVoiceMailRdb.setChecked(true);
            mDefaultVoiceMailRdb.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Any playback is stopped and its player released first, so switching sections never leaves
     * audio running behind hidden controls. The section has three states: greeting disabled fades
     * everything out; greeting enabled without a path shows only the record/upload control;
     * greeting enabled with a path shows the change button and the player controls.
     */
    private void setRecordSectionView() {
        stopCounter();
        stopPlaying();
        mFirstTimePlaying = true;
        if (!mIsPersonalGreetingEnabled) {
            mRecordSectionTitle.animate().alpha(0f);
            fadeOut(mRecordUploadImv);
            fadeOut(mChangeBtn);
            fadeOut(mPlayingRly);
        } else if (mShowRecordUploadButton) {
            mRecordSectionTitle.animate().alpha(1f);
            // Alpha is restored here because an earlier fadeOut may have left this view
            // transparent.
            mRecordUploadImv.animate().alpha(1f);
            mRecordSectionTitle.setText(R.string.record_your_personal_greeting);
            fadeIn(mRecordUploadImv);
            mChangeBtn.setVisibility(View.GONE);
            mPlayingRly.setVisibility(View.GONE);
        } else {
            mRecordSectionTitle.animate().alpha(1f);
            mRecordUploadImv.animate().alpha(1f);
            mRecordSectionTitle.setText(R.string.your_voice_mail);
            mRecordUploadImv.setVisibility(View.GONE);
            fadeIn(mChangeBtn);
            fadeIn(mPlayingRly);
            setUIToReadyToPlay();
        }
    }

    private void fadeIn(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f);
    }

    /**
     * The view is hidden only if the greeting is still disabled when the animation ends. A quick
     * switch back to the personal greeting therefore does not hide views that fadeIn has just
     * shown.
     */
    private void fadeOut(View view) {
        view.animate().alpha(0f).withEndAction(() -> {
            if (!mIsPersonalGreetingEnabled) view.setVisibility(View.GONE);
        });
    }

    /**
     * Resets the play icon, progress, time label and state to PAUSED, and hides the seek bar thumb
     * by setting its alpha to 0 until playback starts.
     */
    private void setUIToReadyToPlay() {
        mSate = PlayerState.PAUSED;
        mPlayImb.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_blue, getActivity() != null ? getActivity().getTheme() : null));
        mSeekBar.setProgress(0);
        mSeekBar.getThumb().mutate().setAlpha(0);
        mTimeTxv.setText(R.string.double_zero);
    }

    private void setListeners(View view) {
        view.findViewById(R.id.FMV_back_btn).setOnClickListener(this);
        view.findViewById(R.id.FMV_record_upload_imv).setOnClickListener(this);
        view.findViewById(R.id.FMV_save_btn).setOnClickListener(this);

        mForwardWhenNotAnsweredRdb.setOnCheckedChangeListener(this);
        mAlwaysForwardRdb.setOnCheckedChangeListener(this);
        mDefaultVoiceMailRdb.setOnCheckedChangeListener(this);
        mRecordPersonalGreetingRdb.setOnCheckedChangeListener(this);
        mPlayImb.setOnClickListener(this);
        mChangeBtn.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener. Otherwise attaching fails with a
            // ClassCastException that names the context.
            mListener = (ManageVoiceMailFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ManageVoiceMailFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The handler is static, so the counter is stopped here. Otherwise it would keep polling
        // after the fragment is detached. The player is released as well.
        stopCounter();
        if (player != null) {
            player.release();
            player = null;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the newly checked button is handled. The uncheck event fired for its partner in the
        // same group is ignored.
        if (!b) return;
        switch (compoundButton.getId()) {
            case R.id.FMV_forward_when_not_answered_rdb:
                mIsForwardWhenNotAnswered = true;
                break;

            case R.id.FMV_always_forward_rdb:
                mIsForwardWhenNotAnswered = false;
                break;
            case R.id.FMV_record_personal_greeting_rdb:
                mIsPersonalGreetingEnabled = true;
                setRecordSectionView();
                break;
            case R.id.FMV_default_voice_mail_rdb:
                mIsPersonalGreetingEnabled = false;
                setRecordSectionView();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FMV_back_btn:
                backPressed();
                break;
            case R.id.FMV_change_btn:
                deleteButtonPressed();
                break;
            case R.id.FMV_record_upload_imv:
                if (mListener != null) {
                    // Asks the host to record or upload a greeting under the fixed name
                    // "voice_mail.aac", using the DID of the first product and the package
                    // registration id. setPersonalGreetingPath is the way back in with the
                    // resulting path.
                    mListener.onRecordUploadVoiceMailClick("voice_mail.aac", mPackage.getProduct().get(0).getDID(), mPackage.getPackageRegistrationID());
                }
                break;
            case R.id.FMV_save_btn:
                savePressed();
                break;
            case R.id.FMV_play_imb:
                playButtonPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the changed voice mail options to the listener
     */
    private void savePressed() {
        // Does nothing when the flags match the stored values. The completion callbacks passed
        // here are empty, so after a save the fragment stays open.
        SaveMode saveMode = getSaveMode();
        if (saveMode == SaveMode.NONE) return;
        mListener.onVoiceMailSaveClick(saveMode, mPackage.getPackageRegistrationID(), mIsForwardWhenNotAnswered ? VoiceMailOptions.OPTIONS.FORWARD_WHEN_NOT_ANSWERED : VoiceMailOptions.OPTIONS.ALWAYS_FORWARD, mIsPersonalGreetingEnabled, new CompletionListener() {
            @Override
            public void onForwardUpdateSuccess() {

            }

            @Override
            public void onGreetingUpdateSuccess() {

            }

            @Override
            public void onForwardAndGreetingUpdateSuccess() {

            }
        });
    }

    /**
     * Compares the stored package values with the current flags. Example: stored greeting enabled
     * with options 1; the user picks the default voice mail and always forward, so both differ and
     * the result is FORWARD_AND_GREETING. Only the greeting differing gives GREETING_ONLY, only
     * the forwarding differing gives FORWARD_ONLY, and neither gives NONE.
     */
    private SaveMode getSaveMode() {
        //personal greeting enabled and forward when not answered options changed
        if (mPackage.getVoiceMailFeature().isPersonalGreetingEnabled() != mIsPersonalGreetingEnabled && (mPackage.getVoiceMailFeature().getOptions() == 1) != mIsForwardWhenNotAnswered) {
            return SaveMode.FORWARD_AND_GREETING;

            //personal greeting enabled changed
        } else if (mPackage.getVoiceMailFeature().isPersonalGreetingEnabled() != mIsPersonalGreetingEnabled && (mPackage.getVoiceMailFeature().getOptions() == 1) == mIsForwardWhenNotAnswered) {
            return SaveMode.GREETING_ONLY;

            //forward when not answered options changed
        } else if (mPackage.getVoiceMailFeature().isPersonalGreetingEnabled() == mIsPersonalGreetingEnabled && (mPackage.getVoiceMailFeature().getOptions() == 1) != mIsForwardWhenNotAnswered) {
            return SaveMode.FORWARD_ONLY;
        }
        return SaveMode.NONE;
    }

    private void backPressed() {
        // Clears the bypass flag so a press of the on-screen back button runs the unsaved-changes
        // check in onBackPressed.
        mPopBackStack = false;
        if (getActivity() != null) getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the back navigation proceed. Returning true means the press was
        // consumed because the save dialog is now showing.
        if (mPopBackStack) return false;
        //if no change in voice mail features allow user to pop back
        if (!voiceMailOptionsChanged()) return false;
        if (getContext() != null) {
            QuestionDialog questionDialog = getSaveDialog(getContext());
            questionDialog.setTitleResId(R.string.save_changes);
            questionDialog.setQuestionResId(R.string.you_are_about_to_leave_without_saving);
            questionDialog.setPositiveButtonResId(R.string.yes);
            questionDialog.setNegativeButtonResId(R.string.no);
            questionDialog.show();
        } else return false;
        return true;
    }

    private QuestionDialog getSaveDialog(Context context) {
        return new QuestionDialog(context, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                manageDialogPositiveClick();
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
                goBack();
            }
        });
    }

    private void manageDialogPositiveClick() {
        SaveMode saveMode = getSaveMode();
        // No NONE check is needed here: this path is reached only from the dialog, which
        // onBackPressed shows only when voiceMailOptionsChanged is true. That guarantees
        // getSaveMode returns one of the three change modes. Every success callback leaves the
        // screen.
        mListener.onVoiceMailSaveClick(saveMode, mPackage.getPackageRegistrationID(), mIsForwardWhenNotAnswered ? VoiceMailOptions.OPTIONS.FORWARD_WHEN_NOT_ANSWERED : VoiceMailOptions.OPTIONS.ALWAYS_FORWARD, mIsPersonalGreetingEnabled, new CompletionListener() {
            @Override
            public void onForwardUpdateSuccess() {
                goBack();
            }

            @Override
            public void onGreetingUpdateSuccess() {
                goBack();
            }

            @Override
            public void onForwardAndGreetingUpdateSuccess() {
                goBack();
            }
        });
    }

    private boolean voiceMailOptionsChanged() {
        // True when either setting differs from the stored package, using the same
        // options-equals-1 rule as initViews and getSaveMode.
        return mPackage.getVoiceMailFeature().isPersonalGreetingEnabled() != mIsPersonalGreetingEnabled || (mPackage.getVoiceMailFeature().getOptions() == 1) != mIsForwardWhenNotAnswered;
    }

    /**
     * Only switches the section back to record/upload. The greeting path stored in the package is
     * left unchanged.
     */
    private void deleteButtonPressed() {
        mShowRecordUploadButton = true;
        setRecordSectionView();
    }

    private void playButtonPressed() {
        switch (mSate) {
            case PAUSED:
                // Both branches check the real player against mSate. During asynchronous
                // preparation mSate is already PLAYING but isPlaying() is false, so extra presses
                // are ignored until the player starts.
                if (isPlaying()) return;
                mSate = PlayerState.PLAYING;
                // The first press builds and prepares a new player, and onPrepared updates the UI.
                // Later presses resume the existing player and set the pause icon straight away.
                if (mFirstTimePlaying) {
                    mFirstTimePlaying = false;
                    startPlaying();
                } else {
                    resumePlaying();
                    setUIToStartPlaying();
                }
                break;
            case PLAYING:
                if (!isPlaying()) return;
                mSate = PlayerState.PAUSED;
                pausePlaying();
                mPlayImb.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_blue, getActivity() != null ? getActivity().getTheme() : null));
                break;
            default:
                break;
        }

    }

    /**
     * Returns 0 when there is no player, so the seek bar maximum and counter checks stay defined
     * before and after playback.
     */
    private int getDuration() {
        if (player != null) return player.getDuration();
        return 0;
    }

    private int getCurrentPosition() {
        if (player != null) return player.getCurrentPosition();
        return 0;
    }

    private boolean isPlaying() {
        if (player != null) return player.isPlaying();
        return false;
    }

    /**
     * Called with a new greeting path. It updates the package in place and rebuilds the record
     * section, which then shows the player controls for that path.
     */
    public void setPersonalGreetingPath(String path) {
        mShowRecordUploadButton = false;
        mPackage.getVoiceMailFeature().setPersonalGreetingPath(path);
        setRecordSectionView();
    }

    /**
     * Sets the bypass flag before asking the activity to go back, so the repeated onBackPressed
     * call returns false and the dialog is not shown again.
     */
    private void goBack() {
        mPopBackStack = true;
        if (getActivity() != null) getActivity().onBackPressed();
    }

    /**
     * Implemented by the host activity. It receives the record/upload request and the save
     * request. The save request carries the SaveMode, the selected forwarding option and the
     * greeting flag.
     */
    public interface ManageVoiceMailFragmentListener {
        void onRecordUploadVoiceMailClick(String name, String did, String registrationId);

        void onVoiceMailSaveClick(SaveMode saveMode, String registrationId, VoiceMailOptions.OPTIONS options, boolean voiceMailFeatureEnabled, CompletionListener completionListener);

    }

    /**
     * Callbacks the host invokes when a save succeeds. From the save dialog, each one closes the
     * screen; from the save button, they do nothing.
     */
    public interface CompletionListener {
        void onForwardUpdateSuccess();

        void onGreetingUpdateSuccess();

        void onForwardAndGreetingUpdateSuccess();
    }
}

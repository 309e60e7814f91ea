/*
 * Shows and edits the auto attendant set up for one package. Each resume fetches the package's
 * auto attendant feature, and only if that succeeds fetches its extensions. The extensions are
 * merged into mExtensions by number, then the greeting section and ten digit buttons are redrawn
 * and faded in. The greeting plays through a MediaPlayer that is created on the first press and
 * prepared asynchronously, while a repeating Handler runnable moves the seek bar and time text.
 * Clicks go to the host activity through ManageAutoAttendantFragmentListener, and a connection
 * monitor disables the controls while offline.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.DrareNex.mobile.views.ExtensionView;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.models.FeatureResponse;
import com.drarenex.spikko_sdk.api.models.GetExtensionsResponse;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.AAMFeature;
import com.drarenex.spikko_sdk.api.models.user.Extension;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for every registered view and tells them apart by view id in onClick.
 */
public class ManageAutoAttendantFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ManageAutoAttendantFragment.class.getSimpleName();
    /**
     * Static, so all instances share it; the no-argument constructor ties it to the looper of the
     * thread that first initializes this class, and the counter runnable runs there.
     */
    private static final Handler HANDLER = new Handler();
    private ManageAutoAttendantFragmentListener mListener;

    private AppCompatTextView mPhoneNumberTxv;
    private RelativeLayout mRecordUploadImv;
    private AppCompatButton mChangeBtn;
    private AppCompatTextView mTimeTxv;
    private AppCompatSeekBar mSeekBar;
    private AppCompatImageButton mPlayImb;
    private RelativeLayout mPlayingRly;
    private AppCompatTextView mAddTitleTxv;
    private AppCompatTextView mClickAttendantTxv;
    private ConstraintLayout mButtonsCly;
    private ProgressBar mPlayerProgressbar;


    /**
     * Maps each digit 0 to 9 to the id of its button in the layout; initButtonMap fills it.
     */
    private Map<Integer, Integer> mButtonsMap = new HashMap<>();
    /**
     * Keyed by extension number; no entry is ever removed, so an extension missing from a later
     * response keeps its earlier data.
     */
    private Map<Integer, Extension> mExtensions = new HashMap<>();

    private PackagesItem mPackage;
    private View mView;

    /**
     * True when the feature response has a non-empty menu path or after setAutoAttendantMenuPath;
     * the change button clears it.
     */
    private boolean mHasPersonalGreeting;

    /**
     * Holds PAUSED or PLAYING for playButtonPressed; setUIToReadyToPlay sets it to PAUSED each
     * time the player section is shown.
     */
    private ManageVoiceMailFragment.PlayerState mSate;
    private MediaPlayer player = null;
    /**
     * True until a press creates the player; it is set back to true after completion, a prepare
     * failure or a section redraw, so the next press builds a new player instead of resuming.
     */
    private boolean mFirstTimePlaying = true;
    /**
     * Reposts itself every 100 ms until stopCounter removes it from HANDLER.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateCounter();
            HANDLER.postDelayed(this, 100);
        }
    };


    /**
     * The package goes into the arguments under "PackagesItem", which is the key onCreate reads
     * back.
     */
    public static ManageAutoAttendantFragment newInstance(PackagesItem packagesItem) {
        ManageAutoAttendantFragment binding = new ManageAutoAttendantFragment();
        Bundle args = new Bundle();
        args.putParcelable("PackagesItem", packagesItem);
        binding.setArguments(args);
        return binding;
    }

    public ManageAutoAttendantFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments, mPackage stays null and getAAMFeature does nothing.
            mPackage = (PackagesItem) getArguments().getParcelable("PackagesItem");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_auto_attendant, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        // findViews must run first because setListeners and init use the fields it sets, and it
        // also fills mButtonsMap, which setButtonMapListeners walks.
        findViews(view);
        configureMainColors();
        setListeners(view);
        init();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetching again on every resume reloads greeting and extensions after the host returns
        // from a record or extension screen.
        getAAMFeature();
    }

    private void getAAMFeature() {
        if (mPackage != null) {
            // Shows the divert of the first product, so the product list must not be empty.
            mPhoneNumberTxv.setText(mPackage.getProduct().get(0).getDivert());
            mView.findViewById(R.id.FMA_progress_bar).setVisibility(View.VISIBLE);
            SpikkoUtils.getInstance().getApi().getFeature(mPackage.getPackageRegistrationID(), "Extensions", new OnRequestManagerResponseListener<FeatureResponse>() {
                @Override
                public void onRequestSucceed(FeatureResponse response) {
                    mView.findViewById(R.id.FMA_progress_bar).setVisibility(View.INVISIBLE);
                    // A fresh AAMFeature replaces whatever the package held;
                    // setAutoAttendantMenuPath and startPlaying later read and write its menu
                    // path.
                    AAMFeature aamFeature = new AAMFeature();
                    aamFeature.setAutoAttendantMenuPath(response.getAutoAttendantMenuPath());
                    aamFeature.setFeatureName(response.getFeatureName());
                    aamFeature.setIsEnabled(response.getIsEnabled());
                    mPackage.setAamFeature(aamFeature);
                    // Null or empty menu path means no greeting.
                    mHasPersonalGreeting = !(response.getAutoAttendantMenuPath() == null || response.getAutoAttendantMenuPath().isEmpty());

                    // Extensions are requested only after the feature succeeds. On failure the
                    // chain stops, and neither the record section nor the buttons are redrawn.
                    getExtensions();
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    mView.findViewById(R.id.FMA_progress_bar).setVisibility(View.INVISIBLE);
                }
            });
        }
    }


    private void getExtensions() {
        SpikkoUtils.getInstance().getApi().getExtensions(mPackage.getPackageRegistrationID(), new OnRequestManagerResponseListener<List<GetExtensionsResponse>>() {
            @Override
            public void onRequestSucceed(List<GetExtensionsResponse> response) {
                if (response != null) {
                    for (GetExtensionsResponse getExtensionsResponse : response) {
                        // The number string becomes the map key, e.g. "3" becomes 3, which matches
                        // the button map key for digit 3; a non-numeric number throws
                        // NumberFormatException.
                        Integer key = Integer.valueOf(getExtensionsResponse.getNumber());
                        // An existing entry is updated in place, and only a new number gets a new
                        // Extension.
                        Extension extension = mExtensions.get(key);
                        if (extension == null) {
                            extension = new Extension();
                        }
                        extension.setNumber(key);
                        extension.setPackRegId(mPackage.getPackageRegistrationID());
                        extension.setActive(getExtensionsResponse.getActive());
                        extension.setDescription(getExtensionsResponse.getDescription());
                        extension.setDidPoolId(getExtensionsResponse.getDidPoolId());
                        extension.setDirectToVM(getExtensionsResponse.getDirectToVM());
                        extension.setDivert(getExtensionsResponse.getDivert());
                        mExtensions.put(key, extension);
                    }
                }

                // Success and failure both redraw from mExtensions, so after a failed request the
                // buttons show the previous contents.
                setRecordSectionView();
                setExtensionViews();
                showHiddenViews();
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                setRecordSectionView();
                setExtensionViews();
                showHiddenViews();
            }
        });
    }

    /**
     * Brings the title, hint and button grid to full opacity once data has been applied.
     */
    private void showHiddenViews() {
        mAddTitleTxv.animate().alpha(1);
        mClickAttendantTxv.animate().alpha(1);
        mButtonsCly.animate().alpha(1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching throws ClassCastException.
        if (context instanceof ManageAutoAttendantFragmentListener) {
            mListener = (ManageAutoAttendantFragmentListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement AutoAttendantFragmentListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Leaving the host stops the counter and releases any player so no callbacks reach this
        // fragment after detach.
        stopCounter();

        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void findViews(View view) {
        mPhoneNumberTxv = view.findViewById(R.id.FMA_phone_number_txv);
        mRecordUploadImv = view.findViewById(R.id.FMA_record_upload_imv);
        mChangeBtn = view.findViewById(R.id.FMA_change_btn);
        mTimeTxv = view.findViewById(R.id.FMA_time_txv);
        mSeekBar = view.findViewById(R.id.FMA_seek_bar);
        mPlayImb = view.findViewById(R.id.FMA_play_imb);
        mPlayingRly = view.findViewById(R.id.FMA_playing_rly);
        mAddTitleTxv = view.findViewById(R.id.FMA_add_title_txv);
        mClickAttendantTxv = view.findViewById(R.id.FMA_click_attendant_txv);
        mButtonsCly = view.findViewById(R.id.FMA_buttons_cly);
        mPlayerProgressbar = view.findViewById(R.id.FMA_player_progressbar);

        initButtonMap();
    }

    private void initButtonMap() {
        mButtonsMap.clear();
        int[] keys = new int[]{R.id.FMA_0_btn, R.id.FMA_1_btn, R.id.FMA_2_btn, R.id.FMA_3_btn, R.id.FMA_4_btn, R.id.FMA_5_btn, R.id.FMA_6_btn, R.id.FMA_7_btn, R.id.FMA_8_btn, R.id.FMA_9_btn};
        // Index i is the digit and keys[i] is its button id, e.g. 7 maps to FMA_7_btn.
        for (int i = 0; i < 10; i++) {
            mButtonsMap.put(i, keys[i]);
        }
    }

    private void setListeners(View view) {
        view.findViewById(R.id.FMA_back_btn).setOnClickListener(this);
        // FMA_5_btn is registered again in setButtonMapListeners, which sets the same listener a
        // second time.
        view.findViewById(R.id.FMA_5_btn).setOnClickListener(this);
        mRecordUploadImv.setOnClickListener(this);
        mChangeBtn.setOnClickListener(this);
        mPlayImb.setOnClickListener(this);
        setButtonMapListeners(view);
    }

    private void setButtonMapListeners(View view) {
        for (Integer key : mButtonsMap.values()) {
            ExtensionView extensionView = view.findViewById(key);
            // An id with no view in the layout is logged and skipped.
            if (extensionView != null) {
                extensionView.setOnClickListener(this);
            } else {
                Log.e(TAG, "ExtensionView not found in layout");
            }
        }
    }

    private void init() {
        setSeekBarListener();

        setConnectionStateMonitor();
    }

    private void setConnectionStateMonitor() {
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(getActivity());
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        connectionStateMonitor.observe(getViewLifecycleOwner(), isConnected -> {
            blockComponentsOnOffline(isConnected);
            // The shown flag lives in OfflineUtils, so the dialog appears once per offline period
            // and the flag is cleared on reconnect.
            if (!isConnected && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(getContext());
                OfflineUtils.setOfflineDialogShown(true);
            }
            if (isConnected) {
                OfflineUtils.setOfflineDialogShown(false);
            }
        });
    }

    /**
     * isEnabled is the connection state; each disabled control is dimmed to half alpha.
     */
    private void blockComponentsOnOffline(boolean isEnabled) {
        for (Integer key : mButtonsMap.keySet()) {
            ExtensionView extensionView = mView.findViewById(mButtonsMap.get(key));
            extensionView.setEnabled(isEnabled);
        }

        mChangeBtn.setAlpha(isEnabled ? 1 : 0.5f);
        mChangeBtn.setEnabled(isEnabled);

        mRecordUploadImv.setAlpha(isEnabled ? 1 : 0.5f);
        mRecordUploadImv.setEnabled(isEnabled);

        mTimeTxv.setAlpha(isEnabled ? 1 : 0.5f);
        mTimeTxv.setEnabled(isEnabled);

        mSeekBar.setAlpha(isEnabled ? 1 : 0.5f);
        mSeekBar.setEnabled(isEnabled);

        mPlayImb.setAlpha(isEnabled ? 1 : 0.5f);
        mPlayImb.setEnabled(isEnabled);
    }

    private void setExtensionViews() {
        // Every digit gets a state: 1 when its extension has active equal to 1, 2 for any other
        // active value, and 0 when there is no entry; e.g. extension 3 with active 0 gets state 2.
        for (Integer key : mButtonsMap.keySet()) {
            ExtensionView extensionView = mView.findViewById(mButtonsMap.get(key));
            if (mExtensions.containsKey(key)) {
                Extension extension = mExtensions.get(key);
                // A null value here would need a null to be stored, which getExtensions never
                // does.
                if (extension != null) {
                    extensionView.setState(extension.getActive() == 1 ? 1 : 2);
                } else {
                    Log.e(TAG, "Extension not found in HashMap");
                    extensionView.setState(0);
                }
            } else {
                extensionView.setState(0);
            }
        }
    }

    private void setRecordSectionView() {
        // With a greeting, the record control is hidden and the change button and player fade in.
        // Any playback is released and reset so the next play builds a player from the current
        // path.
        if (mHasPersonalGreeting) {
            mRecordUploadImv.setVisibility(View.GONE);
            mChangeBtn.setAlpha(0);
            mPlayingRly.setAlpha(0);
            mChangeBtn.setVisibility(View.VISIBLE);
            mPlayingRly.setVisibility(View.VISIBLE);
            mChangeBtn.animate().alpha(1);
            mPlayingRly.animate().alpha(1);
            stopPlaying();
            stopCounter();
            mFirstTimePlaying = true;
            setUIToReadyToPlay();
        } else {
            // Without a greeting, only the record/upload control is shown, faded in from zero
            // alpha.
            mRecordUploadImv.setAlpha(0);
            mRecordUploadImv.setVisibility(View.VISIBLE);
            mRecordUploadImv.animate().alpha(1);
            mChangeBtn.setVisibility(View.GONE);
            mPlayingRly.setVisibility(View.GONE);
        }
    }

    /**
     * These three accessors return 0 or false when there is no player, so the counter and click
     * guards work before the first play and after release.
     */
    private int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    private int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    private boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * A new player is built on every first press, and prepareAsync means the spinner replaces the
     * play button until onPrepared or onError runs.
     */
    private void startPlaying() {
        player = new MediaPlayer();

        try {

            mPlayerProgressbar.setVisibility(View.VISIBLE);
            mPlayImb.setVisibility(View.GONE);

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Streams from the stored menu path; setDataSource can throw the IOException handled
            // below.
            player.setDataSource(mPackage.getAamFeature().getAutoAttendantMenuPath());

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    mPlayerProgressbar.setVisibility(View.GONE);
                    mPlayImb.setVisibility(View.VISIBLE);

                    player.reset();
                    // Returning false makes MediaPlayer then call the completion listener, which
                    // releases the player and resets the UI.
                    return false;
                }
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mPlayerProgressbar.setVisibility(View.GONE);
                    mPlayImb.setVisibility(View.VISIBLE);

                    // The seek bar's maximum is the duration in milliseconds, so progress and
                    // seekTo share the same unit.
                    mSeekBar.setMax(getDuration());
                    player.start();
                    startCounter();
                    setUIToStartPlaying();
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlaying();
                    stopCounter();
                    mFirstTimePlaying = true;
                    setUIToReadyToPlay();

                }
            });

            // Preparation is asynchronous, so starting playback happens only in onPrepared.
            player.prepareAsync();

        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            stopPlaying();
            mPlayerProgressbar.setVisibility(View.GONE);
            mPlayImb.setVisibility(View.VISIBLE);
            mFirstTimePlaying = true;
            setUIToReadyToPlay();
        }
    }

    private void setUIToStartPlaying() {
        // mutate keeps this alpha change from spreading to other drawables that share the thumb's
        // state; the thumb is visible only while playing.
        mSeekBar.getThumb().mutate().setAlpha(255);
        mPlayImb.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_blue, (getActivity() != null ? getActivity().getTheme() : null)));
    }


    private void startCounter() {
        // The first tick comes after 200 ms, and the runnable then repeats every 100 ms.
        HANDLER.postDelayed(updateTimeRunnable, 200);
    }


    private void stopCounter() {
        HANDLER.removeCallbacks(updateTimeRunnable);
    }

    private void updateCounter() {
        if (mTimeTxv == null)
            return;
        int position = getCurrentPosition();
        // Only positions strictly between 0 and the duration are shown; the completion handler
        // resets the display to zero.
        if (position > 0 && position < getDuration()) {
            String formatted;
            mSeekBar.setProgress(position);
            // Example: position 65 400 ms gives 65.4, rounded to 65 seconds, so m is 1, s is 5 and
            // the text is "01:05"; minutes wrap at 60, so 3 700 s shows "01:40".
            int seconds = Math.round((float) position / 1000);
            long s = seconds % 60;
            long m = (seconds / 60) % 60;
            formatted = String.format(Locale.getDefault(), "%02d:%02d", m, s);

            mTimeTxv.setText(formatted);
        }
    }


    private void pausePlaying() {
        player.pause();
    }

    private void resumePlaying() {
        // Seeks to the current position before starting again from the paused point.
        player.seekTo(player.getCurrentPosition());
        player.start();
    }

    /**
     * Release and null together make the accessors return their defaults and force the next start
     * to build a new player.
     */
    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


    private void setUIToReadyToPlay() {
        mSate = ManageVoiceMailFragment.PlayerState.PAUSED;
        mPlayImb.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_blue, (getActivity() != null ? getActivity().getTheme() : null)));
        mSeekBar.setProgress(0);
        // The thumb is hidden while idle and the time text goes back to its zero string.
        mSeekBar.getThumb().mutate().setAlpha(0);
        mTimeTxv.setText(R.string.double_zero);
    }


    private void setSeekBarListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is the from-user flag, so only drags seek; setProgress from updateCounter does
                // not seek back into the player.
                if (player != null && b) {
                    player.seekTo(i);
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


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FMA_0_btn:
            case R.id.FMA_1_btn:
            case R.id.FMA_2_btn:
            case R.id.FMA_3_btn:
            case R.id.FMA_4_btn:
            case R.id.FMA_5_btn:
            case R.id.FMA_6_btn:
            case R.id.FMA_7_btn:
            case R.id.FMA_8_btn:
            case R.id.FMA_9_btn:
                // Each digit button is an ExtensionView whose number string is also the
                // mExtensions key.
                ExtensionView extView = (ExtensionView) view;
                String extNumber = extView.getNumber();
                // The Extension passed on is null for a digit with no entry, and a non-numeric
                // number throws NumberFormatException.
                mListener.onAttendantNumberClick(extNumber, mPackage.getPackageRegistrationID(), mExtensions.get(Integer.valueOf(extNumber)));
                break;

            case R.id.FMA_back_btn:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;

            case R.id.FMA_play_imb:
                playButtonPressed();
                break;

            case R.id.FMA_change_btn:
                // The change button only clears the flag locally and shows the record control
                // again; no request is made here.
                deleteButtonPressed();
                break;

            case R.id.FMA_record_upload_imv:
                if (mListener != null) {
                    // The file name is fixed, and the DID comes from the first product.
                    mListener.onRecordUploadAttendantClick("auto_attendant.aac", mPackage.getProduct().get(0).getDID(), mPackage.getPackageRegistrationID());
                }
                break;
        }

    }

    private void playButtonPressed() {
        // A press in PAUSED while not playing moves to PLAYING, building the player the first time
        // and resuming later. A press in PLAYING while playing pauses. A press whose state
        // disagrees with the player is ignored.
        switch (mSate) {
            case PAUSED:
                if (isPlaying()) {
                    return;
                }
                mSate = ManageVoiceMailFragment.PlayerState.PLAYING;
                if (mFirstTimePlaying) {
                    mFirstTimePlaying = false;
                    startPlaying();
                } else {
                    resumePlaying();
                    setUIToStartPlaying();
                }

                break;
            case PLAYING:
                if (!isPlaying()) {
                    return;
                }
                mSate = ManageVoiceMailFragment.PlayerState.PAUSED;
                pausePlaying();
                // The icon goes back to play while the counter keeps running, but the time does
                // not change because the position stays still.
                mPlayImb.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_blue, (getActivity() != null ? getActivity().getTheme() : null)));
                break;
        }
    }

    private void deleteButtonPressed() {
        mHasPersonalGreeting = false;
        setRecordSectionView();
    }

    private void configureMainColors() {
    }

    /**
     * Lets the host refresh the buttons after it adds or edits an extension.
     */
    public void addOrUpdateExtension() {
        getExtensions();
    }

    /**
     * The host calls this after a greeting upload. It needs the package's AAMFeature, which exists
     * only after a successful feature fetch, and the redraw resets the player to the new path.
     */
    public void setAutoAttendantMenuPath(String autoAttendantMenuPath) {
        mHasPersonalGreeting = true;
        mPackage.getAamFeature().setAutoAttendantMenuPath(autoAttendantMenuPath);
        setRecordSectionView();
    }

    /**
     * The host activity implements this contract, as onAttach checks; it handles digit clicks and
     * record/upload requests.
     */
    public interface ManageAutoAttendantFragmentListener {
        void onAttendantNumberClick(String number, String pacRegId, Extension extension);

        void onRecordUploadAttendantClick(String filename, String did, String packageId);
    }
}

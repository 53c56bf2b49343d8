/*
 * Drives a screen for recording, replaying and deleting one audio story for a participant of the
 * current accident. Clicks go to the presenter, while the screen callbacks switch between a
 * MediaRecorder and a MediaPlayer and swap the recorder card, player card and empty state. The
 * file path lives in the static audioPath: updateView loads it from the story, recording replaces
 * it, and saveAndContinue writes it back before navigating on. Three Handler loops (recording
 * timer, hold-to-seek, playback progress) each keep a handler and runnable that their stop methods
 * cancel and clear, and onDestroyView stops them all and releases the media objects.
 */
package unnamed;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;
import ai.driveway.insurance.ui.crsh_kit.views.Visualizer;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import com.earnix.android.drive_it.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordAudioFragment extends BaseFragment implements RecordAudioScreen {
    public final RecordAudioPresenter presenter = new RecordAudioPresenter();
    /**
     * True while nothing is playing; onResumeAction passes it to togglePlayback, so in the paused
     * state the next tap starts playback.
     */
    public boolean isPaused = true;
    public boolean standalone;
    public Button nextButton;
    public TextView skipText;
    public ImageView recordIcon = null, playIcon = null;
    public Visualizer visualizer = null;
    public TextView recordTitle, abTitle;
    public TextView descriptionText;
    public TextView currentTimeText;
    public TextView fullTimeText, timerText, tapToRecordText;
    public AppCompatSeekBar storySeekBar;
    public TextView deleteButton;
    public String timestamp = null;
    /**
     * Static, so the current recording path is shared by every instance of this fragment rather
     * than stored per screen.
     */
    public static String audioPath;
    public String storageDir = null;
    public MediaRecorder recorder = null;
    public MediaPlayer player = null;
    /**
     * True when the record button should start a new recording; startRecording clears it after a
     * successful start, stopRecording sets it again, and onRecordAction passes it to
     * toggleRecording.
     */
    public boolean isReadyToRecord = true;
    public CardView playerCard;
    public CardView recorderCard;
    public DriverInfo story;
    public Handler timerHandler;
    public Runnable timerRunnable;
    public long recordStartTime;
    public boolean timerActive;
    public Handler seekHandler;
    public Runnable seekRunnable;
    public boolean seeking;
    public int seekDirection; // 0 = stop, 1 = forward, 2 = rewind
    public Handler progressHandler;
    public Runnable progressRunnable;
    public boolean progressActive;
    /**
     * Set when a user drag pauses a playing player, so onStopTrackingTouch knows to resume it.
     */
    public boolean seekingForward;

    /**
     * Builds the fragment for one participant story; p marks standalone use, which in
     * saveAndContinue picks back-navigation or the overview instead of the next step of the flow.
     */
    public static BaseFragment newInstance(DriverInfo s, boolean p) {
        RecordAudioFragment f = new RecordAudioFragment();
        f.setStory(s);
        f.setStandalone(p);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record;
    }

    public final void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public final void setStory(DriverInfo s) {
        story = s;
    }

    public final void togglePlayback(boolean b) {
        if (b) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    public final void pausePlayback() {
        isPaused = true;
        if (player != null) player.pause();
        if (playIcon != null) playIcon.setImageResource(R.drawable.player_play);
        stopProgressUpdates();
    }

    public final void seekStep() {
        if (player != null) {
            int step = 5000;
            // Moves five seconds from the current position in the direction held in seekDirection:
            // at 12000 ms, forward gives 17000 and rewind gives 7000. The seek bar and time label
            // are refreshed right after.
            int newPosition = (int) (seekDirection == 1 ? player.getCurrentPosition() + step : player.getCurrentPosition() - step);
            player.seekTo(newPosition);
            updateSeekProgress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 200, recording starts only if the first permission was granted; a
        // denial does nothing here. Any other code goes to the base class handler.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            }
        } else {
            super.handlePermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStartView() {
        super.onStartView();
        // Restarts the visualizer animation only while the recording timer is active, so returning
        // to the screen during playback or idle leaves it stopped.
        if (visualizer != null && timerActive) {
            visualizer.restartAnimating();
        }
    }

    @Override
    public void onStopView() {
        super.onStopView();
        if (visualizer != null) {
            visualizer.stopAnimating();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three handler loops are cancelled before the media objects are released, so no
        // queued runnable reaches a released recorder or player.
        stopRecordingTimer();
        stopSeeking();
        stopProgressUpdates();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }


    @Override
    public void initUi() {

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void saveAndContinue() {
        stopPlayback();
        // Other participants are saved through the repository; the own participant (type YOU) is
        // updated directly on the accident held by the activity.
        if (story.getType() != DriverType.YOU) {
            List<DriverInfo> accidents = ServiceRegistry.INSTANCE.getParticipantRepository().getParticipants(((CrashKitActivity) getActivity()).getAccident().getId());
            // Finds this story's index in the participant list by id so the updated object can
            // replace the old entry; -1 means not found and the list is left unchanged.
            int changeIndex = -1;
            for (int i = 0; i < accidents.size(); i++) {
                if (accidents.get(i).getId().equals(story.getId())) {
                    changeIndex = i;
                    break;
                }
            }

            // The single recorded file is stored as a one-element list, or null when the recording
            // was deleted or never made.
            story.setAudioFiles(audioPath != null ? new ArrayList<>(Arrays.asList(audioPath)) : null);

            ServiceRegistry.INSTANCE.getParticipantRepository().update(story);

            if (changeIndex > -1) {
                accidents.set(changeIndex, story);
            }
        } else {
            if (audioPath != null) {
                Log.d("tester", "your story: " + audioPath);
                ((CrashKitActivity) getActivity()).getAccident().getOwnParticipant().setAudioFiles(new ArrayList<>(Arrays.asList(audioPath)));
            } else {
                ((CrashKitActivity) getActivity()).getAccident().getOwnParticipant().setAudioFiles(null);
            }
        }

        // Standalone use returns to where the user came from (back for YOU, the overview for
        // others); inside the flow, YOU goes on to adding people, DRIVER to driver details, and
        // every other type to the overview.
        if (true == standalone) {
            if (story.getType() == DriverType.YOU) {
                getActivity().onBackPressed();
            } else {
                ((CrashKitActivity) getActivity()).showOverview();
            }
        } else {
            if (story.getType() == DriverType.YOU) {
                ((CrashKitActivity) getActivity()).showFragment(AddPeopleFragment.newInstance(), AddPeopleFragment.class.getSimpleName());
            } else if (story.getType() == DriverType.DRIVER) {
                ((CrashKitActivity) getActivity()).showDriverDetails();
            } else {
                ((CrashKitActivity) getActivity()).showOverview();
            }
        }
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        presenter.attachView(this);
        setActionBar();

        bindViews(root);
        setupListeners(root);
        updateView();
    }

    public final void bindViews(View root) {
        nextButton = root.findViewById(R.id.crash_kit_next_button_label);
        skipText = root.findViewById(R.id.skipText);
        recordIcon = root.findViewById(R.id.iv_record);
        visualizer = root.findViewById(R.id.visualizer);
        playIcon = root.findViewById(R.id.iv_play);
        recordTitle = root.findViewById(R.id.tv_record_title);
        abTitle = root.findViewById(R.id.tv_ab_title);
        descriptionText = root.findViewById(R.id.tv_crash_kit_record_audio_screen_main_description_text);
        recorderCard = root.findViewById(R.id.card_recorder);
        playerCard = root.findViewById(R.id.card_player);
        deleteButton = root.findViewById(R.id.btn_player_delete);
        currentTimeText = root.findViewById(R.id.tv_story_current_time);
        fullTimeText = root.findViewById(R.id.tv_story_full_time);
        timerText = root.findViewById(R.id.tv_timer);
        tapToRecordText = root.findViewById(R.id.tv_tap_to_record);
        storySeekBar = root.findViewById(R.id.sb_story);
    }

    public final void setupListeners(View root) {
        root.findViewById(R.id.crash_kit_next_button_label).setOnClickListener(v -> presenter.onNextClicked());
        root.findViewById(R.id.arrowBack).setOnClickListener(v -> getActivity().onBackPressed());
        root.findViewById(R.id.skipText).setOnClickListener(v -> presenter.onSkipClicked());
        root.findViewById(R.id.btn_ffw).setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing fast-forward cancels any seek loop already running, such as a held
                    // rewind, before starting a forward one.
                    if (seekDirection != 0) stopSeeking();
                    seekDirection = 1;
                    startSeeking();
                    break;
                case MotionEvent.ACTION_UP:
                    // Release ends the loop only if it is still the forward one, so lifting this
                    // button does not cancel a rewind started later.
                    if (seekDirection == 1) {
                        stopSeeking();
                        seekDirection = 0;
                    }
                    break;
            }
            return true;
        });
        root.findViewById(R.id.btn_rewind).setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (seekDirection != 0) stopSeeking();
                    seekDirection = 2;
                    startSeeking();
                    break;
                case MotionEvent.ACTION_UP:
                    // Same rule as fast-forward, with direction 2.
                    if (seekDirection == 2) {
                        stopSeeking();
                        seekDirection = 0;
                    }
                    break;
            }
            return true;
        });
        storySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags react: a playing player is paused and progress updates stop so
                // the timer does not pull the thumb back, and the label previews the dragged
                // position in whole seconds, e.g. 65400 ms is formatted from 65.
                if (fromUser && player != null) {
                    if (player.isPlaying()) {
                        player.pause(); // Pause playback
                        seekingForward = true;
                        stopProgressUpdates();
                    }
                    if (currentTimeText != null) {
                        currentTimeText.setText(TimeFormatter.formatDuration(progress / 1000));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek to the position in the audio
                if (player != null) {
                    // The real seek happens only when the drag ends, using the final bar value in
                    // milliseconds, which matches setMax(player.getDuration()) in preparePlayer.
                    player.seekTo(seekBar.getProgress());
                    updateSeekProgress();
                }

                // Resume playback if it was playing before
                if (seekingForward && player != null) {
                    startProgressUpdates();
                    player.start();
                }
                // Cleared in every case so a later drag from a paused state does not resume
                // playback.
                seekingForward = false;
            }
        });
        // Deletion asks for confirmation first; only the positive button reaches the presenter,
        // while the negative one just closes the dialog.
        deleteButton.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.crash_kit_record_audio_screen_delete_message_text))
                .setPositiveButton(getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.onDeleteConfirmed();
                    }
                })
                .setNegativeButton(getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show());
        root.findViewById(R.id.iv_record).setOnClickListener(v -> presenter.onRecordClicked());
        root.findViewById(R.id.iv_play).setOnClickListener(v -> presenter.onPlayClicked());
        // The visualizer polls this callback for its level: the recorder's peak amplitude since
        // the previous poll while a recorder exists, otherwise 0.
        visualizer.setCallback(() -> recorder != null ? recorder.getMaxAmplitude() : 0);
    }

    /**
     * true starts a recording, false stops it and loads the result into the player. When the
     * permission check fails, a request is made instead and recording starts later from
     * onRequestPermissionsResult.
     */
    public final void toggleRecording(boolean b) {
        if (b) {
            if (!PermissionManager2.getInstance().isBodySensorGranted(getActivity())) {
                PermissionManager2.getInstance().requestRecordAudio(getActivity());
            } else {
                startRecording();
            }
        } else {
            stopRecording(true);
        }
    }

    public final void startPlayback() {
        isPaused = false;
        // A new player is built only when none exists, e.g. after stopPlayback released it; the
        // one prepared by preparePlayer is reused. If preparing fails it is released and the state
        // goes back to paused.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playIcon != null) {
                        playIcon.setImageResource(R.drawable.player_play);
                    }
                    stopProgressUpdates();
                    isPaused = true;
                }
            });
            try {
                player.setDataSource(audioPath);
                player.prepare();
            } catch (IOException e) {
                Log.e("AudioRecordTest", "prepare() failed");
                player.release();
                player = null;
                isPaused = true;
                return;
            }
        }
        if (playIcon != null) playIcon.setImageResource(R.drawable.player_pause);
        // When the previous run played to the end, playback restarts from 0 instead of finishing
        // at once.
        if (player.getCurrentPosition() == player.getDuration()) {
            player.seekTo(0);
        }
        player.start();

        startProgressUpdates();
    }

    public final void startRecording() {
        // storageDir is used below only as the base of the fallback path when file creation fails.
        storageDir = ServiceRegistry.INSTANCE.getAccidentDataSource()
                .resolveLabel(((CrashKitActivity) getActivity()).getAccident().getId(), getContext());

        // A yyyyMMdd_HHmmss timestamp plus .3gp names the fallback file.
        timestamp = DateFormatUtils.INSTANCE.formatTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        String audioFileName = timestamp + ".3gp";

        try {
            // FileUtils2.createFile gives the normal target in the accident's storage location; if
            // it throws, the path is built by hand from storageDir and the timestamped name.
            audioPath = FileUtils2
                    .createFile(ServiceRegistry.INSTANCE.getAccidentDataSource()
                            .resolveLabel(((CrashKitActivity) getActivity()).getAccident().getId(), getContext()))
                    .getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            audioPath = storageDir + "/" + audioFileName;
        }


        // MediaRecorder needs this order: source before output format, then output file and
        // encoder, all before prepare; the 3GPP container is paired with AMR narrowband audio.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(audioPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            // On prepare failure the recorder is released and nulled and the UI stays ready to
            // record.
            Log.e("AudioRecordTest", "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }

        // The UI switches to recording mode only after a successful start: stop icon, animated
        // visualizer, stop hint, and isReadyToRecord false so the next tap stops.
        recorder.start();
        startRecordingTimer();

        recordIcon.setImageResource(R.drawable.player_stop);
        visualizer.setVisibility(View.VISIBLE);
        visualizer.restartAnimating();
        tapToRecordText.setText(R.string.crash_kit_record_audio_screen_tap_stop_label);
        isReadyToRecord = false;
        setTitle(false);
    }

    public final void stopPlayback() {
        isPaused = true;
        if (player != null) {
            player.stop();
            player.release();
        }
        // player is nulled even when it was already null, so the next startPlayback builds a fresh
        // one; the seek bar and time label go back to 0.
        player = null;
        if (playIcon != null) playIcon.setImageResource(R.drawable.player_play);
        stopProgressUpdates();
        resetProgress();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        presenter.onViewPaused();
    }

    /**
     * Stops and releases any active recorder and its timer. doPrepare true also restores the
     * record UI and loads the new file into the player; false, as used when the story is
     * destroyed, skips both.
     */
    public final void stopRecording(boolean doPrepare) {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        stopRecordingTimer();
        if (doPrepare) {
            recordIcon.setImageResource(R.drawable.player_record);
            visualizer.setVisibility(View.INVISIBLE);
            visualizer.stopAnimating();
            tapToRecordText.setText(R.string.crash_kit_record_audio_screen_tap_record_label);
            preparePlayer();
        }
        isReadyToRecord = true;
    }

    /**
     * Switches the screen to player mode and prepares a new MediaPlayer for audioPath
     * synchronously, so the total time and seek bar maximum come from its duration. On failure the
     * player is released and nulled, leaving startPlayback to try again on the next play.
     */
    public final void preparePlayer() {
        setTitle(false);
        playerCard.setVisibility(View.VISIBLE);
        recorderCard.setVisibility(View.GONE);
        nextButton.setEnabled(true);
        skipText.setVisibility(View.GONE);
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playIcon != null) {
                    playIcon.setImageResource(R.drawable.player_play);
                }
                stopProgressUpdates();
                isPaused = true;
            }
        });
        try {
            player.setDataSource(audioPath);
            player.prepare();
            // Duration is in milliseconds and the label gets whole seconds, e.g. 95800 ms becomes
            // 95.
            fullTimeText.setText(TimeFormatter.formatDuration(player.getDuration() / 1000));
            storySeekBar.setMax(player.getDuration());
        } catch (IOException e) {
            Log.e("AudioRecordTest", "prepare() failed");
            player.release();
            player = null;
        }
    }

    /**
     * Can be called repeatedly: after the first call the handler is null, so later calls only
     * clear the flag.
     */
    public final void stopProgressUpdates() {
        progressActive = false;
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
            progressRunnable = null;
        }
    }

    /**
     * The null checks let this run before views are bound.
     */
    public final void resetProgress() {
        if (storySeekBar != null) storySeekBar.setProgress(0);
        if (currentTimeText != null) currentTimeText.setText(TimeFormatter.formatDuration(0));
    }

    /**
     * true shows the empty-state action bar title, false the title used once a story exists.
     */
    public final void setTitle(boolean isEmptyState) {
        if (isEmptyState) {
            abTitle.setText(R.string.crash_kit_record_audio_label);
        } else {
            abTitle.setText(R.string.crash_kit_story_record_label);
        }
    }

    /**
     * Empty state: recorder visible, player hidden, skip offered, next disabled until a recording
     * exists, and all three time labels at zero.
     */
    public final void showEmptyState() {
        recorderCard.setVisibility(View.VISIBLE);
        playerCard.setVisibility(View.GONE);
        skipText.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        currentTimeText.setText(TimeFormatter.formatDuration(0));
        fullTimeText.setText(TimeFormatter.formatDuration(0));
        timerText.setText(TimeFormatter.formatDuration(0));
        setTitle(true);
    }

    /**
     * Fills title and description from the story: fixed texts for YOU, otherwise the participant's
     * name, or "Story" and "other" when the name is empty. The static audioPath is then reset from
     * this story, so it never carries over a previous story's file; nothing happens when story is
     * null.
     */
    public final void updateView() {
        if (story != null) {
            if (story.getType() == DriverType.YOU) {
                recordTitle.setText(R.string.crash_kit_record_audio_screen_your_story_label);
                descriptionText.setText(R.string.crash_kit_record_audio_screen_main_description_text);
            } else {
                if (story.getName().isEmpty()) {
                    recordTitle.setText("Story");
                    descriptionText.setText(StringResources.format(requireContext(), R.string.crash_kit_record_audio_screen_user_side_description_text, "other"));
                } else {
                    recordTitle.setText(StringResources.format(requireContext(), R.string.crash_kit_record_audio_screen_participant_story_label, story.getName()));
                    descriptionText.setText(StringResources.format(requireContext(), R.string.crash_kit_record_audio_screen_user_side_description_text, story.getName()));
                }
            }
            if (PersonFactory.hasAudio(story)) {
                // Only the story's first audio file is used.
                audioPath = (String) story.getAudioFiles().get(0);
                preparePlayer();
            } else {
                audioPath = null;
                showEmptyState();
            }
        }
    }

    @Override
    public void onDestroyStory() {
        // false skips preparing a player for a file that is about to be deleted.
        stopRecording(false);
        stopPlayback();
        isPaused = true;
        isReadyToRecord = true;
        if (audioPath != null) {
            // The file on disk is deleted and the path cleared before the presenter is asked to
            // continue as if next were clicked.
            new File(audioPath).delete();
            Log.d("tester", "deleteStory: " + audioPath);
            audioPath = null;
        }
        presenter.onNextClicked();
    }

    @Override
    public void onRecordAction() {
        toggleRecording(isReadyToRecord);
    }

    @Override
    public void onResetAction() {
        // A playing player is stopped and released, which also resets progress; a paused one only
        // needs the progress reset.
        if (!isPaused) {
            stopPlayback();
        } else {
            resetProgress();
        }
        if (audioPath != null) {
            new File(audioPath).delete();
            Log.d("tester", "deleteStory: " + audioPath);
            audioPath = null;
        }
        showEmptyState();
    }

    @Override
    public void onResumeAction() {
        // isPaused true starts or resumes playback, false pauses it.
        togglePlayback(isPaused);
    }

    /**
     * First tick runs at once, then every 20 ms while timerActive, showing elapsed wall-clock
     * seconds since recordStartTime.
     */
    public void startRecordingTimer() {
        recordStartTime = System.currentTimeMillis();
        timerActive = true;
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends quietly once the timer was stopped or the recorder or visualizer
                // is gone.
                if (timerHandler == null || visualizer == null || recorder == null) return;
                long elapsed = System.currentTimeMillis() - recordStartTime;
                // Recording stops automatically after five minutes
                if (elapsed > 5 * 60 * 1000) {
                    // The limit works out to 300000 ms, so a tick at 300020 ms ends the recording;
                    // passing true prepares the player just as a manual stop does.
                    stopRecording(true);
                    return;
                }
                if (timerText != null) {
                    timerText.setText(TimeFormatter.formatDuration(elapsed / 1000));
                }
                if (timerActive) {
                    timerHandler.postDelayed(this, 20);
                }
            }
        };
        timerHandler.postDelayed(timerRunnable, 0);
    }

    /**
     * The handler and runnable are nulled so the tick's own null check stops a run already in
     * progress from rescheduling.
     */
    public final void stopRecordingTimer() {
        timerActive = false;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null;
            timerRunnable = null;
        }
    }

    /**
     * Runs seekStep at once and then every 500 ms while seeking, so holding a button for two
     * seconds gives about five steps of five seconds each.
     */
    public void startSeeking() {
        seeking = true;
        seekHandler = new Handler();
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                if (seekHandler == null) return;
                seekStep();
                if (seeking) {
                    seekHandler.postDelayed(this, 500);
                }
            }
        };
        seekHandler.postDelayed(seekRunnable, 0);
    }

    /**
     * Refreshes the seek bar and current time from the player every 20 ms while progressActive.
     */
    public void startProgressUpdates() {
        progressActive = true;
        progressHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressHandler == null) return;
                updateSeekProgress();
                if (progressActive) {
                    progressHandler.postDelayed(this, 20);
                }
            }
        };
        progressHandler.postDelayed(progressRunnable, 0);
    }

    /**
     * The bar and the player position are both in milliseconds; the label shows whole seconds.
     */
    public final void updateSeekProgress() {
        if (player != null && storySeekBar != null && currentTimeText != null) {
            int currentPosition = player.getCurrentPosition();
            storySeekBar.setProgress(currentPosition);
            currentTimeText.setText(TimeFormatter.formatDuration(currentPosition / 1000));
        }
    }

    /**
     * Same cancel-and-clear pattern as the other stop methods; seekDirection is left for the touch
     * handlers to reset.
     */
    public final void stopSeeking() {
        seeking = false;
        if (seekHandler != null) {
            seekHandler.removeCallbacks(seekRunnable);
            seekHandler = null;
            seekRunnable = null;
        }
    }

    /**
     * The hosting activity must implement ActionBarHost, or this cast throws.
     */
    @Override
    public void setActionBar() {
        ((ActionBarHost) getActivity()).setActionBarLayout(R.layout.action_bar_record);
    }
}

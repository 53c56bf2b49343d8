/*
 * Shows a review of the accident held by the hosting CrashKitActivity: date and time, a map at the
 * crash location, photos, drivers, the chosen car and a recorded story with a small audio player.
 * onViewCreated attaches the presenter, binds views, wires listeners and then setupViews fills
 * each section, so views must be bound before anything touches them. Playback state is shared
 * between paused, mediaPlayer and two Handler loops: one refreshes the seek bar every 20 ms while
 * playing, the other jumps 5 seconds every 500 ms while fast-forward or rewind is held. Many
 * clicks hand off to the GeocodePresenter, which reports back through the ReviewView callbacks
 * such as onLocationChanged and setLocationText.
 */
package unnamed;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;
import ai.driveway.insurance.views.DrivewayCardView;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every getActivity() cast in this class assumes the host is a CrashKitActivity; any other host
 * throws ClassCastException.
 */
public class ReviewFragment extends BaseFragment implements ReviewView {
    /**
     * Created with the fragment, attached to this view in onViewCreated and started on every
     * onStart.
     */
    public final GeocodePresenter presenter = new GeocodePresenter();
    /**
     * True whenever audio is not playing; the play button passes it to togglePlayback, so
     * completion, pause, stop and a failed prepare all set it back to true.
     */
    public boolean paused = true;
    public boolean readOnly = false;
    public Button saveButton;
    public CardView playerCard;
    public ImageView playButton = null;
    /**
     * Null until preparePlayer succeeds and set back to null after each release, so every use
     * checks for null first.
     */
    public MediaPlayer mediaPlayer = null;
    public AppCompatSeekBar storySeekBar;
    public TextView currentTimeText;
    public TextView fullTimeText;
    public RecyclerView photosRecycler;

    public PhotosAdapter photosAdapter;

    public ParticipantsAdapter participantsAdapter;

    public SupportMapFragment mapFragment;
    public GoogleMap googleMap;

    /**
     * True while the 20 ms progress loop may reschedule itself; cleared by stopSeekUpdates.
     */
    public boolean seekUpdating;
    public Handler seekHandler;
    public Runnable seekRunnable;
    /**
     * True while the 500 ms skip loop may reschedule itself; cleared by stopSeeking.
     */
    public boolean seeking;
    /**
     * Set when a drag on the seek bar paused a playing player, so onStopTrackingTouch knows to
     * start it again.
     */
    public boolean tracking;
    /**
     * 0 means no held seek button, 1 fast-forward and 2 rewind, as set by the two touch listeners.
     */
    public int seekDirection;
    public Handler seekingHandler;
    public Runnable seekingRunnable;
    public TextView deletePlayerButton;
    public TextView recordTitle;
    public RecyclerView participantsRecycler;
    public Button submitButton;
    public ImageView shareButton;
    public RelativeLayout buttonsLayout;
    public TextView explanationText;
    public DrivewayCardView photosCard;
    public DrivewayCardView carCard;
    public TextView carTitle;
    public TextView locationText;

    /**
     * readOnly is set before any view exists, so setupViews reads its final value.
     */
    public static BaseFragment newInstance(boolean readOnly) {
        ReviewFragment reviewFragment = new ReviewFragment();
        reviewFragment.setReadOnly(readOnly);
        return reviewFragment;
    }

    /**
     * Must run before setupListeners and setupViews, which dereference these fields; saveButton
     * uses the same view id that setupListeners gives the save click.
     */
    public final void bindViews(View view) {
        playButton = view.findViewById(R.id.iv_play);
        playerCard = view.findViewById(R.id.card_player);
        deletePlayerButton = view.findViewById(R.id.btn_player_delete);
        recordTitle = view.findViewById(R.id.tv_record_title);
        currentTimeText = view.findViewById(R.id.tv_story_current_time);
        fullTimeText = view.findViewById(R.id.tv_story_full_time);
        storySeekBar = view.findViewById(R.id.sb_story);
        recordTitle.setText(R.string.crash_kit_record_audio_screen_your_story_label);
        photosCard = view.findViewById(R.id.card_photos);
        photosRecycler = view.findViewById(R.id.recycler_photos);
        carCard = view.findViewById(R.id.card_car);
        carTitle = view.findViewById(R.id.tv_car_title);
        participantsRecycler = view.findViewById(R.id.recycler_participants);
        explanationText = view.findViewById(R.id.tv_crash_kit_review_screen_explanation_text);
        submitButton = view.findViewById(R.id.btn_want_submit);
        buttonsLayout = view.findViewById(R.id.rl_buttons);
        shareButton = view.findViewById(R.id.iv_share);
        saveButton = view.findViewById(R.id.crash_kit_save_button_label);
    }

    /**
     * The argument is the current paused flag: true means nothing is playing, so playback starts;
     * false means it is playing, so it pauses.
     */
    public final void togglePlayback(boolean paused) {
        if (paused) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Keeps the player prepared and at its position, so the next start resumes there; stopping the
     * update loop freezes the seek bar.
     */
    public final void pausePlayback() {
        paused = true;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.player_play);
        }
        stopSeekUpdates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both loops are stopped before release, so no queued tick reaches a released player;
        // nulling the field makes a later startPlayback prepare again.
        stopSeeking();
        // stop play back upon leaving
        stopSeekUpdates();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Prepares synchronously on the calling thread; on success the total time and the seek bar
     * maximum are set from the duration in milliseconds.
     */
    public final void preparePlayer(String dataSource) {
        mediaPlayer = new MediaPlayer();
        // On natural end the icon and paused flag are reset so the next tap goes through
        // startPlayback, and the progress loop stops.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.player_play);
                }
                stopSeekUpdates();
                paused = true;
            }
        });
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepare();
            // Integer division drops the fraction: a duration of 83500 ms is shown as 83 seconds
            // while the seek bar maximum stays 83500.
            fullTimeText.setText(TimeFormatter.formatDuration(mediaPlayer.getDuration() / 1000));
            storySeekBar.setMax(mediaPlayer.getDuration());
        } catch (IOException e) {
            // A failed prepare leaves mediaPlayer null, which startPlayback checks to undo its
            // paused change.
            Log.e("tester", "prepare() failed");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Null checks let this run even when the views have not been bound.
     */
    public final void resetProgress() {
        if (storySeekBar != null) {
            storySeekBar.setProgress(0);
        }
        if (currentTimeText != null)
            currentTimeText.setText(TimeFormatter.formatDuration(0L));
    }

    @Override
    public void onStart() {
        super.onStart();

        this.presenter.start();
    }

    /**
     * Moves 5000 ms forward for direction 1 and back otherwise: from 12000 ms it goes to 17000 or
     * 7000, then the bar and label follow.
     */
    public final void skipSeek() {
        if (mediaPlayer != null) {
            int progress;
            if (seekDirection == 1) {
                progress = mediaPlayer.getCurrentPosition() + 5000;
            } else {
                progress = mediaPlayer.getCurrentPosition() - 5000;
            }
            mediaPlayer.seekTo(progress);
            updateProgress();
        }
    }

    /**
     * Looks up the accident's vehicle by id in a copy of the stored vehicle list and shows make,
     * model and year; with no vehicle the "other" label is shown.
     */
    public final void setupCarSection() {
        // first show selected
        VehicleData vehicleData = ((CrashKitActivity) getActivity()).getAccident().getVehicle();
        if (vehicleData != null) {
            // The cached vehicle list, read as it stands (no network round trip).
            List<VehicleData> vehiclesData = new ArrayList<>(ServiceRegistry.INSTANCE.getVehiclesStore().getRawItems());
            for (VehicleData obj : vehiclesData) {
                // Both id and details are checked for null; if no entry matches, the title keeps
                // its layout text, and a later match overwrites an earlier one.
                if (obj.getId() != null && obj.getId().equals(vehicleData.getId()) && obj.getDetails() != null) {
                    carTitle.setText(obj.getDetails().getMake() + " " + obj.getDetails().getModel() + " "
                            + obj.getDetails().getYear());
                }
            }
        } else {
            carTitle.setText(R.string.crash_kit_your_car_screen_other_label);
        }
        // The car card click goes to presenter.showLoading.
        carCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showLoading();
            }
        });
    }

    /**
     * Date and time both come from the same accident date, formatted separately.
     */
    public final void bindDateTime(View v) {
        ((TextView) v.findViewById(R.id.tv_date))
                .setText(DateFormats.formatDate(((CrashKitActivity) getActivity()).getAccident().getDate()));
        ((TextView) v.findViewById(R.id.tv_time))
                .setText(DateFormats.formatTime(((CrashKitActivity) getActivity()).getAccident().getDate()));
    }

    public final void setupListeners(View view) {
        // Bound here rather than in bindViews; setLocationText relies on it, and setupMap, which
        // leads to that callback, runs only afterwards.
        this.locationText = view.findViewById(R.id.location);
        view.findViewById(R.id.arrowBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The save click calls presenter.onStop and the share click passes the accident id to
        // presenter.showMessage.
        view.findViewById(R.id.crash_kit_save_button_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onStop();
            }
        });
        view.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showMessage(((CrashKitActivity) getActivity()).getAccident().getId());
            }
        });
        view.findViewById(R.id.crash_kit_delete_button_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the accident asks first; only the yes button passes its id to
                // presenter.showTitle, no just closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.crash_kit_review_screen_delete_accedent_confirmation_text))
                        .setPositiveButton(getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                presenter.showTitle(((CrashKitActivity) getActivity()).getAccident().getId());
                            }
                        })
                        .setNegativeButton(getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();

            }
        });
        // The submit button passes the accident id to presenter.showError, while the "want submit"
        // button calls presenter.onDestroy.
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showError(((CrashKitActivity) getActivity()).getAccident().getId());
            }
        });
        view.findViewById(R.id.btn_want_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDestroy();
            }
        });
        // The date card click calls presenter.hideLoading.
        view.findViewById(R.id.card_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.hideLoading();
            }
        });
        // Press-and-hold fast-forward: a press stops any running skip loop before starting a
        // forward one, so only one loop runs at a time.
        view.findViewById(R.id.btn_ffw).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (seekDirection != 0) {
                            stopSeeking();
                        }

                        seekDirection = 1;
                        startSeeking();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Release ends the loop only if this button still owns the direction, so
                        // it cannot stop a loop started by the rewind button.
                        if (seekDirection == 1) {
                            stopSeeking();
                            seekDirection = 0;
                        }
                        break;
                    }
                }
                // Returning true consumes the press, which is what makes the matching ACTION_UP
                // arrive here.
                return true;
            }
        });

        // Same press-and-hold logic as fast-forward, with direction 2 so skipSeek moves back.
        view.findViewById(R.id.btn_rewind).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (seekDirection != 0) {
                            stopSeeking();
                        }

                        seekDirection = 2;
                        startSeeking();

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (seekDirection == 2) {
                            stopSeeking();
                            seekDirection = 0;
                        }
                        break;
                    }
                }
                return true;
            }
        });
        storySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user act here; updateProgress sets progress with fromUser
                // false, so the two do not fight.
                if (fromUser && mediaPlayer != null) {
                    // On the first move while playing, playback and the update loop stop so the
                    // thumb is not pulled back to the playing position, and tracking records that
                    // it must resume.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        tracking = true;
                        stopSeekUpdates();
                    }

                    if (currentTimeText != null) {
                        // The label follows the thumb: progress 45500 ms shows as 45 seconds.
                        currentTimeText.setText(TimeFormatter.formatDuration(progress / 1000));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release the player jumps to the chosen millisecond and the display catches up;
            // playback resumes only if the drag paused it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    updateProgress();
                }

                if (tracking && mediaPlayer != null) {
                    startSeekUpdates();
                    mediaPlayer.start();
                }
                tracking = false;
            }
        });
        view.findViewById(R.id.btn_player_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the recording asks first; only yes calls deleteRecording.
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.crash_kit_record_audio_screen_delete_message_text))
                        .setPositiveButton(getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleteRecording();
                            }
                        })
                        .setNegativeButton(getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // Reads paused at click time, so each tap flips between play and pause.
        view.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback(paused);
            }
        });
    }

    /**
     * Opens the location map screen unless the review is read-only.
     */
    @Override
    public void onPhotoCardClick() {
        if (!readOnly)
            ((CrashKitActivity) getActivity()).showFragment(LocationMapFragment.newInstance(true),
                    LocationMapFragment.class.getSimpleName());
    }

    /**
     * Each call puts a new SupportMapFragment into the map container; the map arrives later in
     * onMapReady.
     */
    public final void setupMap() {
        getChildFragmentManager().beginTransaction().replace(R.id.map, (mapFragment = SupportMapFragment.newInstance())).commit();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The callback may come after the fragment is detached, when the host casts below
                // would fail.
                if (ReviewFragment.this.getActivity() == null) {
                    return;
                }
                ReviewFragment.this.googleMap = googleMap;
                if (ReviewFragment.this.googleMap != null) {
                    // map settings
                    ReviewFragment.this.googleMap.getUiSettings().setMapToolbarEnabled(false);

                    android.location.Location crashLocation = ((CrashKitActivity) ReviewFragment.this.getActivity()).getAccident().getLocation();
                    CameraPosition crashCameraPosition = ((CrashKitActivity) ReviewFragment.this.getActivity()).getAccident().getCameraPosition();

                    //move camera to crash position
                    ReviewFragment.this.presenter.onCameraMoved(crashLocation, crashCameraPosition);

                    ReviewFragment.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(LatLng latLng) {
                            // A tap on the map calls presenter.showEmptyState.
                            ReviewFragment.this.presenter.showEmptyState();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same navigation as onPhotoCardClick, with a check that the fragment is still attached.
     */
    @Override
    public void onPhotoListClick() {
        if (!readOnly && getActivity() != null) {
            ((CrashKitActivity) getActivity()).showFragment(LocationMapFragment.newInstance(true),
                    LocationMapFragment.class.getSimpleName());
        }
    }

    /**
     * With no images the photo card is hidden; otherwise images fill a grid four columns wide, so
     * six images take two rows of four and two.
     */
    public final void setupPhotos() {
        ArrayList<String> images = ((CrashKitActivity) getActivity()).getAccident().getImages();
        if (images == null || images.isEmpty()) {
            photosCard.setVisibility(View.GONE);
        } else {
            photosRecycler.setHasFixedSize(true);
            photosRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
            photosAdapter = new PhotosAdapter(images);
            photosRecycler.setAdapter(photosAdapter);
        }

        // Both click listeners are set even when the card is hidden, and both call
        // presenter.showRetry.
        photosCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showRetry();
            }
        });

        photosRecycler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showRetry();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_review;
    }

    @Override
    public void onInitialize() {

    }

    @Override
    public void setupActionBar() {
        ((BaseActivity) getActivity()).setActionBarLayout(R.layout.action_bar_review);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    /** The report was deleted: nothing is left to review. */
    @Override
    public void onDataChanged() {
        // Checked because the callback may arrive after the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Removes the current accident from the data source, then closes the host activity.
     */
    @Override
    public void onClose() {
        ServiceRegistry.INSTANCE.getAccidentDataSource().remove(((CrashKitActivity) getActivity()).getAccident());
        getActivity().finish();
    }

    /**
     * Passes the report id to the accident data source's contains query.
     */
    @Override
    public void onReport(String reportID) {
        ServiceRegistry.INSTANCE.getAccidentDataSource().contains(reportID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached first so any callback set off during setup finds a view.
        this.presenter.attachView(this);
        bindViews(view);
        setupListeners(view);
        setupViews();
        bindDateTime(view);
    }

    @Override
    public void onSubmitted(String reportID) {
        // After the data source call with the id, navigation goes back as if the user pressed
        // back.
        ServiceRegistry.INSTANCE.getAccidentDataSource().isFavorite(reportID);
        getActivity().onBackPressed();
    }

    @Override
    public void onReportUpdated(String reportID) {
        ServiceRegistry.INSTANCE.getAccidentDataSource().isPinned(reportID);
    }


    @Override
    public void openWebsite() {
        // Opens a fixed web address in whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
        startActivity(browserIntent);
    }

    @Override
    public void onMessage(String message) {

    }


    @Override
    public void onLocationChanged(LatLng latLng, CameraPosition lastPosition) {
        // Ignored until the map is ready; each call adds another marker, and the camera jumps
        // without animation to the point at the zoom from lastPosition, which must be non-null.
        if (googleMap != null) {
            // move marker
            googleMap.addMarker(new MarkerOptions().position(latLng));
            // move camera
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, lastPosition.zoom));

            // reverse geocode to get the location text
            this.presenter.reverseGeocode(getActivity(), latLng);
        }
    }

    @Override
    public void setLocationText(String location) {
        // update location text
        locationText.setText(location);
    }

    /**
     * Opens the vehicle screen unless the review is read-only.
     */
    @Override
    public void navigateToVehicles() {
        if (!readOnly)
            ((CrashKitActivity) getActivity()).showFragment(
                    YourCarFragment.newInstance(true),
                    YourCarFragment.class.getSimpleName());
    }

    /**
     * Opens the confirm screen unless the review is read-only.
     */
    @Override
    public void navigateToSettings() {
        if (!readOnly)
            ((CrashKitActivity) getActivity()).showFragment(
                    ConfirmFragment.newInstance(true),
                    ConfirmFragment.class.getSimpleName());
    }

    /**
     * Stops and releases the player if it is playing, deletes the first recording file, clears the
     * driver's recordings and hides the player card; the accident must have a driver.
     */
    public final void deleteRecording() {
        DriverInfo participantData = ((CrashKitActivity) getActivity()).getAccident().getDriver();

        if (!paused) {
            stopPlayer();
        }
        //delete file
        if ((participantData.getRecordings() != null) && (participantData.getRecordings().get(0) != null)) {
            File file = new File(participantData.getRecordings().get(0));
            file.delete();
            Log.d("tester", "deleteStory: " + participantData.getRecordings().get(0));
        }
        participantData.setRecordings(null);
        playerCard.setVisibility(View.GONE);
    }

    /**
     * Keeps only non-null participants of type DRIVER; a click opens AddDriverFragment as
     * editable, or its read-only variant when readOnly is set.
     */
    public final void setupParticipants() {
        List<DriverInfo> result = new ArrayList<>();

        List<DriverInfo> userDetailsToShow = PersonFactory
                .forAccident(ServiceRegistry
                        .INSTANCE
                        .getParticipantRepository()
                        .getParticipants(((CrashKitActivity) getActivity()).getAccident().getId()),
                        ((CrashKitActivity) getActivity()).getAccident().getId());

        if (userDetailsToShow != null) {
            for (DriverInfo userDetail : userDetailsToShow) {
                if ((userDetail != null) && (userDetail.getType() == DriverType.DRIVER)) {
                    result.add(userDetail);
                }
            }
        }

        participantsRecycler.setHasFixedSize(true);
        participantsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        participantsAdapter = new ParticipantsAdapter(getContext(),
                result,
                new ParticipantsAdapter.OnParticipantClickListener() {
                    @Override
                    public void onParticipantClick(DriverInfo personToEdit) {
                        if (!readOnly) {
                            ((CrashKitActivity) getActivity()).showFragment(
                                    AddDriverFragment.newInstance(personToEdit),
                                    AddDriverFragment.class.getSimpleName());
                        } else {
                            ((CrashKitActivity) getActivity()).showFragment(
                                    AddDriverFragment.newInstanceEditable(personToEdit, false),
                                    AddDriverFragment.class.getSimpleName());

                        }
                    }
                });

        participantsRecycler.setAdapter(participantsAdapter);
    }

    /**
     * Does nothing if the driver has no recording; a released player is prepared again from the
     * first recording before starting.
     */
    public final void startPlayback() {
        DriverInfo driverToPlay = ((CrashKitActivity) getActivity()).getAccident().getDriver();

        if (PersonFactory.hasRecording(driverToPlay)) {
            paused = false;

            if (mediaPlayer == null) {
                preparePlayer(driverToPlay.getRecordings().get(0));
            }

            // Prepare failed: paused goes back to true so the next tap tries again.
            if (mediaPlayer == null) {
                paused = true;
                return;
            }

            if (playButton != null) {
                playButton.setImageResource(R.drawable.player_pause);
            }

            mediaPlayer.start();

            startSeekUpdates();
        }
    }

    /**
     * Runs once at once and then every 500 ms while seeking stays true; holding for one second
     * runs ticks at 0, 500 and 1000 ms and so moves up to 15 seconds.
     */
    public void startSeeking() {
        seeking = true;
        seekingHandler = new Handler();

        seekingRunnable = new Runnable() {
            public void run() {
                // After stopSeeking nulls the handler, a tick already running does nothing.
                if (seekingHandler != null) {
                    skipSeek();

                    if (seeking) {
                        seekingHandler.postDelayed(this, 500);
                    }
                }
            }
        };

        seekingHandler.postDelayed(seekingRunnable, 0);
    }

    /**
     * The Handler is bound to the calling thread's Looper; the loop refreshes progress every 20
     * ms, about 50 times per second, while seekUpdating stays true.
     */
    public void startSeekUpdates() {
        seekUpdating = true;
        seekHandler = new Handler();

        seekRunnable = new Runnable() {
            public void run() {
                if (seekHandler != null) {
                    updateProgress();

                    if (seekUpdating) {
                        seekHandler.postDelayed(this, 20);
                    }
                }
            }
        };

        seekHandler.postDelayed(seekRunnable, 0);
    }

    /**
     * Clearing the flag stops the runnable from posting itself again, and nulling the handler
     * makes any queued tick a no-op.
     */
    public final void stopSeekUpdates() {
        seekUpdating = false;
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(seekRunnable);
            seekHandler = null;
            seekRunnable = null;
        }
    }

    /**
     * Unlike pausePlayback this releases the player and resets the bar to 0, so the next play
     * prepares the file again from the start.
     */
    public final void stopPlayer() {
        paused = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (playButton != null) {
            playButton.setImageResource(R.drawable.player_play);
        }
        stopSeekUpdates();
        resetProgress();
    }

    /**
     * Clearing seeking stops rescheduling; removing callbacks drops the pending tick.
     */
    public final void stopSeeking() {
        seeking = false;
        if (seekingHandler != null) {
            seekingHandler.removeCallbacks(seekingRunnable);
            seekingHandler = null;
            seekingRunnable = null;
        }
    }

    public final void setupViews() {
        DriverInfo participantData = ((CrashKitActivity) getActivity()).getAccident().getDriver();
        // With a recording the player is prepared here, so the total time shows before the first
        // play.
        if (!PersonFactory.hasRecording(participantData)) {
            playerCard.setVisibility(View.GONE);
        } else {
            preparePlayer(participantData.getRecordings().get(0));
        }

        // readOnly hides the delete, save, submit and explanation controls and shows only the
        // buttons row, which the editable screen hides.
        deletePlayerButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        submitButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        explanationText.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        buttonsLayout.setVisibility(readOnly ? View.VISIBLE : View.GONE);

        // Each section reads the same accident from the host activity.
        setupMap();
        setupPhotos();
        setupParticipants();
        setupCarSection();
    }

    public final void updateProgress() {
        if (mediaPlayer != null && storySeekBar != null && currentTimeText != null) {
            // The position is in milliseconds, matching the seek bar maximum set in preparePlayer;
            // the label shows whole seconds.
            int pos = mediaPlayer.getCurrentPosition();
            Log.d("tester", "updatePosition: " + pos);
            storySeekBar.setProgress(pos);
            currentTimeText.setText(TimeFormatter.formatDuration(pos / 1000));
        }
    }

    /**
     * setupViews reads this once, so it must be set before the view is created, while the click
     * checks read it each time.
     */
    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}

/*
 * Drives a screen for entering or reviewing a driver's details and four document photos (front and
 * back of licence, insurance, licence plate). onViewCreated binds the views, takes the driver from
 * a factory argument or else from the participant repository, fills the form only when a driver
 * was passed in, and locks it when not editable. Slot clicks go to the presenter. The view
 * callbacks showEmptyState, showProgress, showErrorState and refresh each open the photo picker
 * for one slot, and the picked bitmap is saved to a file whose path fills that slot. hideProgress
 * checks the phone, saves a rebuilt DriverInfo and moves on to audio recording.
 */
package unnamed;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.earnix.android.drive_it.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddDriverFragment extends BaseFragment implements PresenterView {
    public static final String TAG = AddDriverFragment.class.getSimpleName();

    /**
     * Request code of the slot the picker was last opened for; -1 until a picker is opened.
     * onActivityResult reads it to know which slot the returned photo belongs to.
     */
    public int pendingRequestCode = -1;

    public EditText firstNameField;
    public EditText lastNameField;
    public EditText phoneField;
    public EditText licenseNumberField;
    public EditText address1Field;
    public EditText address2Field;
    public EditText cityField;
    public EditText zipField;
    public AppCompatSpinner countrySpinner;
    public AppCompatSpinner stateSpinner;
    public EditText stateEditText;
    public RelativeLayout frontLicenseLayout;
    public RelativeLayout backLicenseLayout;
    public RelativeLayout insuranceLayout;
    public RelativeLayout licensePlateLayout;
    public LinearLayout frontLicenseContainer;
    public LinearLayout backLicenseContainer;
    public LinearLayout insuranceContainer;
    public LinearLayout licensePlateContainer;
    public ImageView frontLicenseImage;
    public ImageView backLicenseImage;
    public ImageView insuranceImage;
    public ImageView licensePlateImage;
    public ImageView frontIndicator;
    public ImageView backIndicator;
    public ImageView insuranceIndicator;
    public ImageView plateIndicator;

    public TextView deleteTextView;
    public Button nextButton;
    public CountryAdapter countryAdapter;
    public ArrayAdapter<String> stateAdapter;

    /**
     * Absolute file paths of the four slot photos; an empty or null value means the slot has no
     * photo.
     */
    public String frontLicensePath;
    public String backLicensePath;
    public String insurancePath;
    public String platePath;

    /**
     * Set only by setDriver, so a driver loaded from the repository in onViewCreated leaves this
     * false and the form starts blank. It also controls whether empty slots show their indicator
     * and is passed on to the next screen.
     */
    public boolean prefilled;


    /**
     * Driver being edited. Its ids, type and attachments are copied into the saved record, and its
     * stored photo paths decide which files may be deleted.
     */
    public DriverInfo driver = null;
    /**
     * When false, onViewCreated makes the whole form read-only once it is populated.
     */
    public boolean editable = true;
    /**
     * Same state names that back the state spinner, kept so populateFields can find the index of a
     * saved state.
     */
    public String[] states;
    /**
     * True while the selected country is "United States": the state then comes from the spinner,
     * otherwise from the free-text field.
     */
    public boolean stateFromList = true;

    public final DriverFormPresenter presenter = new DriverFormPresenter();

    public static AddDriverFragment newInstance() {
        return new AddDriverFragment();
    }

    /**
     * Prefills the form from the given driver, since setDriver also marks the fragment as
     * prefilled.
     */
    public static AddDriverFragment newInstance(DriverInfo driver) {
        AddDriverFragment fragment = new AddDriverFragment();
        fragment.setDriver(driver);

        return fragment;
    }

    /**
     * Like the prefilled factory, but also lets the caller open the form read-only by passing
     * false.
     */
    public static AddDriverFragment newInstanceEditable(DriverInfo driver, boolean editable) {
        AddDriverFragment fragment = new AddDriverFragment();
        fragment.setDriver(driver);
        fragment.setEditable(editable);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_driver;
    }

    @Override
    public void setupActionBar() {
        ((ActionBarHost) requireActivity()).setActionBarLayout(R.layout.action_bar_add_driver);
    }

    @Override
    public void onViewReady() {

    }

    /**
     * The presenter's view callbacks are used to open the photo picker: showEmptyState opens the
     * front licence slot, showProgress the back, showErrorState insurance, and refresh the plate.
     * hideProgress submits the form.
     */
    @Override
    public void showProgress() {
        requestPhoto(1002);
    }

    @Override
    public void showErrorState() {
        requestPhoto(1003);
    }

    @Override
    public void showEmptyState() {
        requestPhoto(1001);
    }

    @Override
    public void refresh() {
        requestPhoto(1004);
    }

    /**
     * Returns the position of the first exact match, or 0 when nothing matches, including a null
     * value. A missing country or state therefore selects the first spinner entry.
     */
    public final int indexOfValue(List<String> countries, String country) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).equals(country)) {
                return i;
            }
        }
        return 0;
    }

    // Request codes: 1001 front licence, 1002 back licence, 1003 insurance, 1004 licence plate.
    public final boolean isPhotoSet(int code) {
        switch (code) {
            case 1001:
                if (!TextUtils.isEmpty(frontLicensePath)) {
                    return true;
                }
                break;
            case 1002:
                if (!TextUtils.isEmpty(backLicensePath)) {
                    return true;
                }
                break;
            case 1003:
                if (!TextUtils.isEmpty(insurancePath)) {
                    return true;
                }
                break;
            case 1004:
                if (!TextUtils.isEmpty(platePath)) {
                    return true;
                }
                break;
            // Any code outside 1001–1004 reports no photo.
            default:
                break;
        }
        return false;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Hides the next and delete controls and disables every input and photo slot. A disabled view
     * does not deliver clicks, so the slot listeners set in bindClickListeners stop firing.
     */
    public final void disableAllFields() {
        nextButton.setVisibility(View.GONE);
        deleteTextView.setVisibility(View.GONE);

        firstNameField.setEnabled(false);
        lastNameField.setEnabled(false);
        phoneField.setEnabled(false);
        licenseNumberField.setEnabled(false);
        address1Field.setEnabled(false);
        address2Field.setEnabled(false);
        cityField.setEnabled(false);
        zipField.setEnabled(false);
        countrySpinner.setEnabled(false);
        stateSpinner.setEnabled(false);
        stateEditText.setEnabled(false);
        frontLicenseLayout.setEnabled(false);
        backLicenseLayout.setEnabled(false);
        insuranceLayout.setEnabled(false);
        licensePlateLayout.setEnabled(false);
    }

    public final void setupSpinners() {
        // The country list is copied into a new ArrayList; populateFields later looks countries up
        // through the adapter's getCountries.
        countryAdapter = new CountryAdapter(
                getActivity(),
                R.layout.item_country_spinner_view,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.countries)))
        );
        countryAdapter.setDropDownViewResource(R.layout.item_country);
        countrySpinner.setAdapter(countryAdapter);

        states = getResources().getStringArray(R.array.states);
        stateAdapter = new StateAdapter(
                getActivity(),
                R.layout.item_country_spinner_view,
                states
        );
        stateAdapter.setDropDownViewResource(R.layout.item_state_view);
        stateSpinner.setAdapter(stateAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the selected entry's text. Switching to the United States clears any
                // typed state, so only the spinner value is used from then on.
                stateFromList = countryAdapter.getItem(position).equals("United States");
                if (stateFromList) {
                    stateEditText.setText("");
                }
                // Other countries hide the spinner and show the free-text state field.
                updateStateVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    public final void updateStateVisibility() {
        stateSpinner.setVisibility(stateFromList ? View.VISIBLE : View.GONE);
        stateEditText.setVisibility(stateFromList ? View.GONE : View.VISIBLE);
    }

    /**
     * Must run before populateFields or any update method, since they all use these fields.
     */
    public final void bindViews(View rootView) {
        firstNameField = rootView.findViewById(R.id.et_first_name);
        lastNameField = rootView.findViewById(R.id.et_last_name);
        phoneField = rootView.findViewById(R.id.et_phone);
        licenseNumberField = rootView.findViewById(R.id.et_license_number);
        address1Field = rootView.findViewById(R.id.et_address_1);
        address2Field = rootView.findViewById(R.id.et_address_2);
        cityField = rootView.findViewById(R.id.et_city);
        zipField = rootView.findViewById(R.id.et_zip);
        countrySpinner = rootView.findViewById(R.id.sp_country);
        stateSpinner = rootView.findViewById(R.id.sp_state);
        stateEditText = rootView.findViewById(R.id.et_state);
        // Each text field gets its own watcher bound to that field.
        firstNameField.addTextChangedListener(new FieldErrorWatcher(firstNameField));
        lastNameField.addTextChangedListener(new FieldErrorWatcher(lastNameField));
        phoneField.addTextChangedListener(new FieldErrorWatcher(phoneField));
        licenseNumberField.addTextChangedListener(new FieldErrorWatcher(licenseNumberField));
        address1Field.addTextChangedListener(new FieldErrorWatcher(address1Field));
        address2Field.addTextChangedListener(new FieldErrorWatcher(address2Field));
        cityField.addTextChangedListener(new FieldErrorWatcher(cityField));
        zipField.addTextChangedListener(new FieldErrorWatcher(zipField));
        frontLicenseLayout = rootView.findViewById(R.id.rl_front_license);
        backLicenseLayout = rootView.findViewById(R.id.rl_back_license);
        insuranceLayout = rootView.findViewById(R.id.rl_insurance);
        licensePlateLayout = rootView.findViewById(R.id.rl_license_plate);
        frontLicenseContainer = rootView.findViewById(R.id.ll_front_license);
        backLicenseContainer = rootView.findViewById(R.id.ll_back_license);
        insuranceContainer = rootView.findViewById(R.id.ll_insurance);
        licensePlateContainer = rootView.findViewById(R.id.ll_license_plate);
        frontLicenseImage = rootView.findViewById(R.id.iv_front_license);
        backLicenseImage = rootView.findViewById(R.id.iv_back_license);
        insuranceImage = rootView.findViewById(R.id.iv_insurance);
        licensePlateImage = rootView.findViewById(R.id.iv_license_plate);
        frontIndicator = rootView.findViewById(R.id.iv_front_indicator);
        backIndicator = rootView.findViewById(R.id.iv_back_indicator);
        insuranceIndicator = rootView.findViewById(R.id.iv_insurance_indicator);
        plateIndicator = rootView.findViewById(R.id.iv_plate_indicator);
        deleteTextView = rootView.findViewById(R.id.deleteText);
        nextButton = rootView.findViewById(R.id.crash_kit_next_button_label);
        // Called last because the spinner setup needs countrySpinner, stateSpinner and
        // stateEditText already bound.
        setupSpinners();
    }

    public final void bindClickListeners(View rootView) {
        rootView.findViewById(R.id.arrowBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().onBackPressed();
            }
        });
        // The same view as nextButton. Its click goes to the presenter, not straight to
        // hideProgress.
        rootView.findViewById(R.id.crash_kit_next_button_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onNextClicked();
            }
        });
        // The four slot layouts forward taps to the presenter. disableAllFields disables these
        // same layouts in read-only mode.
        rootView.findViewById(R.id.rl_front_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onFrontLicenseClicked();
            }
        });
        rootView.findViewById(R.id.rl_back_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBackLicenseClicked();
            }
        });
        rootView.findViewById(R.id.rl_insurance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onInsuranceClicked();
            }
        });
        rootView.findViewById(R.id.rl_license_plate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onLicensePlateClicked();
            }
        });
    }

    /**
     * Stores the driver before the view exists; onViewCreated then fills the form from it instead
     * of loading from the repository.
     */
    public void setDriver(DriverInfo driverInfo) {
        driver = driverInfo;
        prefilled = true;
    }

    /**
     * Fills only empty slots from the driver, so paths already set on this instance win over the
     * driver's stored ones.
     */
    public final void fillPathsFromDriver() {
        if (TextUtils.isEmpty(frontLicensePath)) {
            frontLicensePath = driver.getFrontLicensePath();
        }
        if (TextUtils.isEmpty(backLicensePath)) {
            backLicensePath = driver.getBackLicensePath();
        }
        if (TextUtils.isEmpty(insurancePath)) {
            insurancePath = driver.getInsurancePath();
        }
        if (TextUtils.isEmpty(platePath)) {
            platePath = driver.getLicensePlatePath();
        }
    }

    /**
     * With a path, shows the photo and hides the placeholder container and the indicator. Without
     * one, shows the placeholder. The indicator is made visible only for a prefilled driver and is
     * otherwise left as it was.
     */
    public final void updateFrontLicenseImage() {
        if (!TextUtils.isEmpty(frontLicensePath)) {
            frontLicenseImage.setImageURI(DeviceUtils.Companion.toUri(frontLicensePath));
            frontLicenseContainer.setVisibility(View.GONE);
            frontIndicator.setVisibility(View.GONE);
        } else {
            frontLicenseImage.setImageURI(DeviceUtils.Companion.toUri(frontLicensePath));
            frontLicenseContainer.setVisibility(View.VISIBLE);
            if (prefilled) {
                frontIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateBackLicenseImage() {
        if (!TextUtils.isEmpty(backLicensePath)) {
            backLicenseImage.setImageURI(DeviceUtils.Companion.toUri(backLicensePath));
            backLicenseContainer.setVisibility(View.GONE);
            backIndicator.setVisibility(View.GONE);
        } else {
            backLicenseImage.setImageURI(DeviceUtils.Companion.toUri(backLicensePath));
            backLicenseContainer.setVisibility(View.VISIBLE);
            if (prefilled) {
                backIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateInsuranceImage() {
        if (!TextUtils.isEmpty(insurancePath)) {
            insuranceImage.setImageURI(DeviceUtils.Companion.toUri(insurancePath));
            insuranceContainer.setVisibility(View.GONE);
            insuranceIndicator.setVisibility(View.GONE);
        } else {
            insuranceImage.setImageURI(DeviceUtils.Companion.toUri(insurancePath));
            insuranceContainer.setVisibility(View.VISIBLE);
            if (prefilled) {
                insuranceIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updatePlateImage() {
        if (!TextUtils.isEmpty(platePath)) {
            licensePlateImage.setImageURI(DeviceUtils.Companion.toUri(platePath));
            licensePlateContainer.setVisibility(View.GONE);
            plateIndicator.setVisibility(View.GONE);
        } else {
            licensePlateImage.setImageURI(DeviceUtils.Companion.toUri(platePath));
            licensePlateContainer.setVisibility(View.VISIBLE);
            if (prefilled) {
                plateIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes all four slots from the current path fields.
     */
    public final void updateAllImages() {
        updateFrontLicenseImage();
        updateBackLicenseImage();
        updateInsuranceImage();
        updatePlateImage();
    }

    /**
     * Requires driver to be non-null and the views to be bound. Name, phone and licence fields are
     * set only when non-null, but address fields are set whenever an address exists.
     */
    public final void populateFields() {
        if (driver.getFirstName() != null) {
            firstNameField.setText(driver.getFirstName());
        }
        if (driver.getLastName() != null) {
            lastNameField.setText(driver.getLastName());
        }
        if (driver.getPhone() != null) {
            phoneField.setText(driver.getPhone());
        }
        if (driver.getLicenseNumber() != null) {
            licenseNumberField.setText(driver.getLicenseNumber());
        }
        AddressInfo2 address = driver.getAddress();
        if (address != null) {
            address1Field.setText(address.getAddress1());
            address2Field.setText(address.getAddress2());
            cityField.setText(address.getCity());
            zipField.setText(address.getZip());
            // The saved state goes into the text field even for the United States. Once the
            // country listener fires for a US selection, it clears this text and the spinner value
            // is used.
            stateEditText.setText(address.getState());

            // An unknown or null country falls back to position 0 through indexOfValue.
            countrySpinner.setSelection(indexOfValue(countryAdapter.getCountries(), address.getCountry()));
            // A state not in the list selects position 0, which hideProgress saves as an empty
            // state.
            stateSpinner.setSelection(indexOfValue(new ArrayList<>(Arrays.asList(states)), address.getState()));
        }

        // Paths must be filled before updateAllImages, or prefilled photos would show as empty
        // slots.
        fillPathsFromDriver();
        updateAllImages();
        // The delete control appears only for a prefilled driver, and disableAllFields may hide it
        // again afterwards.
        deleteTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.attach(this);

        // With no driver passed in, the accident's DRIVER participant is loaded from the
        // repository. The host must be a CrashKitActivity.
        if (driver == null) {
            driver = ServiceRegistry.INSTANCE.getParticipantRepository().getParticipant(((CrashKitActivity) requireActivity()).getAccident().getId(), DriverType.DRIVER);
        }

        bindViews(view);
        bindClickListeners(view);

        // An existing driver populates the form, which also refreshes the images. Otherwise the
        // images are only refreshed, showing empty placeholders.
        if (prefilled) {
            populateFields();
        } else {
            updateAllImages();
        }

        // Runs after population so the read-only state applies to the filled-in values.
        if (!editable) {
            disableAllFields();
        }
    }

    @Override
    public void showContent() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with attach in onViewCreated, so the presenter holds this view only while it
        // exists.
        presenter.detach();
    }

    public final void requestPhoto(int requestCode) {
        startPhotoRequest(requestCode);
    }

    /**
     * pendingRequestCode is stored before the picker opens because the result callback gets no
     * slot of its own. A delete-handling listener is passed only when the slot already has a
     * photo; otherwise the listener is null.
     */
    public final void startPhotoRequest(final int requestCode) {
        pendingRequestCode = requestCode;
        final PhotoPicker.OptionsListener listener = isPhotoSet(requestCode)
                ? new PhotoPicker.OptionsListener() {
                    @Override
                    public void onDeleteSelected() {
                        showDeleteConfirmation(requestCode);
                    }

                    @Override
                    public void onDismissed() { }
                }
                : null;
        PhotoPicker.showOptions(requireActivity(), requireActivity().getSupportFragmentManager(), listener, true);
    }

    /**
     * Only the phone number is checked before saving. An invalid number puts an error on the phone
     * field and blocks the save.
     */
    public final boolean validatePhone() {
        boolean valid = true;
        if (!PhoneValidator.isValid(phoneField.getText().toString())) {
            phoneField.setError(getString(R.string.crash_kit_add_driver_screen_invalid_phone_error_message));
            valid = false;
        }
        return valid;
    }

    @Override
    public void hideProgress() {
        if (validatePhone()) {
            DriverInfo driverInfo = new DriverInfo.Builder()
                    .build();
            driverInfo.setFirstName(firstNameField.getText().toString());
            driverInfo.setLastName(lastNameField.getText().toString());
            driverInfo.setPhone(phoneField.getText().toString());
            driverInfo.setLicenseNumber(licenseNumberField.getText().toString());

            // In list mode, position 0 is saved as an empty state and any other position as the
            // selected name. Otherwise the typed text is used.
            String state = stateFromList
                    ? stateSpinner.getSelectedItemPosition() == 0 ? "" : (String) stateSpinner.getSelectedItem()
                    : stateEditText.getText().toString();

            AddressInfo2 address = new AddressInfo2(
                    address1Field.getText().toString(),
                    address2Field.getText().toString(),
                    cityField.getText().toString(),
                    state,
                    zipField.getText().toString(),
                    (String) countrySpinner.getSelectedItem()
            );
            driverInfo.setAddress(address);

            driverInfo.setFrontLicensePath(frontLicensePath);
            driverInfo.setBackLicensePath(backLicensePath);
            driverInfo.setInsurancePath(insurancePath);
            driverInfo.setLicensePlatePath(platePath);
            // The new record keeps the original driver's ids, vehicle, accident and type, so the
            // save writes to the same participant.
            driverInfo.setVehicleId(driver.getVehicleId());
            driverInfo.setAccidentId(driver.getAccidentId());
            driverInfo.setType(driver.getType());
            driverInfo.setId(driver.getId());
            // Attachments are copied into a new list only when present; otherwise the new record
            // keeps whatever the builder gave it.
            if (driver.getAttachments() != null) {
                driverInfo.setAttachments(new ArrayList<>(driver.getAttachments()));
            }

            // Saved before moving on, so the next screen gets the stored record along with the
            // prefilled flag.
            ServiceRegistry.INSTANCE.getParticipantRepository().save(driverInfo);

            ((CrashKitActivity) requireActivity()).showFragment(RecordAudioFragment.newInstance(driverInfo, prefilled), RecordAudioFragment.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PhotoPicker.handleResult(requireActivity(), requestCode, resultCode, data, new PhotoPicker.PhotoCallback() {
            @Override
            public void onPhotoTaken(Bitmap bm) {
                File file = null;
                try {
                    // Each photo gets a new file whose name is resolved for the current accident.
                    file = FileUtils2.createFile(ServiceRegistry.INSTANCE.getAccidentDataSource().resolveName(((CrashKitActivity) requireActivity()).getAccident().getId(), getActivity()));
                } catch (IOException e) {
                    // If the file cannot be created, the photo is dropped and the slot is left
                    // unchanged.
                    return;
                }
                FileUtils2.saveBitmap(file, bm);

                // The slot comes from pendingRequestCode, set when the picker was opened.
                applyPhoto(file, pendingRequestCode);
            }
        });
    }

    /**
     * Replaces a slot's photo. The old file is deleted only when it differs from the driver's
     * stored path. Example: the driver has A; taking B keeps A (it is the stored path) and the
     * slot becomes B; taking C then deletes B, since B is not the stored path.
     */
    public final void applyPhoto(File imageFile, int requestCode) {
        switch (requestCode) {
            case 1001:
                if (!TextUtils.isEmpty(frontLicensePath) && !frontLicensePath.equals(driver.getFrontLicensePath())) {
                    new File(frontLicensePath).delete();
                }

                frontLicensePath = imageFile.getAbsolutePath();
                updateFrontLicenseImage();
                break;
            case 1002:
                if (!TextUtils.isEmpty(backLicensePath) && !backLicensePath.equals(driver.getBackLicensePath())) {
                    new File(backLicensePath).delete();
                }

                backLicensePath = imageFile.getAbsolutePath();
                updateBackLicenseImage();
                break;
            case 1003:
                if (!TextUtils.isEmpty(insurancePath) && !insurancePath.equals(driver.getInsurancePath())) {
                    new File(insurancePath).delete();
                }

                insurancePath = imageFile.getAbsolutePath();
                updateInsuranceImage();
                break;
            case 1004:
                if (!TextUtils.isEmpty(platePath) && !platePath.equals(driver.getLicensePlatePath())) {
                    new File(platePath).delete();
                }

                platePath = imageFile.getAbsolutePath();
                updatePlateImage();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Clears a slot after the user confirms. The same rule applies: a file created in this session
     * is deleted, while the driver's stored file is only unlinked from the slot.
     */
    public final void showDeleteConfirmation(final int requestCode) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.crash_kit_add_driver_screen_delete_photo_confirmation_text))
                .setPositiveButton(getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        switch (requestCode) {
                            case 1001:
                                if (!TextUtils.isEmpty(frontLicensePath) && !frontLicensePath.equals(driver.getFrontLicensePath())) {
                                    new File(frontLicensePath).delete();
                                }

                                // With a null path, the update method shows the placeholder, and
                                // the next save stores no photo for this slot.
                                frontLicensePath = null;
                                updateFrontLicenseImage();
                                break;
                            case 1002:
                                if (!TextUtils.isEmpty(backLicensePath) && !backLicensePath.equals(driver.getBackLicensePath())) {
                                    new File(backLicensePath).delete();
                                }

                                backLicensePath = null;
                                updateBackLicenseImage();
                                break;
                            case 1003:
                                if (!TextUtils.isEmpty(insurancePath) && !insurancePath.equals(driver.getInsurancePath())) {
                                    new File(insurancePath).delete();
                                }

                                insurancePath = null;
                                updateInsuranceImage();
                                break;
                            case 1004:
                                if (!TextUtils.isEmpty(platePath) && !platePath.equals(driver.getLicensePlatePath())) {
                                    new File(platePath).delete();
                                }

                                platePath = null;
                                updatePlateImage();
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}

/*
 * Shows a driver avatar as a remote or resource image, or as the driver's initials over a
 * background view when there is no image or loading fails. setAvatar stores the snapshot and calls
 * updateAvatar, which picks the image source, swaps visibility and starts the load. The load
 * listener falls back to showInitials on failure. The initials text size comes from an XML
 * dimension read before the child views are inflated.
 */
package ai.driveway.insurance.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.earnix.android.drive_it.R;
import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.BluetoothSupport;
import unnamed.DeviceUtils;
import unnamed.DraweeImageController;
import unnamed.ImageLoadListener;
import unnamed.DriverSnapshot;
import unnamed.ResourceIdTable;

public class AvatarView extends FrameLayout {
    public SimpleDraweeView avatarImage;
    public TextView nameInitialView;
    public ImageView initialBackground;
    public DriverSnapshot avatarData;
    public int avatarSize = 0;
    public boolean invertedColors = false;
    public final boolean borderEnabled = false;
    public DraweeImageController avatarLoader;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
        initViews();
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray attributes = this.getContext().getTheme().obtainStyledAttributes(attrs, ResourceIdTable.resourceIdSet021, 0, 0);

        try {
            // Size in pixels used later as the initials text size; defaults to 16sp converted to
            // pixels.
            this.avatarSize = attributes.getDimensionPixelSize(0,
                    BluetoothSupport.utils.spToPx(16f, this.getContext()));
        } finally {
            attributes.recycle();
        }

    }

    public final void initViews() {
        // Inflated without a parent and then added with match-parent params (-1), so the layout
        // fills this frame.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.avatar_view_layout, null);
        this.addView(root, new FrameLayout.LayoutParams(-1, -1));
        this.avatarImage = root.findViewById(R.id.avatar_image);
        this.avatarLoader = new DraweeImageController(this.avatarImage);
        this.nameInitialView = root.findViewById(R.id.name_initial_view);
        this.initialBackground = root.findViewById(R.id.initial_bg_view);
        updateAvatar();
    }

    public final void updateAvatar() {
        nameInitialView.setTextSize(TypedValue.COMPLEX_UNIT_PX, avatarSize);
        // With no snapshot, the initials views are shown but their text is left unchanged.
        if (avatarData != null) {
            Uri avatarUri = null;
            // A non-empty URL wins over a resource id, and a resource id of 0 or less counts as
            // absent.
            if (avatarData.getImageUrl() != null && !avatarData.getImageUrl().equals("")) {
                avatarUri = DeviceUtils.Companion.toUri(avatarData.getImageUrl());
            } else if (avatarData.getImageResId() > 0) {
                avatarUri = DeviceUtils.Companion.toUri(avatarData.getImageResId());
            }

            if (avatarUri != null) {
                // The image is shown and the initials are hidden before loading finishes, so only
                // a failed load switches back to initials.
                avatarImage.setVisibility(View.VISIBLE);
                nameInitialView.setVisibility(View.INVISIBLE);
                initialBackground.setVisibility(View.INVISIBLE);

                avatarLoader.loadImageWithListener(avatarUri, new ImageLoadListener() {
                    @Override
                    public void onSuccess() {
                        initialBackground.setVisibility(View.INVISIBLE);
                        nameInitialView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure() {
                        showInitials();
                    }
                });
            } else {
                showInitials();
            }
        }
        else {
            showInitials();
        }
    }

    public final void showInitials() {
        // Inverted mode forces white text in place of the snapshot's own initials colour.
        if (invertedColors)
            nameInitialView.setTextColor(Color.WHITE);
        else if (avatarData != null)
            nameInitialView.setTextColor(avatarData.getInitialsColor());
        if (avatarData != null)
            nameInitialView.setText(avatarData.getInitials());
        nameInitialView.setVisibility(View.VISIBLE);
        initialBackground.setVisibility(View.VISIBLE);
        avatarImage.setImageURI("");
        avatarImage.setVisibility(View.INVISIBLE);
    }

    public void setAvatar(DriverSnapshot data) {
        avatarData = data;
        updateAvatar();
    }

    public void applyInitialsTint() {
        // Applies a fixed colour filter to the initials background.
        initialBackground.setColorFilter(2005436552);
    }

    public void setInvertedColors(boolean invertedColors) {
        // Only stores the flag; it takes effect the next time showInitials runs.
        this.invertedColors = invertedColors;
    }
}

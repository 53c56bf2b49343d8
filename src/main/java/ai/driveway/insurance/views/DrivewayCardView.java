/*
 * Card whose XML children are moved into a fixed template that supplies an icon, title, subtitle,
 * info icon, refresh icon with a progress bar, and clickable title areas. Attributes are read in
 * the constructor, but the template exists only after onFinishInflate inflates it and re-parents
 * the children. bindViews then pushes the stored fields into whichever template views it finds.
 * Click listeners read the listener fields at click time, so listeners may be set before or after
 * binding, and the title and subtitle setters rebind the whole card.
 */
package ai.driveway.insurance.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.earnix.android.drive_it.R;

import unnamed.ContextColors;
import unnamed.ResourceIdTable;

public class DrivewayCardView extends CardView {
    public String title;
    public String subtitle;
    public Drawable iconDrawable;
    public int iconTint = 0;
    public Drawable infoIconDrawable;
    public int infoIconTint = 0;
    public boolean showInfoIcon;
    public boolean showRefreshIcon;
    public TextView subtitleView;
    public ProgressBar refreshProgressBar;
    public DrivewayCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No children exist yet at this point, so every lookup in bindViews returns null and
        // nothing visible changes; onFinishInflate binds again.
        readAttributes(attrs, 0);
        bindViews();
    }

    public final void readAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = getContext();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIdTable.resourceIdSet058, defStyleAttr, 0);

        try {
            // Index 5 is the title and 4 the subtitle. A colour of 0 leaves the matching icon
            // untinted later.
            iconDrawable = a.getDrawable(0);
            iconTint = a.getColor(1, 0);
            infoIconDrawable = a.getDrawable(2);
            infoIconTint = a.getColor(3, 0);
            title = a.getString(5);
            subtitle = a.getString(4);
            showInfoIcon = a.getBoolean(6, false);
            showRefreshIcon = a.getBoolean(7, false);
        } finally {
            a.recycle();
        }
    }

    public final void bindViews() {
        ImageView icon = findViewById(R.id.driveway_card_icon);
        if (icon != null && iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
            // A tint of 0 counts as unset; otherwise SRC_IN replaces the icon's own colours with
            // the tint.
            if (iconTint != 0)
                icon.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        if (title != null) {
            TextView title = findViewById(R.id.driveway_card_title);
            if (title != null) {
                title.setText(this.title);
            }
        }
        if (subtitle != null) {
            TextView subtitle = findViewById(R.id.driveway_card_subtitle);
            if (subtitle != null) {
                subtitle.setText(this.subtitle);
            }
        }
        ImageView infoIcon = findViewById(R.id.info_icon);
        if (infoIcon != null) {
            // The listener field is read on each click, so a listener assigned after binding is
            // still called; without one the click does nothing.
            infoIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (infoListener != null)
                        infoListener.onAction();
                }
            });
            if (infoIconDrawable != null) {
                infoIcon.setImageDrawable(infoIconDrawable);
            }
            if (infoIconTint != 0)
                infoIcon.setColorFilter(infoIconTint, PorterDuff.Mode.SRC_IN);
        }
        subtitleView = findViewById(R.id.driveway_card_subtitle);
        // The subtitle's params must be RelativeLayout params. When the info icon is hidden
        // (INVISIBLE, so it keeps its space), the subtitle is pinned to the parent's right edge;
        // when the icon is shown, that rule is removed.
        if (infoIcon != null && subtitleView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            infoIcon.setEnabled(showInfoIcon);
            if (showInfoIcon) {
                infoIcon.setVisibility(VISIBLE);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                infoIcon.setVisibility(INVISIBLE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            subtitleView.setLayoutParams(params);
        }

        ImageView refreshIcon = findViewById(R.id.info_refresh);
        if (refreshIcon != null) {
            refreshIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (refreshListener != null)
                        refreshListener.onAction();
                }
            });
            if (showRefreshIcon) {
                refreshIcon.setVisibility(VISIBLE);
            } else {
                refreshIcon.setVisibility(INVISIBLE);
            }
        }
        View titleTopBar = findViewById(R.id.driveway_card_titleTopBar);
        if (titleTopBar != null) {
            titleTopBar.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (topTitleBarListener != null)
                        topTitleBarListener.onAction();
                }
            });
        }
        View titleContainer = findViewById(R.id.driveway_title_bar_container);
        if (titleContainer != null) {
            titleContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (titleListener != null)
                        titleListener.onAction();
                }
            });
        }
        refreshProgressBar = findViewById(R.id.refresh_progress_bar);
        if (refreshProgressBar != null) {
            // The indeterminate spinner is tinted with the primary colour using MULTIPLY.
            refreshProgressBar.getIndeterminateDrawable().setColorFilter(ContextColors.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onFinishInflate() {
        // XML children are captured and detached, then re-added inside the template's child
        // container once the template is inflated into this card, so they sit in its content area.
        int childrenCount = getChildCount();
        View[] children = new View[childrenCount];
        for (int i = 0; i < childrenCount; i++) {
            children[i] = getChildAt(i);
        }
        detachAllViewsFromParent();
        // With attachToRoot true, inflate returns this card, so the container is looked up within
        // the template just added.
        ViewGroup parentView = LayoutInflater.from(getContext()).inflate(R.layout.view_driveway_card, this, true)
                .findViewById(R.id.driveway_card_child_view_group);
        for (int i = 0; i < childrenCount; i++) {
            parentView.addView(children[i]);
        }
        // Binding runs here because the template views exist only from this point.
        bindViews();
        super.onFinishInflate();
    }

    public interface OnCardActionListener {
        void onAction();
    }

    public OnCardActionListener infoListener;
    public OnCardActionListener refreshListener;

    public OnCardActionListener topTitleBarListener;
    public OnCardActionListener titleListener;

    /**
     * Changes only the enabled and clickable state; visibility is left to setShowRefreshIcon.
     */
    public void setEnableRefreshIcon(boolean state) {
        View infoRefresh = findViewById(R.id.info_refresh);
        if (infoRefresh != null)
        {
            infoRefresh.setEnabled(state);
            infoRefresh.setClickable(state);
        }
    }

    /**
     * Applies the same icon visibility and subtitle alignment as bindViews, but only after
     * bindViews has found the subtitle view.
     */
    public void setShowInfoIcon(boolean showInfoIcon) {
        this.showInfoIcon = showInfoIcon;
        View infoIcon = findViewById(R.id.info_icon);
        if (infoIcon != null && subtitleView != null) {
            infoIcon.setEnabled(showInfoIcon);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            if (showInfoIcon) {
                infoIcon.setVisibility(VISIBLE);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                infoIcon.setVisibility(INVISIBLE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            subtitleView.setLayoutParams(params);
        }
    }

    public void setShowRefreshIcon(boolean state)
    {
        showRefreshIcon = state;
        View infoRefresh = findViewById(R.id.info_refresh);
        if (infoRefresh != null)
        {
            // Shows either the refresh icon or the progress bar, never both. This relies on
            // bindViews having assigned refreshProgressBar, since it is used without a null check.
            if (showRefreshIcon) {
                infoRefresh.setVisibility(VISIBLE);
                refreshProgressBar.setVisibility(INVISIBLE);
            } else {
                infoRefresh.setVisibility(INVISIBLE);
                refreshProgressBar.setVisibility(VISIBLE);
            }
        }
    }

    public void setSubTitle(String subtitle)
    {
        // Rebinding reapplies every field and installs fresh click listeners, not just the new
        // subtitle.
        this.subtitle = subtitle;
        bindViews();
    }

    public void setTitle(String title)
    {
        this.title = title;
        bindViews();
    }

    public void setOnInfoIconClickListener(OnCardActionListener listener) {
        infoListener = listener;
    }
    public void setOnRefreshIconClickListener(OnCardActionListener listener) {
        refreshListener = listener;
    }
    public void setOnTopTitleBarClickListener(OnCardActionListener listener) { topTitleBarListener = listener; }
    public void setTitleClickListener(OnCardActionListener listener) { titleListener = listener; }
}

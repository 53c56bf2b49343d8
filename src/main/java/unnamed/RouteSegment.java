package unnamed;

import android.content.Context;

import com.earnix.android.drive_it.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Represents a trip part by route type: normal/phone_use/white_space
 */
public class RouteSegment {

    public final List<GeoPoint> locations;
    public final int unused;
    public final int colorType;
    public int startIndex;
    public int endIndex;
    public LatLng[] points;
    public long startTime;
    public long endTime;

    public RouteSegment(List<GeoPoint> locations, long startTime, long duration, int color) {
        unused = 0;

        // A non-empty list ensures that index 0, which indexAt falls back to, always exists.
        if (locations == null || locations.isEmpty()) {
            throw new IllegalArgumentException("locations can't be null or empty");
        }

        this.startTime = startTime;
        this.endTime = startTime + duration;
        this.locations = locations;
        // The indices are derived from the times only here. setStartTime and setEndTime change
        // neither the indices nor the points.
        this.startIndex = indexAt(this.startTime);
        this.endIndex = indexAt(this.endTime);
        this.colorType = color;

        buildPoints();
    }

    /**
     * Get index of the last location before the given time.
     *
     * @param time in milliseconds
     * @return the index of the last location before the given time, or 0 if there is none
     */
    public final int indexAt(long time) {
        int index = 0;
        for (int i = 0; i < locations.size() && locations.get(i).getTime() < time; i++) {
            index = i;
        }
        return index;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        // The points are rebuilt at once. A start index moved more than one past the current end
        // gives a negative array size, so when moving forward, set the end first.
        this.startIndex = startIndex;
        buildPoints();
    }

    /**
     * @return the end index from the location list
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Sets the end index from the locations list, and rebuilds the route points.
     */
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
        buildPoints();
    }

    /**
     * @return The start time in milliseconds
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets the start time in milliseconds.
     */
    public void setStartTime(long newStart) {
        this.startTime = newStart;
    }

    /**
     * Get points for display.
     */
    public LatLng[] getPoints() {
        return points;
    }

    /**
     * Builds the points for the route, from the start to end index, inclusive.
     */
    public final void buildPoints() {
        // Both ends are included, for example indices 2..5 give 4 points. Both indices must lie
        // within locations.
        points = new LatLng[endIndex - startIndex + 1];
        for (int i = startIndex, j = 0; i <= endIndex; i++) {
            points[j] = DeepLinkHandler.toLatLng(locations.get(i));
            j++;
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @return Default route color for this segment.
     */
    public int getDefaultColor() {
        // Type 1 falls through to the default color.
        return colorFor(1, AppContainer.getInstance().getContext());
    }

    /**
     * determines which color is suitable for a segment type.
     *
     * @param type    2 for distracted, 3 for a separator, any other value for the default color
     * @param context Android context
     * @return a color integer from resources.
     */
    public static int colorFor(int type, Context context) {
        int rColor;
        switch (type) {

            case 2: {
                rColor = ContextColors.getColor(context, R.color.phone_use_distracted);
                break;
            }
            case 3: {
                rColor = ContextColors.getColor(context, R.color.phone_use_separator_color);
                break;
            }
            default: {
                rColor = ContextColors.getColor(context, R.color.phone_use_call_default);
                break;
            }
        }

        return rColor;
    }
}

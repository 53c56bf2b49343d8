/*
 * Groups layout widgets for one orientation, each group taking a sequential id from the static
 * counter sCount. measure runs the solver over the root and the group's widgets, snapshots every
 * widget's solved edges into mAnchors as WidgetState, and returns the root's extent along the
 * orientation. moveTo and mergeOrRemove copy widgets into another group, tagging each widget's
 * horizontalGroup or verticalGroup with that group's id and recording it in mLastGroupId.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WidgetGroup {
    /**
     * Shared by all instances. Each constructor takes the current value as its id and increments
     * it, so ids start at 0.
     */
    public static int sCount;
    public int mId;
    public boolean mSkipSolver = false;
    public int mOrientation;
    /**
     * Null until the first solveMeasure, which replaces it with a fresh list on every run.
     */
    public ArrayList<WidgetState> mAnchors = null;
    /**
     * -1 means the group has no recorded target. moveTo sets it.
     */
    public int mLastGroupId = -1;
    public ArrayList<LayoutWidget> mWidgets = new ArrayList<>();

    public WidgetGroup(int orientation) {
        this.mOrientation = orientation;
        int instanceCount = sCount;
        this.mId = instanceCount;
        sCount = instanceCount + 1;
    }

    public boolean add(LayoutWidget layoutWidget) {
        // Duplicates are detected with contains (equals) and rejected with false.
        if (mWidgets.contains(layoutWidget)) {
            return false;
        }
        mWidgets.add(layoutWidget);
        return true;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public final int solveMeasure(LayoutSolver solver, ArrayList<LayoutWidget> widgets, int orientation) {
        LayoutWidget layoutWidget;
        int x;
        int y;
        // The root is taken from the first widget's parent, so widgets must not be empty; measure
        // checks for that.
        WidgetRoot root = (WidgetRoot) widgets.get(0).getParent();
        // Clears earlier state before the root and the widgets are added again.
        solver.reset();
        root.addToSolver(solver, false);
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).addToSolver(solver, false);
        }
        // Chains are applied only for the matching orientation: 0 horizontal, 1 vertical.
        if (orientation == 0 && root.horizontalChainsSize > 0) {
            Chains.applyChains(root, solver, widgets, 0);
        }
        if (orientation == 1 && root.verticalChainsSize > 0) {
            Chains.applyChains(root, solver, widgets, 1);
        }
        // A solver exception is printed and swallowed. The values are still read from whatever
        // state the solver holds.
        try {
            solver.solve();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mAnchors = new ArrayList<WidgetState>();
        for (int i = 0; i < widgets.size(); i++) {
            layoutWidget = widgets.get(i);
            WidgetState state = new WidgetState(layoutWidget, solver, orientation);
            this.mAnchors.add(state);
        }
        // Root edges are read before reset clears the solver. Any orientation other than 0,
        // including 2, uses top and bottom. Example: left 0 and right 320 return 320.
        if (orientation == 0) {
            x = solver.getVariableValue(root.left);
            y = solver.getVariableValue(root.right);
            solver.reset();
        } else {
            x = solver.getVariableValue(root.top);
            y = solver.getVariableValue(root.bottom);
            solver.reset();
        }
        return y - x;
    }

    public int measure(LayoutSolver solver, int orientation) {
        if (this.mWidgets.size() == 0) {
            return 0;
        }
        return solveMeasure(solver, this.mWidgets, orientation);
    }

    public void moveTo(int orientation, WidgetGroup widgetGroup) {
        // Widgets stay in this group. The target's add skips ones it already holds, but each
        // widget's group id is still updated.
        Iterator<LayoutWidget> iterator = this.mWidgets.iterator();
        while (iterator.hasNext()) {
            LayoutWidget layoutWidget = iterator.next();
            widgetGroup.add(layoutWidget);
            if (orientation == 0) {
                layoutWidget.horizontalGroup = widgetGroup.getId();
            } else {
                layoutWidget.verticalGroup = widgetGroup.getId();
            }
        }
        this.mLastGroupId = widgetGroup.mId;
    }

    // Moves the widgets into the group they were last assigned to; drops this group when it is empty.
    public void mergeOrRemove(ArrayList<WidgetGroup> groups) {
        // The size is taken before moving, and moveTo leaves mWidgets intact, so a group that
        // holds widgets is not removed by this call.
        int size = this.mWidgets.size();
        if (this.mLastGroupId != -1 && size > 0) {
            for (int i = 0; i < groups.size(); i++) {
                WidgetGroup group = groups.get(i);
                if (this.mLastGroupId == group.mId) {
                    moveTo(this.mOrientation, group);
                }
            }
        }
        if (size == 0) {
            groups.remove(this);
        }
    }

    public int getId() {
        return this.mId;
    }

    /**
     * Maps orientation codes 0, 1 and 2 to names; any other value is "Unknown".
     */
    public final String getOrientationName() {
        int orientation = this.mOrientation;
        if (orientation == 0) {
            return "Horizontal";
        }
        if (orientation == 1) {
            return "Vertical";
        }
        if (orientation == 2) {
            return "Both";
        }
        return "Unknown";
    }

    public int getOrientation() {
        return this.mOrientation;
    }

    public String toString() {
        String text = getOrientationName() + " [" + this.mId + "] <";
        Iterator<LayoutWidget> iterator = this.mWidgets.iterator();
        while (iterator.hasNext()) {
            text = text + " " + iterator.next().getDebugName();
        }
        return text + " >";
    }

    public void setSkipSolver(boolean skipSolver) {
        this.mSkipSolver = skipSolver;
    }

    /**
     * Snapshot of one widget's solved edges and baseline. The widget is held only weakly, so the
     * snapshot does not keep it reachable.
     */
    public class WidgetState {
        public WeakReference<LayoutWidget> widget;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int baseline;
        public int orientation;

        public WidgetState(LayoutWidget layoutWidget, LayoutSolver layoutSolver, int orientation) {
            this.widget = new WeakReference<LayoutWidget>(layoutWidget);
            this.left = layoutSolver.getVariableValue(layoutWidget.left);
            this.top = layoutSolver.getVariableValue(layoutWidget.top);
            this.right = layoutSolver.getVariableValue(layoutWidget.right);
            this.bottom = layoutSolver.getVariableValue(layoutWidget.bottom);
            this.baseline = layoutSolver.getVariableValue(layoutWidget.baseline);
            this.orientation = orientation;
        }
    }
}

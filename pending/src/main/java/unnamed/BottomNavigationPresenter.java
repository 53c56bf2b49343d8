/*
 * Acts as a menu presenter that links a menu to a NavigationMenuView. d stores the menu and
 * initializes the view with it. g rebuilds or refreshes the view on menu changes unless updates
 * are suspended. j and e save and restore the selected item and the badge states through the
 * Parcelable SavedState. The other boolean callbacks (f, i, k, l) all return false.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class BottomNavigationPresenter implements androidx.appcompat.view.menu.i {
    public androidx.appcompat.view.menu.e menu;
    public NavigationMenuView menuView;
    /**
     * While true, g does nothing, so menu changes made in the meantime reach the view only through
     * a later g call after the flag is cleared.
     */
    public boolean updateSuspended = false;
    public int id;

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void b(androidx.appcompat.view.menu.e menu, boolean allMenusAreClosing) {
    }

    public void setMenuView(NavigationMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void d(Context context, androidx.appcompat.view.menu.e menu) {
        this.menu = menu;
        // setMenuView must be called before this; otherwise menuView is null and this line throws
        // NullPointerException.
        this.menuView.initialize(this.menu);
    }

    @Override
    public void e(Parcelable state) {
        // Any other Parcelable type is ignored and leaves the view unchanged.
        if (state instanceof SavedState) {
            NavigationMenuView view = this.menuView;
            SavedState savedState = (SavedState) state;
            // The selection is restored first, and then badge drawables are rebuilt from the saved
            // badge states using the view's context.
            view.restoreSelectedItem(savedState.selectedItemId);
            this.menuView.setBadgeDrawables(BadgeStates.createBadgeDrawables(this.menuView.getContext(), savedState.badgeStates));
        }
    }

    @Override
    public boolean f(androidx.appcompat.view.menu.l subMenu) {
        return false;
    }

    @Override
    public void g(boolean cleared) {
        if (!this.updateSuspended) {
            // A true flag makes the view build itself again from scratch, while false only updates
            // the existing item views.
            if (cleared) {
                this.menuView.buildMenuView();
            } else {
                this.menuView.updateMenuView();
            }
        }
    }

    @Override
    public int getId() {
        return this.id;
    }

    public void setUpdateSuspended(boolean updateSuspended) {
        this.updateSuspended = updateSuspended;
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public Parcelable j() {
        // Captures exactly the two values that e restores: the selected item id and the badge
        // drawables converted by saveBadgeStates.
        SavedState savedState = new SavedState();
        savedState.selectedItemId = this.menuView.getSelectedItemId();
        savedState.badgeStates = BadgeStates.saveBadgeStates(this.menuView.getBadgeDrawables());
        return savedState;
    }

    @Override
    public boolean k(androidx.appcompat.view.menu.e menu, androidx.appcompat.view.menu.g item) {
        return false;
    }

    @Override
    public boolean l(androidx.appcompat.view.menu.e menu, androidx.appcompat.view.menu.g item) {
        return false;
    }

    public static class SavedState implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is selectedItemId and then badgeStates, which the Parcel constructor
            // reads back in the same order. Changing one side alone breaks restore.
            dest.writeInt(this.selectedItemId);
            dest.writeParcelable(this.badgeStates, 0);
        }

        public int selectedItemId;
        public BadgeStateArray badgeStates;
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public BottomNavigationPresenter.SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState() {
        }

        public SavedState(Parcel in) {
            this.selectedItemId = in.readInt();
            // The class's own loader is passed so that readParcelable can resolve the
            // BadgeStateArray class.
            this.badgeStates = (BadgeStateArray) in.readParcelable(getClass().getClassLoader());
        }
    }
}

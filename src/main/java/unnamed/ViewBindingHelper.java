package unnamed;

import android.view.View;

/**
 * Binding of an included layout the binding only keeps (no views of it are read).
 */
public class ViewBindingHelper {

    public final View root;

    private ViewBindingHelper(View root) {
        this.root = root;
    }

    public static ViewBindingHelper bind(View root) {
        return new ViewBindingHelper(root);
    }

    public View getRoot() {
        return root;
    }
}

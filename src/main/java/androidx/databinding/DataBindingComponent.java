package androidx.databinding;

/**
 * The component interface that the data binding compiler generates for an app. The bindings in
 * this tree are hand-written and declare no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}

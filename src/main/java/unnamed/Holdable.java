package unnamed;

/** Something a ValueHolder can hold: a screen a presenter talks to while it is attached. */
public interface Holdable {
}

package unnamed;

/**
 * Marks a constructor overload the compiler generated, so it cannot clash with a hand-written
 * one. Callers pass null; no instance is ever made.
 */
public final class CompilerTag {
    private CompilerTag() {
    }
}

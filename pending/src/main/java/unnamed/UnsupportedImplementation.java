/*
 * Subclass of dq4 whose l() always answers false and whose static helper ignores its arguments and
 * always throws SecurityException.
 */
package unnamed;

public final class UnsupportedImplementation extends dq4 {
    public UnsupportedImplementation(ir4 parent) {
        super(parent);
    }

    public static final String throwUnsupported(String name, String value) {
        throw new SecurityException("This implementation should not be used.");
    }

    @Override 
    public final boolean l() {
        return false;
    }
}

/*
 * Treats a number as valid when EnumValueCodes maps it to a nonzero code.
 */
package unnamed;

public final class EnumVerifier implements ValueVerifier {
    public static final ValueVerifier INSTANCE = new EnumVerifier();

    @Override
    public final boolean isValid(int number) {
        return EnumValueCodes.codeOf(number) != 0;
    }
}

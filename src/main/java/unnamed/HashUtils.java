/*
 * Combines object hash codes with a 31 multiplier, treating null as zero, for six objects or for a
 * pair.
 */
package unnamed;

public class HashUtils {

    public static int hashObjects(Object ob1, Object ob2, Object ob3, Object ob4, Object ob5, Object ob6) {
        int h1 = ob1 == null ? 0 : ob1.hashCode();
        int h2 = ob2 == null ? 0 : ob2.hashCode();
        int h3 = ob3 == null ? 0 : ob3.hashCode();
        int h4 = ob4 == null ? 0 : ob4.hashCode();
        int h5 = ob5 == null ? 0 : ob5.hashCode();
        int h6 = ob6 == null ? 0 : ob6.hashCode();
        return combineHashes(h1, h2, h3, h4, h5, h6);
    }

    public static int combineHash(int hash, int value) {
        // Seeded like combineHashes, so the result equals Arrays.hashCode of the two values;
        // combineHash(0, 0) gives (0 + 31) * 31 = 961.
        return (hash + 31) * 31 + value;
    }

    public static int combineHashes(int hash1, int hash2, int hash3, int hash4, int hash5, int hash6) {
        // Starting at hash1 + 31 matches a chain seeded with 1, so the result equals
        // Arrays.hashCode of the six values; int overflow wraps silently.
        int result = hash1 + 31;
        result = result * 31 + hash2;
        result = result * 31 + hash3;
        result = result * 31 + hash4;
        result = result * 31 + hash5;
        return result * 31 + hash6;
    }

    public static int hashPair(Object ob1, Object ob2) {
        int h1 = ob1 == null ? 0 : ob1.hashCode();
        int h2 = ob2 == null ? 0 : ob2.hashCode();
        return combineHash(h1, h2);
    }
}

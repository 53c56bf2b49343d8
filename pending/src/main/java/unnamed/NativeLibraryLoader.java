/*
 * Loads the named native library through System.loadLibrary and reports true; a failed load throws
 * instead of returning false.
 */
package unnamed;

public class NativeLibraryLoader implements LibraryLoader {

    @Override
    public boolean load(String libName, int id) {
        System.loadLibrary(libName);
        return true;
    }
}

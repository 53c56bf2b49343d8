/*
 * Declares a Binder subclass that also implements IInterface and adds no members of its own.
 */
package unnamed;

import android.os.Binder;
import android.os.IInterface;

public class BinderStub2 extends Binder implements IInterface {
}

/*
 * AbstractDataSource with a static factory; setFailure checks the throwable for null before
 * passing it to the base class.
 */
package unnamed;

import com.facebook.common.internal.Preconditions;
import com.facebook.datasource.AbstractDataSource;

public class MappedTaskSource<T> extends AbstractDataSource<T> {
    public static <T> MappedTaskSource<T> create() {
        return new MappedTaskSource<>();
    }

    @Override // AbstractDataSource
    public boolean setFailure(Throwable th) {
        return super.setFailure(Preconditions.checkNotNull(th));
    }
}

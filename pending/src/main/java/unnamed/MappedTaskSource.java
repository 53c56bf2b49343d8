package unnamed;

public class MappedTaskSource<T> extends BaseResultSource<T> {
    public static <T> MappedTaskSource<T> create() {
        return new MappedTaskSource<>();
    }

    /**
     * A null failure is rejected before it reaches the base class.
     */
    @Override // unnamed.BaseResultSource
    public boolean setFailure(Throwable th) {
        return super.setFailure(NullChecks.checkNotNull(th));
    }
}

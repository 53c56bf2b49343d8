package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it merges the app's own layout mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new ai.driveway.insurance.DataBinderMapperImpl());
    }
}

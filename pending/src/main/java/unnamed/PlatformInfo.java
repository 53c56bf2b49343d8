/*
 * Defines an immutable value that pairs an AndroidClientInfo event context with a Platform
 * constant. Instances are created only through the AutoValue-generated Builder returned by
 * builder().
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PlatformInfo {

    public abstract AndroidClientInfo getEventContext();

    public abstract Platform getPlatform();

    public static Builder builder() {
        return new AutoValue_PlatformInfo.Builder();
    }

    public enum Platform {
        UNKNOWN(0),
        ANDROID_FIREBASE(23);

        private final int value;

        Platform(int value) {
            this.value = value;
        }
    }

    /** Builder for {@link PlatformInfo}. */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setEventContext(AndroidClientInfo eventContext);

        public abstract Builder setPlatform(Platform platform);

        /**
         * Neither property is marked nullable, so the generated build throws IllegalStateException
         * when either setter was not called.
         */
        public abstract PlatformInfo build();
    }

}

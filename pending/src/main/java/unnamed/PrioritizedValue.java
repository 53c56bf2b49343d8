/*
 * Immutable value holder pairing a payload with a transport Priority and an optional Integer id;
 * both factories leave the id null and differ only in choosing DEFAULT or HIGHEST priority.
 */
package unnamed;

import com.google.android.datatransport.Priority;
import com.google.auto.value.AutoValue;
import javax.annotation.Nullable;

@AutoValue
public  abstract class PrioritizedValue<T>
{
    public static <T> PrioritizedValue<T> ofDefault(T value)
    {
        return new AutoValue_PrioritizedValue<>(null, value, Priority.DEFAULT);
    }

    public static <T> PrioritizedValue<T> ofHighest(T value)
    {
        return new AutoValue_PrioritizedValue<>(null, value, Priority.HIGHEST);
    }

    @Nullable
    public abstract Integer getId();

    public abstract T getValue();

    public abstract Priority getPriority();
}

/*
 * Collects pairs of a URI and a notifyDescendants flag in a set, so registering the same pair
 * twice keeps only one entry, and compares registries by their entry sets. UriEntry gives each
 * pair value equality, which the HashSet relies on to find duplicates.
 */
package unnamed;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class UriRegistry {
    /**
     * Exposed directly and through getEntries, so callers can change the very set that equals,
     * hashCode and getEntryCount read.
     */
    public final Set<UriEntry> entries = new HashSet<>();

    public void register(Uri uri, boolean notifyDescendants) {
        UriEntry entry = new UriEntry(uri, notifyDescendants);
        entries.add(entry);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UriRegistry.class != o.getClass()) return false;
        UriRegistry other = (UriRegistry) o;
        return entries.equals(other.entries);
    }

    public Set<UriEntry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    public static final class UriEntry {

        public final Uri uri;
        public final boolean notifyDescendants;

        public UriEntry(Uri uri, boolean notifyDescendants) {
            this.uri = uri;
            this.notifyDescendants = notifyDescendants;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || UriEntry.class != o.getClass()) return false;
            UriEntry entry = (UriEntry) o;
            // Entries match only when both the flag and the uri match; uri must be non-null for
            // this and for hashCode.
            return notifyDescendants == entry.notifyDescendants && uri.equals(entry.uri);
        }

        @Override
        public int hashCode() {
            // Example: the same uri hashes one higher with notifyDescendants true than with false,
            // and the two pairs stay as separate entries.
            return 31 * uri.hashCode() + (notifyDescendants ? 1 : 0);
        }

        public Uri getUri() {
            return uri;
        }

        public boolean getNotifyDescendants() {
            return notifyDescendants;
        }
    }
}

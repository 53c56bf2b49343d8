/*
 * Holds a fixed two-entry array of certificate byte sources, with the primary entry first.
 */
package unnamed;

public final class DefaultSourceList {
    public static final CertificateBytes[] defaultSources = {SourceTypes.primary, SourceTypes.secondary};
}

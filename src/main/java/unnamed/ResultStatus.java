package unnamed;

/**
 * The status a ResultCallback4 is told about; it declares no members of its own.
 */
public interface ResultStatus {
}

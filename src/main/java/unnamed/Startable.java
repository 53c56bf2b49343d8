/*
 * Declares one action with no arguments and no result, run by execute.
 */
package unnamed;

public interface Startable {

	void execute();
}

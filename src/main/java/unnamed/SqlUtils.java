/*
 * Builds comma-separated ? placeholder lists for SQL queries.
 */
package unnamed;

/** Constructs lists of placeholders for SQL queries. */
public class SqlUtils
{
	public static final String[] EMPTY_ARGS = new String[0];

	public static void appendPlaceholders(StringBuilder snippets, int number)
	{
		for (int i = 0; i < number; i++) {
			snippets.append("?");

			// A comma follows every mark except the last; for example, number 3 gives ?,?,? and
			// zero or a negative number appends nothing.
			if (i < number - 1) snippets.append(",");
        }
	}

	public static StringBuilder createBuilder()
	{
		return new StringBuilder();
	}

}

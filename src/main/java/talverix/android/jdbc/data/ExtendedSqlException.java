/*
 * A SQLException carrying only a message, with no SQL state or cause.
 */
package talverix.android.jdbc.data;

import java.sql.SQLException;

public class ExtendedSqlException extends SQLException
{
	public ExtendedSqlException(String what)
	{
		super(what);
	}
}

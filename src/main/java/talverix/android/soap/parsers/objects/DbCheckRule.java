package talverix.android.soap.parsers.objects;

/**
 * A check constraint of a server table (sqltable/sqlcheck of an SQL response): its name, its text
 * in the server dialect and in Java, and whether it lets nulls pass.
 */
public class DbCheckRule {

	private final String name;
	private final String oText;
	private final String jText;
	private final boolean hasNulls;

	public DbCheckRule(String name, String oText, String jText, boolean hasNulls) {
		this.name = name;
		this.oText = oText;
		this.jText = jText;
		this.hasNulls = hasNulls;
	}

	public String getName() {
		return name;
	}

	public String getOText() {
		return oText;
	}

	public String getJText() {
		return jText;
	}

	public boolean hasNulls() {
		return hasNulls;
	}

	@Override
	public String toString() {
		return name;
	}
}

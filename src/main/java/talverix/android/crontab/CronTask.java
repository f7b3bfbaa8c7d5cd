/*
 * Abstract cron job that parses a five-field expression, or an @ alias, into lists of allowed
 * minutes, hours, days of month, months and days of week, and tests a time against them.
 * CronScheduler.runTask calls shouldRun, then tryStart, run and finish; tryStart and finish hold a
 * one-permit semaphore and call scheduler.save so the store sees each change. Subclasses report
 * through recordInfo and recordError, which build the output text. Errors in a row make matches
 * skip that many matching times. timeUntilNext walks forward from the next minute to report the
 * wait.
 */
package talverix.android.crontab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Task run by a {@link CronScheduler} according to a five-field cron
 * expression. Supports forced runs and skips matching runs after
 * consecutive errors.
 */
public abstract class CronTask implements Runnable {

	private static HashMap aliases = new HashMap();

	static {
		aliases.put("@yearly", "0 0 1 1 *");
		aliases.put("@monthly", "0 0 1 * *");
		aliases.put("@weekly", "0 0 * * 0");
		aliases.put("@daily", "0 0 * * *");
		aliases.put("@hourly", "0 * * * *");

	}

	protected String name;
	protected byte[] data;
	protected String expression;

	protected int successCount;
	protected int errorCount;

	/**
	 * errorStreak counts errors since the last info; consecutiveErrors is the part of that streak
	 * not yet spent skipping runs in matches.
	 */
	protected int consecutiveErrors, errorStreak;

	protected long lastRunTime;

	/**
	 * Minutes added to the current time before matching, so a task can run early.
	 */
	protected int toleranceMinutes;

	protected boolean forceRun = false;

	/**
	 * One permit, held while the task runs; isRunning reads it and tryStart uses it to refuse
	 * overlapping runs.
	 */
	protected Semaphore runLock = new Semaphore(1);

	private StringBuffer output = new StringBuffer();

	private ArrayList minutes = new ArrayList();
	private ArrayList hours = new ArrayList();
	private ArrayList daysOfMonth = new ArrayList();
	private ArrayList months = new ArrayList();
	private ArrayList daysOfWeek = new ArrayList();

	protected CronScheduler scheduler;

	public CronTask() {
	}

	public CronTask(CronScheduler scheduler, String name, byte[] data,
			String expression, int toleranceMinutes) {

		if (aliases.containsKey(expression)) {
			expression = (String) aliases.get(expression);
		}

		// Fields must be separated by single spaces; a double space yields an empty field and
		// fails the length check.
		String[] cronSeq = expression.split(" ");
		if (cronSeq.length != 5) {
			throw new IllegalArgumentException("crontab '" + name
					+ "' requires 5 arguments while received: "
					+ Arrays.asList(new String[] { expression }));
		}

		this.scheduler = scheduler;
		this.name = name;
		this.data = data;
		this.expression = expression;
		this.toleranceMinutes = toleranceMinutes;

		// init matcher
		this.minutes = parseField(cronSeq[0], 60, 0);
		this.hours = parseField(cronSeq[1], 24, 0);
		this.daysOfMonth = parseField(cronSeq[2], 31, 1);
		this.months = parseField(cronSeq[3], 12, 1);
		this.daysOfWeek = parseField(cronSeq[4], 7, 0);
	}

	@Override
	public String toString() {
		return "Crontab: " + String.format("%30s", name) + " (" + successCount
				+ "R, " + errorCount + "F) [" + output + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof CronTask)) {
			return false;
		}

		// Equality is by name alone, so two tasks with the same name count as equal.
		return (this.name.equals(((CronTask) obj).name));
	}

	public String getName() {
		return name;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getExpression() {
		return expression;
	}

	public long getLastRunTime() {
		return lastRunTime;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public String getOutput() {
		return output.toString();
	}

	protected boolean tryStart() {
		if (runLock.tryAcquire()) {
			// Each run starts with fresh output and a new last-run time, set before the store is
			// refreshed so the row shows them.
			output = new StringBuffer();
			lastRunTime = System.currentTimeMillis();
			successCount++;
			if (scheduler != null) {
				scheduler.save();
			}
			return true;
		} else {
			return false;
		}
	}

	protected void finish() {
		if (scheduler != null) {
			scheduler.save();
		}
		runLock.release();
	}

	public boolean isRunning() {
		// No free permit means tryStart has acquired it and finish has not yet released it.
		return (runLock.availablePermits() == 0);
	}

	public void recordInfo(String info) {
		// An info line ends any error streak, so matches stops skipping runs.
		this.errorStreak = 0;
		this.consecutiveErrors = errorStreak;
		if (output.length() > 0) {
			output.append("\n");
		}
		output.append(info);
	}

	public void recordError(String error) {
		// Each error lengthens the streak and resets the skip budget to its new length, e.g. three
		// errors in a row skip the next three matching times.
		this.errorStreak++;
		this.consecutiveErrors = this.errorStreak;
		this.errorCount++;
		if (output.length() > 0) {
			output.append("\n");
		}
		output.append(error);
	}

	public void forceRun() {
		forceRun = true;
	}

	// ///////

	private static ArrayList parseField(String field, int len, int min) {
		String[] arr;
		if (field.indexOf(",") != -1) {
			// list
			arr = field.split(",");
		} else {
			arr = new String[] { field };
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0 ; i < arr.length ; i ++) {
			// arr[i] like: 0-5,50-55/5,23
			if (arr[i].indexOf("/") != -1) {
				String rangePart = arr[i].substring(0, arr[i].indexOf("/"));
				int start = min;
				int end = min + len - 1;
				if (!rangePart.equals("*")) {
					String[] bounds = rangePart.split("-");
					start = Integer.parseInt(bounds[0]);
					if (bounds.length > 1) {
						end = Integer.parseInt(bounds[1]);
					}
				}
				for (int j = start ; j <= end ; j ++) {
					// Keeps values whose distance from the range start is a multiple of the step;
					// a step of 0 throws ArithmeticException.
					if ((j - start) % Integer.parseInt(arr[i].substring(arr[i].indexOf("/") + 1)) == 0) {
						builder.append(j + ",");
					}
				}
			} else if (arr[i].equals("*")) {
				builder.append(expandRange((min) + "-" + (len)));
			} else {
				builder.append(expandRange(arr[i
						]));
			}
		}
		String[] arr2 = builder.toString().split(",");
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (int j = 0 ; j < arr2.length ; j ++) {
			values.add(Integer.parseInt(arr2[j]));
		}
		return values;
	}

	/**
	 * Expands "3-5" to "3,4,5," and "7" to "7,", always with a trailing comma so pieces
	 * concatenate.
	 */
	private static String expandRange(String range) {
		if (range.indexOf("-") == -1) {
			return range + ",";
		} else {
			String[] parts = range.split("-");
			StringBuilder builder = new StringBuilder();
			for (int j = Integer.parseInt(parts[0]) ; j <= Integer
					.parseInt(parts[1]) ; j ++) {
				builder.append(j + ",");
			}
			return builder.toString();
		}
	}

	// /
	// Crontable methods
	// /
	public boolean matches(Calendar c) {
		// Calendar months are 0-based and days of week run 1-7 from Sunday, so both are shifted to
		// cron's 1-12 and 0-6, with Sunday as 0.
		int month = c.get(Calendar.MONTH) + 1;
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);// 1-31
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;// 0-6
		int hour = c.get(Calendar.HOUR_OF_DAY);// 0-23
		int minute = c.get(Calendar.MINUTE);// 0-59
		boolean canBeScheduled = minutes.contains(minute)
				&& hours.contains(hour) && daysOfMonth.contains(dayOfMonth)
				&& months.contains(month) && daysOfWeek.contains(dayOfWeek);

		// Each pending consecutive error skips one matching run
		if (canBeScheduled && consecutiveErrors > 0) {
			consecutiveErrors--;
			return false;
		} else {
			return canBeScheduled;
		}
	}

	/**
	 * @return true if schedule must be runned according to time flags and
	 *         tolerances
	 */
	public boolean shouldRun() {
		boolean fr;
		Calendar curr = Calendar.getInstance();
		// Tolerance moves the checked time forward, e.g. with 2 minutes a "0 10 * * *" task
		// matches at 09:58.
		if (toleranceMinutes != 0) {
			curr.add(Calendar.MINUTE, toleranceMinutes);
		}
		// The flag is read and cleared on every call, so a forced run happens once; when forced,
		// || skips matches, so no pending error skip is spent.
		fr = forceRun;
		forceRun = false;
		return fr || matches(curr);
	}

	/**
	 * @return amount of the time this crontab should wait until to run again
	 */
	public String timeUntilNext() {
		Calendar calendar = Calendar.getInstance();
		// Starting one minute ahead means the current minute is never reported.
		calendar.add(Calendar.MINUTE, 1);

		// The Gregorian calendar repeats every 400 years, so no match by then means none ever
		Calendar limit = (Calendar) calendar.clone();
		limit.add(Calendar.YEAR, 400);

		// Any adjustment restarts the checks from the month field
		while (calendar.before(limit)) {
			if (!months.contains(calendar.get(Calendar.MONTH) + 1)) {
				calendar.add(Calendar.MONTH, 1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				continue;
			}
			if (!daysOfMonth.contains(calendar.get(Calendar.DAY_OF_MONTH))) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				continue;
			}
			// day-of-week values are 0-6, as in matches()
			if (!daysOfWeek.contains(calendar.get(Calendar.DAY_OF_WEEK) - 1)) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				continue;
			}
			if (!hours.contains(calendar.get(Calendar.HOUR_OF_DAY))) {
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				calendar.set(Calendar.MINUTE, 0);
				continue;
			}
			if (minutes.contains(calendar.get(Calendar.MINUTE))) {
				return formatDuration(calendar);
			}
			calendar.add(Calendar.MINUTE, 1);
		}
		return "never";
	}

	/**
	 * Splits the gap into whole hours and leftover minutes, both truncated, e.g. 125 minutes 30
	 * seconds gives "2 hour(s) 5 min(s)".
	 */
	private String formatDuration(Calendar then) {
		long now = Calendar.getInstance().getTimeInMillis();
		long different = then.getTimeInMillis() - now;

		return String
				.format("%d hour(s) %d min(s)", TimeUnit.MILLISECONDS
						.toHours(different), TimeUnit.MILLISECONDS
						.toMinutes(different)
						- TimeUnit.HOURS.toMinutes(TimeUnit
								.MILLISECONDS.toHours(different)));
	}
}

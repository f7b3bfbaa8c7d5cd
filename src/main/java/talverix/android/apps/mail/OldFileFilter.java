/*
 * Accepts files named with MailUtils.filePrefix whose last change is more than
 * MailUtils.maxAgeSeconds ago; any other file is rejected.
 */
package talverix.android.apps.mail;

import java.io.File;
import java.io.FilenameFilter;

// selects mail.* files older than MailUtils.maxAgeSeconds
final class OldFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		if (name.startsWith(MailUtils.filePrefix)) {
			File file = new File(dir, name);

			long age_ms = System.currentTimeMillis() - file.lastModified();

			// Seconds become milliseconds, so one day means 86,400,000 ms.
			if (age_ms > MailUtils.maxAgeSeconds * 1000L)
				return true;
		}
		return false;
	}
}

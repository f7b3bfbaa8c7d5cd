/*
 * Creates numbered temporary files. Each name joins a fixed prefix, the caller's prefix without
 * its extension and a zero-padded counter shared across the process. createTempFile also writes
 * the given bytes, or an empty body, into the app's private files directory.
 */
package talverix.android.apps.util;

import android.content.Context;

import talverix.android.stream.StreamUtils;
import talverix.android.apps.log.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class TempFiles {
  
  private static int counter=0;
  
  private static final String TMP_PREFIX="_ws_tmp_";
  
  public static final File createTempFile(Context ctx, String prefix, String suffix) throws IOException {
    return createTempFile(ctx, prefix, suffix, null);
  }

  public static final File createTempFile(Context ctx, String prefix, String suffix, byte[] contents) throws IOException {
    // The file is then written through openFileOutput using only its name, which lands in
    // getFilesDir, the same parent chosen here. Null contents still produce a zero-length file.
    File file = createTempFileIn(ctx.getFilesDir(), prefix, suffix);
    if (contents != null) {
      StreamUtils.copyStreamClosing(new ByteArrayInputStream(contents), new BufferedOutputStream(
          ctx.openFileOutput(file.getName(), Context.MODE_PRIVATE), 
          16384));
    } else {
      StreamUtils.copyStreamClosing(new ByteArrayInputStream(new byte[0]), new BufferedOutputStream(
          ctx.openFileOutput(file.getName(), Context.MODE_PRIVATE), 
          16384));
    }
    return file;
    
  }
  
  public static final File createTempFileIn(File parent, String prefix, String suffix) {
    // Example: prefix "report.txt", suffix "log" and counter 7 give "_ws_tmp_report00007.log".
    // This method only builds the File and registers deleteOnExit; it does not create the file on
    // disk.
    String name = prefix;
    if (prefix.lastIndexOf('.')!=-1) {
      name = prefix.substring(0, prefix.lastIndexOf('.'));
    } 
    name = TMP_PREFIX + name + TempFiles.nextSuffix(); 
    File file = new File(parent, name + "." + suffix);
    file.deleteOnExit();
    LogUtils.trace("D", "FileUtils", "createTempFile", "created temp file '" + file.getAbsolutePath() + "' = " + file.exists()) ;
    return file;
    
  }

  /**
   * Synchronized so concurrent callers get distinct numbers. Values are padded to five digits, so
   * 42 becomes "00042", while 123456 stays unchanged.
   */
  private static final synchronized String nextSuffix() {
    String result = "" + TempFiles.counter++;
    while (result.length()<5) {
      result = "0" + result;
    }
    return result;
  }
}

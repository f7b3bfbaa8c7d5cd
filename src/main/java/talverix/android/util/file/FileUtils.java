/*
 * Helps Android code read, copy and log files, and manages temporary files whose names start with
 * "_ws_tmp_". The constructor stores the Application in a static field, resolves the internal
 * files directory and the external cache directory, and deletes prefixed files left over from
 * earlier runs. createTrackedTempFile builds each temp name from the caller's name, a zero-padded
 * per-instance counter and a suffix. Before building a new name it deletes the previously tracked
 * file.
 */
package talverix.android.util.file;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import talverix.android.log.LogUtils2;
import talverix.android.stream.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Arrays;

/**
 * Collection of often used File/IO operations.
 */

public class FileUtils {
	/**
	 * Shared by every instance and by the static copyToPrivateFile, so that method needs some
	 * FileUtils to be constructed first; each new instance replaces it.
	 */
	private static Application application;
	/**
	 * Most recent path created with tracking on; removeLastTempFile deletes it before each new
	 * temp path is built.
	 */
	private File lastTempFile;
	/**
	 * Per-instance counter used for unique temp names; it starts at 0 and is never reset.
	 */
	private int tempCounter;

	private File filesDir;
	private File cacheDir;
	
	public FileUtils(Application application, String name) {
		FileUtils.application = application;
		filesDir = application.getFilesDir();		
		// May be null when external storage is unavailable. createTempFileFrom then passes null to
		// File.createTempFile, which falls back to the system temp directory.
		cacheDir = application.getExternalCacheDir();		
		LogUtils2.logWarning(this,"FileUtils", "FilesDir="+filesDir.getAbsolutePath());
		LogUtils2.logWarning(this,"FileUtils", "CacheDir="+ (cacheDir!=null ? cacheDir.getAbsolutePath() : null));
		// Must run after filesDir is set, because the cleanup scans it; name is the folder under
		// external storage that is also scanned.
		cleanUpTempFiles(name);
	}

    public static final void logFileContents(File file) throws IOException {
			Log.d("FILE", "Data in file " + file + " <-----------------");

			LineNumberReader f = new LineNumberReader(new BufferedReader(new FileReader(file), 16384));
			int count = 0;
			String line = null;
			while((line=f.readLine()) !=null) {
					count++;
					// Each line is logged with its 1-based line number as the tag.
					Log.d("" + count, line);
			}
			f.close();
			Log.d("FILE", "----------------->");
	}

	
	public static final byte[] readFileBytes(File file) throws IOException{
		return readBytes(new FileInputStream(file));
	}

    /**
     * Reads contents from stream using intermediate buffers and converts it to array.
     */
    public static final byte[] readBytes(InputStream input) throws IOException{
 		ByteArrayOutputStream os = new ByteArrayOutputStream();
 		// Wrapping adds a 16 KB buffer between the caller's stream and the copy.
 		StreamUtils.copyStreamClosing(new BufferedInputStream(input, 16384), os);
 		return os.toByteArray();
 	}
	
 	/**
      * Read bytes in chunks from stream and converts it to array.
	  */
	public static final byte[] readBytesChunked(InputStream input) throws IOException{
	  	// Unlike readBytes, this reads directly in 1 KB chunks and does not close the stream here.
	  	ByteArrayOutputStream os = new ByteArrayOutputStream();
	  	byte[] data = new byte[1024];
	  	int read = -1;
	  	while( (read = input.read(data)) != -1){
	  		os.write(data, 0, read);
	  	}
	  	return os.toByteArray();
	}

	public static final int copyToPrivateFile(InputStream in, File file) throws IOException {
		// openFileOutput takes only the file name, so the data lands in the application's private
		// files directory whatever directory the File argument names.
		return StreamUtils.copyStreamClosing(in, new BufferedOutputStream(application.openFileOutput(file.getName(), Context.MODE_PRIVATE), 16384));
	}
	
	public static final int copyToFile(InputStream input, File file) throws IOException {
		return StreamUtils.copyStreamClosing(input, new BufferedOutputStream(new FileOutputStream(file), 16384));
	}
	
	public static final boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}
	
	/**
	 * The returned path is tracked, so the next temp file created by this instance deletes it.
	 */
	public final File createTempFile(String name, String suffix) {
		return createTrackedTempFile(name, suffix, true);
	}

	public final File createPrivateTempFile(String name, String suffix, byte[] data, boolean keepActivity) throws IOException {
		File file = createTrackedTempFile(name, suffix, false);
		// This path is untracked, so a later createTrackedTempFile leaves it in place; it is still
		// marked for deletion on exit.
		int count = copyToFile(new ByteArrayInputStream(data), file);
		LogUtils2.log("D", this, "createPrivateTempFile", count + " byte(s) copied file " + file.getAbsolutePath());
		return file;
	}
	
	public final File createTrackedTempFile(String name, String suffix, boolean trackLast) {
		removeLastTempFile();
						String namePart = name.lastIndexOf('.') != -1 ? name.substring(0, name.lastIndexOf('.')) : name;
						String suffixPart = suffix.startsWith(".") ? "" : "."; 
						// Example: name "report.pdf", suffix "pdf" and counter 7 give
						// "_ws_tmp_report00007.pdf"; the dot is added only when suffix lacks one.
						// Only the path is built here, so the logged exists() is usually false.
						File file = new File(filesDir, "_ws_tmp_" + namePart + nextTempSuffix() + suffixPart + suffix);
						if(trackLast) lastTempFile = file;
						// The JVM removes the file on normal exit; the startup cleanup catches any
						// that remain.
						file.deleteOnExit();
						LogUtils2.log("D", this, "createTempFile", "created temp file '" + file.getAbsolutePath() + "' = " + file.exists());
						return file;
	}

	/**
	 * Remove the last created temporary file. The last created temporary file is tracked. 
	 */
	public final void removeLastTempFile() {
		if (lastTempFile != null) {
			boolean deleted = lastTempFile.delete();
			LogUtils2.log("D", this, "__removeLastTempFile", lastTempFile + " status=" + deleted);
		}
	}
	
	/**
	 * Saves data to a private context file.
	 */
	public final File saveToActivityFile(Activity activity, String activityName, String suffix, byte[] data) throws IOException {
		File file = createTempFile(activityName, suffix);
		// A null payload is written as a single zero byte, so the file always exists. It is
		// written by name through the activity's openFileOutput, so it goes into that context's
		// private files directory.
		if(data != null)
				StreamUtils.copyStreamClosing(new ByteArrayInputStream(data), new BufferedOutputStream(activity.openFileOutput(file.getName(), Context.MODE_PRIVATE), 16384));
		else
		        StreamUtils.copyStreamClosing(new ByteArrayInputStream(new byte[]{0}), new BufferedOutputStream(activity.openFileOutput(file.getName(), Context.MODE_PRIVATE), 16384));		
		return file;
	}
	
	/**
	 * @param stream source stream
	 * @param prefix prefix for temp file
	 * @param suffix suffix for temp file
	 * @return reference to created file
	 */
	public final File createTempFileFrom(InputStream stream, String prefix, String suffix) throws IOException {
		// createTempFile creates an empty file under a unique name before the stream is copied
		// into it.
		File file = File.createTempFile(prefix, suffix, cacheDir);
		copyToFile(stream, file);
		return file;
	}
	
	/**
	 * Remove temporary files. Looks in the files directory and in the named directory on external storage.
	 */
	private void cleanUpTempFiles(String externalDirectoryName){
		File[] tmpFiles = filesDir.listFiles();
		cleanUpFiles(tmpFiles);
		if(isExternalStorageMounted()){
			File ds = new File(Environment.getExternalStorageDirectory(), externalDirectoryName);
			// Creates the named folder if it is missing, so listFiles has a directory to list on
			// first run.
			ds.mkdirs();
			cleanUpFiles(ds.listFiles());
		}
		
	}

	private void cleanUpFiles(File[] files) {
		if (files != null) {
			LogUtils2.log("D", this, "__cleanUpTempFiles", "Scanning for temporary files starting with '_ws_tmp_' on list " + Arrays.asList(files));
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getAbsolutePath();
				// Only the name prefix decides deletion; other files are logged as present.
				if (files[i].getName().startsWith("_ws_tmp_")) {
					boolean delState = files[i].delete();
					// length() is read after delete, so a deleted file logs 0 bytes.
					LogUtils2.log("D", this, "__cleanUpTempFiles", String.format("Deleted %-60s %8d byte(s)", fileName, files[i].length()) + " state=" + delState);
				}
				else
					LogUtils2.log("D", this, "__cleanUpTempFiles", String.format("Present %-60s %8d byte(s)", fileName, files[i].length()) + " not deleted");
			}
		}
	}
	
	private final String nextTempSuffix() {
		String nextSuffix = "";
		nextSuffix += tempCounter++;
		// Pads to five digits: counter 42 gives "00042"; values of 100000 and up keep all their
		// digits.
		while (nextSuffix.length() < 5) {
			nextSuffix = "0" + nextSuffix;
		}
		return nextSuffix;
	}
}

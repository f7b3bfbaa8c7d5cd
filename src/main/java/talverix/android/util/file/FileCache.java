/*
 * Keeps a directory of ".dat" files near maxFiles entries by deleting the least recently modified
 * ones. Eviction runs in the constructor and before each createFile. getFile refreshes a file's
 * modification time, so files that are read survive eviction.
 */
package talverix.android.util.file;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Simple file cache that limits the number of files
 */
public class FileCache {
	
	private File dir;
	private int maxFiles;	
	
	public FileCache(String directory, int maxFiles) throws IOException {
		this.dir = new File(directory);
		if(!this.dir.exists()) {
			if(! this.dir.mkdirs())
				throw new IOException("Unable to created directory '" + directory + "'");
		}
		this.maxFiles = maxFiles;
		evictOldFiles();
	}
	
	public File createFile(String name) throws IOException {
		this.evictOldFiles();
		File f = new File(this.dir, name+".dat");
		f.createNewFile();
		return f;
	}
	
	public File getFile(String name){
		File f = new File(this.dir, name+".dat");
		if(f.exists()) f.setLastModified(System.currentTimeMillis());
		return f;
	}
	
	private void evictOldFiles(){
		File[] files = this.dir.listFiles();
		Arrays.sort(files, new LastModifiedComparator());
		// Sorted oldest first and counting every file in the directory: with maxFiles 3 and 5
		// files, the two oldest are deleted. Because this runs before the new file is created, the
		// directory can briefly hold maxFiles plus one.
		for(int i=0; i < files.length - maxFiles; i++){
			System.err.println("LUR Cache: delete " + files[i]);
			files[i].delete();
		}
	}
		
}

/*
 * Accumulates request body text, first in a 524288-char in-memory CharBuffer and, once an append
 * would not fit, in a tracked temp file. Storage hides which backing is used. ensureSize runs
 * before each append and appendBuffer, and it copies the existing content into a FileStorage and
 * replaces the storage field. Readers from openReader serve copyFrom, readPrefix and writeTo.
 * release deletes the temp file, and it does nothing for memory storage.
 */
package talverix.android.soap;

import android.content.Context;

import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.CharBuffer;

public class RequestBodyBase {

	/**
	 * In the implementations, capacity is how many more chars fit without a swap, and each
	 * openReader call returns a new reader that starts at the beginning of the content.
	 */
	public abstract class Storage {
		public abstract int length();

		public abstract void append(String characters);

		public abstract void copyFrom(Storage buffer);

		public abstract int capacity();

		public abstract boolean isFileBacked();

		public abstract void release();

		public abstract Reader openReader() throws FileNotFoundException;
	}

	private class MemoryStorage extends Storage {
		/**
		 * The position marks the end of the written content, and readers and toString work on
		 * flipped duplicates, so writing can continue afterwards.
		 */
		private CharBuffer buffer;

		public MemoryStorage() {
			super();
			// 1024 * 512 = 524288 chars, which is the in-memory limit before ensureSize swaps to a
			// file.
			buffer = CharBuffer.allocate(1024 * 512);
		}

		public int length() {
			return buffer.position();
		}

		public void append(String characters) {
			buffer.append(characters, 0, characters.length());
		}

		public void copyFrom(Storage buffer) {
			try {
				Reader reader = buffer.openReader();
				char[] inputBuffer = new char[4096];
				int count = 0;
				while (-1 != (count = reader.read(inputBuffer))) {
					// put throws if the copied content exceeds the remaining space.
					this.buffer.put(inputBuffer, 0, count);
				}
				reader.close();
			} catch (Throwable _ex) {
				// Rethrows checked exceptions such as IOException unchanged, without declaring
				// them.
				throw sneakyThrow(_ex);
			}
		}

		public int capacity() {
			return buffer.remaining();
		}

		public boolean isFileBacked() {
			return false;
		}

		public String toString() {
			// A duplicate shares the chars but has its own position and limit, so flipping it
			// leaves the original position in place for later appends.
			CharBuffer bufferCopy = buffer.duplicate();
			bufferCopy.flip();
			return bufferCopy.toString();
		}

		@Override
		public void release() {
		}

		@Override
		public Reader openReader() {
			return new CharBufferReader(buffer);
		}

		// Rethrows a checked exception without declaring it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

	}

	public class CharBufferReader extends Reader {
		private CharBuffer buffer;

		public CharBufferReader(CharBuffer buffer) {
			// The flipped duplicate sees only the content written before this point, and later
			// appends to the source are not visible to it.
			this.buffer = buffer.duplicate();
			this.buffer.flip();
		}

		public void close() {
			this.buffer = null;
		}

		public int read(char[] buffer, int offset, int length) {
			if (!this.buffer.hasRemaining())
				return -1;
			// Reads at most the remaining chars; for example, with 10000 chars left and a
			// 4096-char request, it returns 4096.
			int count = Math.min(Math.min(length, buffer.length), this.buffer
					.remaining());
			this.buffer.get(buffer, offset, count);
			return count;
		}
	}

	private class FileStorage extends Storage {
		private File file;
		private BufferedWriter writer;

		public FileStorage(File file) {
			super();
			try {
				this.file = file;
				// FileWriter creates the file or truncates it, so the storage starts empty.
				writer = new BufferedWriter(new FileWriter(file));
			} catch (Throwable _ex) {
				throw sneakyThrow(_ex);
			}
		}

		public int length() {
			return (int) file.length();
		}

		public void append(String characters) {
			try {
				writer.append(characters);
				// Flushing after each append lets file.length() and any newly opened reader see
				// everything written so far.
				writer.flush();
			} catch (Throwable _ex) {
				throw sneakyThrow(_ex);
			}
		}

		public void copyFrom(Storage buffer) {
			try {
				Reader reader = buffer.openReader();
				char[] inputBuffer = new char[4096];
				int count = 0;
				while (-1 != (count = reader.read(inputBuffer))) {
					writer.write(inputBuffer, 0, count);
				}
				writer.flush();
				reader.close();
			} catch (Throwable _ex) {
				throw sneakyThrow(_ex);
			}
		}

		public int capacity() {
			// File storage never reports too little room, so once swapped, ensureSize never swaps
			// again.
			return Integer.MAX_VALUE;
		}

		public boolean isFileBacked() {
			return true;
		}

		public String toString() {
			return file.getPath();
		}

		@Override
		public void release() {
			try {
				// Deletes the file and then closes the writer, and it prints any failure rather
				// than throwing it.
				file.delete();
				file = null;
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Reader openReader() throws FileNotFoundException {
			return new BufferedReader(new FileReader(file));
		}

		// Rethrows a checked exception without declaring it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

	}

	/**
	 * Starts as MemoryStorage and is replaced by FileStorage at most once, in ensureSize.
	 */
	private Storage storage;

	private Context context;

	public RequestBodyBase(Context context) {
		this.context = context;
		storage = new MemoryStorage();
	}

	private void ensureSize(int requestedAdditionalSize) {
		// For example, with 100 chars left, appending a 150-char string triggers the swap.
		if (storage.capacity() < requestedAdditionalSize) {

			LogUtils2
					.logDebug(
							this,
							"__ensureSize",
							"Swapping content to file, requested size increase [ "
									+ requestedAdditionalSize
									+ " ]. Remaining size "
									+ storage.capacity());

			// The application context must be a mainApplication, or the cast fails.
			File temp = ((mainApplication) context.getApplicationContext())
					.getFileManager().createTrackedTempFile(
							"SwappableCharBuffer", ".xml", false);

			FileStorage newBuffer = new FileStorage(temp);
			// The content is copied before the field is replaced, so the new file holds everything
			// written so far and the appends that follow go after it.
			newBuffer.copyFrom(storage);
			storage = newBuffer;
		}
	}

	public Storage getStorage() {
		return this.storage;
	}

	public void append(String value) {
		ensureSize(value.length());
		storage.append(value);
	}

	public void appendBuffer(RequestBodyBase buffer) {
		// The needed size comes from the other buffer's length().
		ensureSize(buffer.length());
		storage.copyFrom(buffer.getStorage());
	}

	public int length() {
		return storage.length();
	}

	public boolean isSwapped() {
		return storage.isFileBacked();
	}

	public String toString() {
		return storage.toString();
	}

	public String readPrefix(int characters) throws IOException {
		if (storage.isFileBacked()) {
			CharArrayWriter writer = new CharArrayWriter(characters);
			char[] temp = new char[4096];
			int len = 0;
			int count = 0;
			Reader reader = storage.openReader();
			// Each read requests min(4096, characters - count) so that it stops exactly at the
			// limit; for example, with characters = 5000 it reads up to 4096 and then up to 904.
			// With characters = 0, count 0 >= 0 breaks the loop at once.
			while ((-1 != (len = reader.read(temp, 0, Math.min(4096, characters - count))))) {
				writer.write(temp, 0, len);
				writer.flush();
				count = count + len;
				if (count >= characters)
					break;
			}
			writer.flush();
			reader.close();
			return writer.toString();
		} else {
			// In the memory path, asking for more chars than are stored returns the whole content.
			String content = storage.toString();
			return storage.toString().substring(0,
					Math.min(content.length(), characters));
		}
	}

	public void release() {
		try {
			storage.release();
		} catch (Exception e) {
			LogUtils2.logError(this, "release",
					"Could not release SwappableCharBuffer", e);
		}
	}

	/**
	 * Streams all of the content in 4096-char chunks, flushing each one, and returns the total
	 * char count. The reader is closed even when a write fails.
	 */
	public int writeTo(OutputStreamWriter out) throws IOException {
		char[] temp = new char[4096];
		int len = 0;
		int count = 0;
		Reader reader = storage.openReader();
		try {
			while ((-1 != (len = reader.read(temp, 0, 4096)))) {
				out.write(temp, 0, len);
				out.flush();
				count = count + len;
			}
			out.flush();
		} finally {
			reader.close();
		}
		return count;
	}

}

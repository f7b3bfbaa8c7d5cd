/*
 * Stand-in for an LPR network printer: a small LPD listener on 127.0.0.1 that takes the print jobs
 * that LprClient sends (RFC 1179 "receive a printer job": the queue, then the control file and the
 * data file, each acknowledged with a zero byte) and keeps them, in memory and, when a folder is
 * given, as files. In raw mode it stands for a direct (port 9100) printer and keeps each
 * connection's bytes as one job.
 *
 * Run: java talverix.android.util.print.LpdStandIn <port> [<folder>] [raw]
 */
package talverix.android.util.print;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class LpdStandIn implements Runnable {

	/** One job as received */
	public static class Job {
		public final String queue;
		public final String controlFile;
		public final byte[] data;

		Job(String queue, String controlFile, byte[] data) {
			this.queue = queue;
			this.controlFile = controlFile;
			this.data = data;
		}
	}

	private final ServerSocket server;
	private final boolean raw;
	private final File folder;
	private final List<Job> jobs = new ArrayList<Job>();
	private Thread thread;

	public LpdStandIn(int port, File folder, boolean raw) throws IOException {
		this.server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		this.folder = folder;
		this.raw = raw;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		thread = new Thread(this, "lpd-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws IOException {
		server.close();
	}

	public synchronized List<Job> getJobs() {
		return new ArrayList<Job>(jobs);
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					if (raw) {
						receiveRaw(socket);
					} else {
						receiveJob(socket);
					}
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void receiveRaw(Socket socket) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			data.write(buf, 0, n);
		}
		store(new Job(null, null, data.toByteArray()));
	}

	private void receiveJob(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		int command = in.read();
		if (command != 2) {
			out.write(1);
			return;
		}
		String queue = readLine(in);
		out.write(0);
		out.flush();
		String control = null;
		byte[] data = null;
		int sub;
		while ((sub = in.read()) != -1) {
			String[] header = readLine(in).split(" ", 2);
			int count = Integer.parseInt(header[0]);
			out.write(0);
			out.flush();
			byte[] content = new byte[count];
			in.readFully(content);
			if (in.read() != 0) {
				out.write(1);
				return;
			}
			if (sub == 2) {
				control = new String(content, "ISO-8859-1");
			} else if (sub == 3) {
				data = content;
			}
			out.write(0);
			out.flush();
		}
		store(new Job(queue, control, data));
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				throw new EOFException("Line not ended");
			}
			line.append((char) c);
		}
		return line.toString();
	}

	private synchronized void store(Job job) throws IOException {
		jobs.add(job);
		if (folder != null && job.data != null) {
			folder.mkdirs();
			OutputStream out = new FileOutputStream(new File(folder, "job-" + jobs.size() + ".dat"));
			try {
				out.write(job.data);
			} finally {
				out.close();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File folder = args.length > 1 ? new File(args[1]) : null;
		boolean raw = args.length > 2 && "raw".equals(args[2]);
		LpdStandIn lpd = new LpdStandIn(port, folder, raw);
		System.out.println("LPD stand-in on 127.0.0.1:" + lpd.getPort() + (raw ? " (raw)" : ""));
		lpd.run();
	}
}

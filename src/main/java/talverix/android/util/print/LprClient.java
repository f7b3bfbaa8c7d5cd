package talverix.android.util.print;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A class for sending print jobs to lpd (BSD unix printer daemon).
 */
public class LprClient {

	private boolean verbose = true; 
	private boolean rawMode = false;
	
	private String host;
	private String user;
	private String bannerTitle = "";
	private int port;
	
	private int timeout = 30000;
	
	private static String localHostName = null;
	private String queue;
	private boolean formattedFlag = false;
	private boolean outputFlag = false;
	private boolean dviFlag = false; 
	private boolean cifplotFlag = false;
	private boolean bannerFlag = false;
	private boolean suppressed = false;
	private String jobName;
	
	static {
		try{
			localHostName = InetAddress.getLocalHost().getHostName();
		}catch(Exception e){
			System.out.println("LPR: can't resolve hostname" );
			e.printStackTrace();
		}
	}

	/**
	 * Job ids consist of three digits.
	 */
	private static Integer jobCounter = 0; 	
	
	public LprClient(String host, int port, String user, String queue) {
		setHost(host);
		setUser(user);
		setPort(port);
		setQueue(queue);
	}
	
	public String toString(){
		return new StringBuilder(128)
		.append("LPR {")
		.append(" host:")
		.append(host)
		.append(" user:")
		.append(user)
		.append(" port:")
		.append(port)
		.append(" timeout:")
		.append(timeout)
		.append(" queue:")
		.append(queue)
		.append(" }").toString();
	}
	
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}
	
	public void setRawMode(boolean mode){
		this.rawMode = mode;
	}
	
	public String printText(String text) throws IOException{
		return printText(jobName, text);
	}
	
	public String printText(String documentName, String text) throws IOException{
		if(rawMode){
			return sendRawStream(new ByteArrayInputStream(text.getBytes()));
		}else{
			return sendJob(documentName, new ByteArrayInputStream(text.getBytes()), text.getBytes().length);
		}
	}
	
	public String printFile(File file) throws IOException{
		return printFile(jobName, file);
	}	
	
	public String printFile(String documentName, File file) throws IOException{
		if(rawMode){
			return sendRawStream(new FileInputStream(file));
		}else{
			return sendJob(documentName, new FileInputStream(file), (int)file.length());
		}
	}
	
	/**
	 * variant to send just raw stream of data
	 */
	private String sendRawStream(InputStream is) throws IOException {
        Socket socket = connect();
        try {
        OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream());
        StringBuilder asString = new StringBuilder();
        byte [] buf = new byte[512];
        int cnt = 0;
        while((cnt=is.read(buf))!=-1){
        	String s = new String(buf, 0, cnt);
        	// The bytes go as read: decoded chars need not number cnt.
        	writer.flush();
        	socket.getOutputStream().write(buf, 0, cnt);
        	if(verbose){
        		asString.append(s);
        		HexDump.dump(buf, cnt);
        	}
        }
        if(verbose) System.err.println(asString.toString());
    
        is.close();
        writer.close();
        socket.close();
        return "";
        } finally {
        	closeQuietly(socket, null, null);
        	is.close();
        }
	}

	private String sendJob(String documentName, InputStream is, int size) throws IOException {
		DataInputStream in = null;
		Socket socket = connect();
		String jobId = nextJobId();
		DataOutputStream out = null; 
		try{
	        in = new DataInputStream(socket.getInputStream());
	        out = new DataOutputStream(socket.getOutputStream());
	        
	        //print job command
	        int printJob = '\u0002';
	        out.write(printJob);
	        //request printer name and receive data file
	        out.writeBytes(queue + '\n');
	        out.flush();	        
	        byte status = in.readByte();
	        if(status != 0) throw new IOException("Error code '"+status+"' while start printing on queue " + queue + " " + this);

	       
		String data = "H" + localHostName + '\n'; //name of host that job originated on.
	 data += "P" + user + '\n'; //user
	        data += "J" + documentName + '\n';  //Job name
	        if(formattedFlag) data += "f" + documentName + '\n';  //(format)
	        if(outputFlag)    data += "o" + documentName + '\n';  //(output)
	        if(cifplotFlag)   data += "c" + documentName + '\n';  // (cifplot format)
	        if(dviFlag)       data += "d" + documentName + '\n';  // (dvi format)
	        if(bannerFlag)    data += "L" + bannerTitle  + '\n'; //Banner title
	        data += "ldfA" + jobId + localHostName  + '\n'; // Data file name 
	        	        
	        if(verbose) System.err.println("sending job id=" + jobId + " document=" + documentName + " size="+size+" to queue="+queue + " controlFile=\n" + data +"\n");
	        
	        /* sending control file */
	        out.write('\u0002');
	        out.writeBytes(String.valueOf(data.length())); 
	        out.writeBytes(" ");
	        out.writeBytes("cfA"+ jobId + localHostName + '\n');
	        out.flush();
	        status = in.readByte();
	        if(status != 0) throw new IOException("Error while start sending control file for queue " + queue + " " + this);
	        out.writeBytes(data);
	        out.writeByte(0);
	        out.flush();
	        status = in.readByte();
	        if(status != 0) throw new IOException("Error while sending control file for queue " + queue + " " + this);

	        /* sending data  file */
	        out.write('\u0003');
	        out.writeBytes(String.valueOf(size)); 
	        out.writeBytes(" ");
	        out.writeBytes("dfA"+ jobId + localHostName + '\n');
	        out.flush();
	        status = in.readByte();
	        if(status != 0) throw new IOException("Error while start sending data file for queue " + queue + " " + this);
	        byte [] buf = new byte[512];
	        int cnt = 0;
	        while((cnt=is.read(buf))!=-1){
	        	out.write(buf, 0, cnt);
	        	if(verbose){
	        		HexDump.dump(buf, cnt);
	        	}
	        }
	        out.writeByte(0);
	        out.flush();

	        is.close();
	        status = in.readByte();
	        if(status != 0) throw new IOException("Error while sending data file for queue " + queue + " " + this);	        
	        return jobId;
		}finally{		
			try{ is.close(); }catch(IOException e){ e.printStackTrace(); }
			closeQuietly(socket, in, out);
		}
	}
	
	private String nextJobId() {
		synchronized(LprClient.class){
			if(jobCounter >= 999) jobCounter = 0;	
			jobCounter = jobCounter+1;
			return padLeft(String.valueOf(jobCounter - 1), 3, "0");	
		}

	}

	private Socket connect() throws IOException{
		if(verbose) System.err.println("connecting to " + host + " on port " + port);
		InetAddress addr = InetAddress.getByName(host);
        Socket socket = new Socket(addr, port);
        socket.setSoTimeout(timeout);
		return socket;
	}
	
	private void closeQuietly( Socket socket,  DataInputStream in,  DataOutputStream out){
		try{
			if(verbose) System.err.println("closing lpd socket");
			if(in!=null) in.close();
	        if(out!=null) out.close();
	        socket.close();
		}catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	private String padLeft(String s, int count, String padString){		
		while(s.length()< count) s = padString + s;
		return s;
	}
	
	
	static class HexDump {
		public static void dump(byte [] buf, int count){
			for(int i=0; i < count; i++){
				if(i%10==0) System.out.println("");
				System.out.print("0x" + toHex(buf[i]) + " " + escapeChar((char)buf[i]) + " ");
			}
		}	
		public static String escapeChar(char c){
			String res;
			switch (c) {
			case '\n':
				res="\\n";
				break;
			case '\t':
				res="\\t";
				break;
			case '\r':
				res="\\r";
				break;
			default:
				res=c + " ";
			}
			return res;
		}
		public static String toHex(byte b){
			char[] lookup = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f'};
			char[] val = {lookup[(b >> 4) & 0xF], lookup[b & 0xF]};
			return new String(val);
		}
	}
	

}

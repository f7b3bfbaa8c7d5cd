/*
 * Scans the device's own subnet for hosts that accept a TCP connection on port 515 and lists each
 * one as a WifiPrinter in the fragment's adapter. onCreateView starts one NetworkDiscoveryTask per
 * fragment. The task builds a progress dialog on the UI thread and probes addresses on a
 * background thread. It posts each printer it finds to the adapter through runOnUiThread and
 * publishes the last probed host number to move the dialog on. It ends in showResults, which
 * dismisses the dialog, notifies the adapter and sets up the list. The adapter, activity and
 * application fields are inherited and shared by the fragment and its inner task.
 */
package talverix.android.activity.printers.manager;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import talverix.android.activity.printers.PrinterManagerActivity;
import talverix.android.activity.printers.adapter.PrinterAdapter;
import talverix.android.activity.printers.model.WifiPrinter;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkDiscoveryFragment extends PrinterListFragment{

	static public final String CLASS_NAME 	= NetworkDiscoveryFragment.class.getName();
	
	/**
	 * The scan runs once per fragment; a view recreated on Back lists what it found in the adapter.
	 */
	private NetworkDiscoveryTask task;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			// The task is created only while null, so a view rebuilt later reuses it instead of
			// scanning again; an AsyncTask can be executed only once.
			if (task == null) {
				// With false, discover probes every host from 1 to 255; with true, the loop would
				// stop after the first host that answers.
				Boolean enablePrinters	= false;
				task	= new NetworkDiscoveryTask(activity);
				task.execute(enablePrinters);
			}
		}
		catch (Exception e)  { e.printStackTrace(); }
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// showResults sets up the list it filled; a list recreated after the scan is set up here.
		if (task.getStatus() == AsyncTask.Status.FINISHED) setUpList();
		return view;
	}

	@Override
	public PrinterAdapter createAdapter() {
		
		return new PrinterAdapter(application);
	}
	
	/**
	 * A Boolean flag goes in, the last probed host number is the progress, and discover returns
	 * 0.0 on both of its return paths.
	 */
	public class NetworkDiscoveryTask extends AsyncTask<Boolean,Integer,Double>{

		private ProgressBar		progress;
		private TextView		countView;
		private TextView		percentView;
		private TextView		subheader;
		private Dialog			dialog;
		private PrinterManagerActivity activity;
		
		public NetworkDiscoveryTask(PrinterManagerActivity activity){
			this.activity 		= activity;
		}
		
		@Override
		protected Double doInBackground(Boolean... enable) {

			return discover(enable);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// This runs on the UI thread before doInBackground, so the dialog and its views exist
			// before the first progress update touches them.
			dialog 				= new Dialog(activity);
			RelativeLayout rl	= new RelativeLayout(activity);
			
			LayoutParams layoutParams	= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rl.setLayoutParams(layoutParams);

			LayoutParams layoutParamsProgress = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LayoutParams layoutParamsCount = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LayoutParams layoutParamsPercent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			subheader 			= new TextView(activity);
			subheader.setText("Searching...");
			subheader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// The ids are set before the BELOW rules read them through getId; without them the
			// progress bar and labels could not be placed relative to one another.
			subheader.setId(R.id.printer_manager_subheader);
			subheader.setPadding(5, 15, 5, 15);

			
			progress 		= new ProgressBar(activity, null,
					android.R.attr.progressBarStyleHorizontal);
			progress.setPadding(10, 15, 10, 5);
			progress.setId(R.id.printer_manager_progress);
			// Progress is the host number i, from 1 to 255; ProgressBar clamps values above its
			// max, so hosts 254 and 255 both show a full bar.
			progress.setMax(254);
			progress.setProgress(1);

			
			layoutParamsProgress.addRule(RelativeLayout.BELOW, subheader.getId());
			progress.setLayoutParams(layoutParamsProgress);
			
			countView		= new TextView(activity);
			countView.setPadding(10, 5, 10, 5);
			countView.setText("0 / 255");
			layoutParamsCount.addRule(RelativeLayout.BELOW, progress.getId());
			layoutParamsCount.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			countView.setLayoutParams(layoutParamsCount);
			
			percentView	= new TextView(activity);
			percentView.setPadding(10, 5, 10, 5);
			percentView.setText("0%");
			layoutParamsPercent.addRule(RelativeLayout.BELOW, progress.getId());
			layoutParamsPercent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			percentView.setLayoutParams(layoutParamsPercent);
			
			
			
			rl.addView(subheader);
			rl.addView(progress);
			rl.addView(countView);
			rl.addView(percentView);
			
			dialog.addContentView(rl, layoutParams);
			dialog.setTitle("Discovering Wifi Printers");
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(Double d) {
			// onPostExecute runs on the UI thread, which showResults needs for the dialog, the
			// action bar and the adapter.
			showResults(d);
		}
		
		@Override
	    protected void onProgressUpdate(Integer... ips) {
	        updateProgress(ips);
	    }
		
		protected Double discover(Boolean... enable) {
			
			// Only the first argument is read, so execute must pass at least one Boolean.
			boolean enablePrinting	= enable[0];
			String ipRange 	= getLocalIpAddress();
			
			// With no usable address nothing is probed, and the dialog keeps its initial values
			// until showResults dismisses it.
			if ((ipRange == null) || (ipRange.lastIndexOf(".")==-1))
				return 0.0;
			
			ipRange = ipRange.substring(0, ipRange.lastIndexOf("."));
			
			// Each connect waits at most 250 ms, so if every host stays silent the scan takes up
			// to about 255 × 0.25 s ≈ 64 s.
			int timeout 	= 250;
			int validHosts 	= 0;
			int port 		= 515;
			int initialIp 	= 1;
			int endIp 		= 255;

			// discover other hosts in range
			LogUtils2.log("D", this, "__discoverPrinters", "Starting with ip range "+initialIp+" ... "+endIp);
			for (int i = initialIp; (!enablePrinting || (validHosts == 0)) && (i <= endIp); i++) {
				String ip = ipRange+"."+i;				
				//try to comunicate
				try {
					InetSocketAddress isa = new InetSocketAddress(ip, port);
			        Socket s = new Socket();
			        // Only a completed TCP connect counts and no data is sent, so any service
			        // listening on port 515 gets listed.
			        s.connect(isa, timeout);
			        LogUtils2.log("D", this, "__discoverPrinters", "["+ip+"] SUCCESS   address="+s.getLocalAddress().toString());
			        s.close();
			        validHosts++;
			        
		        	// Added on the UI thread, which the list reads from; the list is only notified in
		        	// showResults.
		        	final WifiPrinter printer = new WifiPrinter("discovered #"+i, ip, port);
		        	activity.runOnUiThread(new Runnable() {
		        		public void run() { adapter.add(printer); }
		        	});
		        	
				} catch (Exception e) {
					// A refused or timed-out address is only logged, and the scan moves on to the
					// next host.
					LogUtils2.log("E", this, "__discoverPrinters", "["+ip+"] FAILURE   "+e.getMessage());
				}
			// Progress is published after every address, whether it failed or succeeded, so the
			// dialog advances one host per iteration.
			publishProgress(i);
			}
			return 0.0;
		}
		
		protected void showResults(Double d) {
			// The title is set however many printers were found, including none.
			dialog.dismiss();
			activity.getActionBar().setTitle("Wifi printers found");
			adapter.notifyDataSetChanged();
			setUpList();
			
		}
		
		protected void updateProgress(Integer... progr) {
			super.onProgressUpdate(progr);
			int i	= progr[0];
			progress.setProgress(i);
			countView.setText(""+i+" / "+"255");
			// Percent is truncated: i = 128 gives 100 × 128 / 255 = 50.19, shown as 50 %, and i =
			// 255 gives 100 %.
			percentView.setText(Integer.toString((int)(100 *(((double)i)/ 255.0)))+" %");
		}

		private String getLocalIpAddress() {
	    	try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (	Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
							enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// The first non-loopback address containing a dot wins, in interface
						// enumeration order, so on a device with several networks the scanned
						// subnet depends on that order.
						if (!inetAddress.isLoopbackAddress()) {
							String ip = inetAddress.getHostAddress();
							if (ip.indexOf(".") != -1){
								return ip;
							}
						}
					}
				}
	    	} catch (SocketException ex) {
	    		// On a SocketException the error is shown and null is returned, which makes
	    		// discover return without probing.
	    		LogUtils2.showError(activity, "__getLocalIpAddress", ex, true);
	    	}
	    	
			return null;
	    }
			

	}
}

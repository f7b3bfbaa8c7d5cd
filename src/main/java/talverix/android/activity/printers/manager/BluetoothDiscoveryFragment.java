/*
 * Scans for nearby Bluetooth devices and lists each one found as a printer entry, while a dialog
 * with a progress spinner stays up until the scan ends. The first onCreateView registers a
 * BluetoothDiscoveryReceiver for device-found and discovery-finished broadcasts, starts discovery
 * and shows the dialog. The receiver then fills the shared adapter and, when the scan finishes,
 * dismisses the dialog and calls setUpList. The dialog field doubles as the marker that discovery
 * has already started, and onDestroy unregisters the receiver, cancels discovery and dismisses the
 * dialog.
 */
package talverix.android.activity.printers.manager;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.activity.printers.adapter.PrinterAdapter;
import talverix.android.market.R;

public class BluetoothDiscoveryFragment extends PrinterListFragment {
	public static final String CLASS_NAME = BluetoothDiscoveryFragment.class.getName();
	
	private ProgressBar progressBar;
	
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Created with the fragment so the same instance is registered in onCreateView and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BluetoothDiscoveryReceiver(this);
	
	private TextView subheaderText;
	
	/**
	 * Package-visible so the receiver can dismiss it when discovery finishes; a non-null value
	 * also means discovery was already started.
	 */
	Dialog dialog;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.adapter = new PrinterAdapter(this.application);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Discovery runs once per fragment; a view recreated on Back lists the devices it found,
		// set up here when discovery is over.
		if (this.dialog != null) {
			final View view = super.onCreateView(inflater, container, savedInstanceState);
			if (!this.bluetoothAdapter.isDiscovering()) setUpList();
			return view;
		}
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// The receiver is registered before startDiscovery so no early device-found broadcast is
		// missed.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		activity.registerReceiver(receiver, filter);
		this.bluetoothAdapter.startDiscovery();
		
		this.dialog = new Dialog(this.activity);
		
		final RelativeLayout layout = new RelativeLayout(activity);
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		
		final RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		this.subheaderText = new TextView(activity);
		this.subheaderText.setText("Searching...");
		this.subheaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		this.subheaderText.setId(R.id.printer_manager_subheader);
		this.subheaderText.setPadding(5, 15, 5, 15);
		
		this.progressBar = new ProgressBar(activity);
		this.progressBar.setPadding(10, 15, 10, 5);
		this.progressBar.setId(R.id.printer_manager_progress);
		// BELOW needs the subheader's id, so setId must run first; the spinner then sits under the
		// "Searching..." text.
		progressBarParams.addRule(RelativeLayout.BELOW, this.subheaderText.getId());
		
		this.progressBar.setLayoutParams(progressBarParams);
		
		layout.addView(this.subheaderText);
		layout.addView(this.progressBar);
		
		this.dialog.addContentView(layout, layoutParams);
		this.dialog.setTitle("Discovering Bluetooth Printers");
		this.dialog.show();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.activity.unregisterReceiver(this.receiver);
		this.bluetoothAdapter.cancelDiscovery();
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}
	
	@Override
	public PrinterAdapter createAdapter() {
		return new PrinterAdapter(this.application);
	}
}

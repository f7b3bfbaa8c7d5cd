/*
 * Shows the printers saved in the database and either prints files handed over in the launching
 * intent or lets the user manage the printers. onCreateView reads the intent: an attached USB
 * device either ends the activity when it is already saved or swaps in USB discovery, and
 * otherwise the copy count and file paths are taken. When files are given and a default printer
 * passes its connection test, they are printed at once. The inner PrinterAdapter rebuilds its list
 * from the Wi-Fi, USB and Bluetooth tables on each onDataChanged, and the options and context
 * menus open discovery screens or edit, test, default and delete entries. Fields without private
 * are shared with the listener classes, which read filePaths to tell print mode (non-null) from
 * management mode.
 */
package talverix.android.activity.printers.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.activity.printers.PrinterConnectivity;
import talverix.android.activity.printers.PrinterManagerActivity;
import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.activity.printers.model.BluetoothPrinter;
import talverix.android.activity.printers.model.Printer;
import talverix.android.activity.printers.model.UsbPrinter;
import talverix.android.activity.printers.model.WifiPrinter;
import talverix.android.activity.printers.printjob.BluetoothPrintTask;
import talverix.android.activity.printers.printjob.PrintFileTask;
import talverix.android.activity.printers.printjob.UsbPrintTask;
import talverix.android.font.EscapeDecoder;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SavedPrinterListFragment extends Fragment {
	
	/**
	 * Inner PrinterAdapter holding the saved printers; read by the listener classes and inside
	 * PrinterAdapter.onDataChanged, where it is still null during the adapter's own constructor.
	 */
	PrinterAdapter adapter2;
	
	private mainApplication app;
	
	PrinterManagerActivity printerActivity;
	
	/**
	 * Copies per file for print tasks; stays 0 when the intent has no extras, a case in which
	 * filePaths stays null and nothing is printed.
	 */
	private int numCopies;
	
	public static final String CLASS_NAME = SavedPrinterListFragment.class.getName();
	
	private LinearLayout rootLayout;
	
	public Animation slideAnimation;
	
	ListView listView2;
	
	/**
	 * Files to print; null selects management mode, non-null selects print mode in onCreateView
	 * and in both item-click listeners.
	 */
	String[] filePaths;
	
	/**
	 * Set at the start of onCreateView, before adapter2 is built, since the adapter's constructor
	 * queries it.
	 */
	DatabaseManager database2;
	
	private UsbPrintTask usbPrintTask;
	
	private PrintFileTask wifiPrintTask;
	
	private BluetoothPrintTask bluetoothPrintTask;
	
	/**
	 * Called once the fragment is attached to its activity
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		// printerActivity and app are used by nearly every other method, so they must be set here
		// before onCreateView runs.
		this.printerActivity = (PrinterManagerActivity)getActivity();
		this.app = (mainApplication) printerActivity.getApplication();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this the fragment's onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Builds the printer list, or prints straight away on the default printer when files were passed in
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Must precede new PrinterAdapter below, whose constructor runs onDataChanged against
			// database2.
			this.database2 = DatabaseManager.getCoreInstance(this.app);
			
			
			final Bundle extras = printerActivity.getIntent().getExtras();
			
			if (extras != null) {
				// Launched for an attached USB device: an already saved device just closes the
				// activity, a new one opens USB discovery in place of this fragment with no
				// back-stack entry; the list below is still built.
				if (printerActivity.getIntent().hasExtra(UsbManager.EXTRA_DEVICE)) {
					final UsbDevice device = printerActivity.getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (printerActivity.isUsbDeviceSaved(device)) {
						printerActivity.finish();
					} else {
						final UsbDiscoveryFragment fragment = new UsbDiscoveryFragment();
						
						final FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(android.R.id.content, fragment, UsbDiscoveryFragment.CLASS_NAME);
						transaction.commit();
					}
				} else {
					// A missing count gives 1 and a negative one is raised to 1, while 0 is kept:
					// -3 becomes 1 but 0 stays 0.
					this.numCopies = extras.getInt("num_copies", 1);
					
					if (this.numCopies < 0) {
						this.numCopies = 1;
					}
					
					if (extras.containsKey("file_name")) {
						this.filePaths = new String[] { extras.getString("file_name") };
					}
					
					// Checked after file_name, so when both keys are present the array replaces
					// the single path.
					if (extras.containsKey("files_name")) {
						this.filePaths = extras.getStringArray("files_name");
					}
				}
			}
			
			this.rootLayout = new LinearLayout(printerActivity);
			this.rootLayout.setHorizontalGravity(Gravity.LEFT);
			this.rootLayout.setVerticalGravity(Gravity.TOP);
			
			this.listView2 = new ListView(printerActivity);
			this.listView2.setPadding(0, 10, 0, 0);
			
			this.adapter2= new PrinterAdapter(app);
			this.listView2.setAdapter(adapter2);
			
			this.slideAnimation = AnimationUtils.loadAnimation(printerActivity, R.anim.slide_to_left);
			
			this.slideAnimation.setAnimationListener(new SlideAnimationListener(this));
			
			
			final Printer defaultPrinter = this.adapter2.getDefaultPrinter();
			
			// Print mode with a reachable default printer prints at once and leaves rootLayout
			// empty; otherwise the list is shown, with taps handled by PrinterSelectListener.
			if ((this.filePaths != null) && ((defaultPrinter != null) && defaultPrinter.testConnection(printerActivity))) {
				startPrint(defaultPrinter);
			} else {
				this.listView2.setOnItemClickListener(new PrinterSelectListener(this));
				
				if (this.filePaths != null) {
					printerActivity.getActionBar().setTitle("Select printer");
				} else {
					printerActivity.getActionBar().setTitle(R.string.menu_root_printers);
				}
				
				rootLayout.addView(this.listView2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				
				
				registerForContextMenu(this.listView2);
				
				// Only the initially empty case is handled here; the adapter's onDataChanged
				// covers a list that becomes empty later.
				if (this.adapter2.isEmpty()) {
					this.listView2.setEmptyView(createEmptyView());
				}
			}
		} catch (Exception e) {
			LogUtils2.showError(printerActivity, "Error starting print manager activity", e);
		}
		
		return this.rootLayout;
	}
	
	/**
	 * Scans the attached USB devices and copies the device name of each one whose product and
	 * vendor ids equal the printer's into its path; with several matches the last one scanned
	 * wins, and with none the path is left as it was.
	 */
	void setUsbDeviceName(final UsbPrinter printer) {
		final UsbManager usbManager = (UsbManager) printerActivity.getSystemService(Context.USB_SERVICE);
		
		final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		
		for (final Map.Entry<String, UsbDevice> pairs : deviceList.entrySet()) {
			final UsbDevice device = pairs.getValue();
			
			if ((device.getProductId() == printer.getProductId()) && (device.getVendorId() == printer.getVendorId())) {
				printer.setPath(device.getDeviceName());
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		final Bundle extras = printerActivity.getIntent().getExtras();
		
		// The action items appear only in management mode, when the intent carries no extras; ids
		// 1 to 4 are matched in onOptionsItemSelected.
		if (extras == null) {
			final MenuItem add = menu.add(0, 1, 0, R.string.menu_printer_add).setIcon(R.drawable.ic_icon_olap_more);
			final MenuItem wifi = menu.add(1, 2, 0, R.string.menu_printer_wifi).setIcon(R.drawable.ic_action_search);
			final MenuItem usb = menu.add(1, 3, 0, R.string.menu_printer_usb).setIcon(R.drawable.ic_action_search);
			final MenuItem bluetooth = menu.add(1, 4, 0, R.string.menu_printer_bluetooth).setIcon(R.drawable.ic_action_search);
			
			add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			wifi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			usb.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			bluetooth.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// True for ids 1 to 4, including when a discovery branch catches and reports an error;
		// only other ids give false.
		boolean returnValue = true;
		super.onOptionsItemSelected(item);
		
		switch(item.getItemId()) {
			case 1:
				printerActivity.showAddPrinterDialog();
				break;
				
			case 2:
				try {
					final NetworkDiscoveryFragment fragment = new NetworkDiscoveryFragment();
					
					final FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(android.R.id.content, fragment, NetworkDiscoveryFragment.CLASS_NAME);
					// Each discovery screen goes on the back stack so Back returns to this list.
					transaction.addToBackStack(null);
					transaction.commit();
				} catch (Exception e) {
					LogUtils2.showError(getActivity(), "Unable to set new discovered printers adapter", e);
				}
				
				break;
				
			case 3:
				try {
					final UsbDiscoveryFragment fragment = new UsbDiscoveryFragment();
					
					final FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(android.R.id.content, fragment, UsbDiscoveryFragment.CLASS_NAME);
					transaction.addToBackStack(null);
					transaction.commit();
				} catch (Exception e) {
					LogUtils2.showError(getActivity(), "Unable to set new discovered printers adapter", e);
				}
				break;
				
			case 4:
				try {
					final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					
					// Only the off state is refused; any other state, such as turning on, proceeds
					// to discovery.
					if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
						Toast.makeText(this.getActivity(), "Need to turn on local bluetooth", Toast.LENGTH_LONG).show();
					} else {
						final BluetoothDiscoveryFragment fragment = new BluetoothDiscoveryFragment();
						
						final FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(android.R.id.content, fragment, BluetoothDiscoveryFragment.CLASS_NAME);
						transaction.addToBackStack(null);
						transaction.commit();
					}
				} catch (Exception e) {
					LogUtils2.showError(getActivity(), "Unable to set new discovered printers adapter", e);
				}
				break;
				
			default:
				returnValue = false;
				break;
		}
		
		return returnValue;
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenuInfo menuInfo) {
		final AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		final Printer printer = this.adapter2.getPrinter(info.position);
		
		menu.setHeaderTitle(printer.getName());
		menu.add(0, 1, 0, R.string.menu_printer_edit);
		
		// Test and set-as-default are offered only for Wi-Fi printers with a host, USB printers
		// and Bluetooth printers; edit and delete always appear.
		if (((printer instanceof WifiPrinter) && ((WifiPrinter) printer).hasHost()) || (printer instanceof UsbPrinter) || (printer instanceof BluetoothPrinter)) {
			menu.add(0, 2, 0, R.string.menu_printer_test);
			menu.add(0, 3, 0, R.string.menu_printer_set_as_default);
		}
		
		menu.add(0, 4, 0, R.string.menu_printer_delete);
	}
	
	/**
	 * When the list shows the inner PrinterAdapter this goes back with a push-right transition;
	 * otherwise the list slides out and SlideAnimationListener restores adapter2 when the
	 * animation ends.
	 */
	public void navigateBack() {
		if (this.listView2.getAdapter() instanceof PrinterAdapter) {
			printerActivity.onBackPressed();
			printerActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			this.listView2.startAnimation(this.slideAnimation);
		}		
	}
	
	
	
	
	
	/**
	 * Maps context-menu ids in the order onCreateContextMenu adds them: 1 (edit) opens the edit
	 * dialog through testPrinter, 2 (test) prints a test page, 3 toggles the default and 4
	 * deletes. An exception is reported and still counts as handled.
	 */
	private boolean dispatchMenuItem(final MenuItem menuItem, int position) {
		try {
			
			switch(menuItem.getItemId()) {
				case 1:
					testPrinter(position);
					break;
					
				case 2:
					printTestPage(position);
					break;
					
				case 3:
					toggleDefaultPrinter(position);
					break;
					
				case 4:
					// The row is deleted first and the list then reloaded, so the adapter drops
					// it.
					this.adapter2.getPrinter(position).delete(database2);
					this.adapter2.onDataChanged();
					break;
					
				case android.R.id.home:
					navigateBack();
					
					break;
					
				default:
					return false;
			}
			
			return true;
		} catch (Exception e) {
			LogUtils2.showError(printerActivity, "__menuItemDispatcher", e);
			return true;
		}
	}
	
	/**
	 * Opens the printer's edit dialog for context-menu item 1; an exception goes to showError with
	 * an extra false flag.
	 */
	private void testPrinter(int position) {
		final Printer printer = this.adapter2.getPrinter(position);
		
		try {
			printer.showEditDialog(printerActivity, database2, this.adapter2);
			
		} catch(Exception e) {
			LogUtils2.showError(printerActivity, "__testPrinter", e, false);
		}
		
	}
	
	/**
	 * Toggles the chosen printer's default flag, clears it on every other printer and saves each
	 * one, so at most one stays default. With A, B and C where B is default, choosing C gives A
	 * and B false and C true; choosing C again leaves none default. A position of -1 does nothing.
	 */
	private void toggleDefaultPrinter(int position) {
		if (position != -1) {
			for (int i = 0; i < this.adapter2.getCount(); i++){
				final Printer printer = this.adapter2.getPrinter(i);
				
				if (i == position) {
					printer.setDefault(!printer.isDefault());
				} else {
					printer.setDefault(false);
				}
				
				printer.save(database2);
			}
			
			
			this.adapter2.onDataChanged();
		}
	}
	
	/**
	 * Sends a short test page built for the printer's type: Wi-Fi pages list date, host, port,
	 * user and queue and go through PrintFileTask; USB and Bluetooth pages list device details,
	 * then sample lines each preceded by one of the escape sequences below, then extra line
	 * breaks.
	 */
	private void printTestPage(int position) {
		final Printer printer = this.adapter2.getPrinter(position);
		
		final String escResetFormat = EscapeDecoder.decodeEscapes("\\027\\033\\001");
		final String escNormalFont = EscapeDecoder.decodeEscapes("\\027\\033\\008");
		final String escSmallFont = EscapeDecoder.decodeEscapes("\\027\\033\\000");
		
		if (printer instanceof WifiPrinter) {
			final String dateTime = "Date:  " + new Date() + "\r\n";
			final String address = "Host:  " + ((WifiPrinter) printer).getHost() + "\r\n";
			final String addressPort = "Port:  " + ((WifiPrinter) printer).getPort() + "\r\n";
			final String username = "User:  " + app.getConnection().getUserName() + "\r\n";
			final String queue = "Queue: " + ((WifiPrinter) printer).getQueue() + "\r\n";
			
			wifiPrintTask = new PrintFileTask(printerActivity, app, printer, "TEST FROM DEMO APP!\r\n" + dateTime + address + addressPort + username + queue);
			wifiPrintTask.execute();
		} else if (printer instanceof UsbPrinter) {
			if (printer != null) {
				final StringBuilder text = new StringBuilder();
				
				text.append("TEST FROM DEMO APP!\r\n");
				text.append("");
				
				text.append("Device:   " + printer.getName() + "\r\n");
				text.append("Vendor:   " + ((UsbPrinter) printer).getVendor() + " (" + ((UsbPrinter) printer).getVendorId() + ")\r\n");
				text.append("Product:  " + ((UsbPrinter) printer).getProduct() + " (" + ((UsbPrinter) printer).getProductId() + ")\r\n");
				
				text.append("\r\n");
				text.append(escResetFormat);
				
				
				text.append("SMALL SIZE FONT \r\n");
				
				text.append(escSmallFont);
				text.append("NORMAL SIZE FONT \r\n");
				
				text.append(escNormalFont);
				text.append("BOLD FONT \r\n");
				
				text.append("\r\n");
				
				
				
				text.append("\r\n");
				text.append("\r\n");
				text.append("\r\n");
				
				// The USB page is sent only when the printer matches an attached device; otherwise
				// a "Failed test" toast appears.
				final UsbDevice device = PrinterConnectivity.findUsbDevice(printer, getActivity());
				
				if (device != null) {
					usbPrintTask = new UsbPrintTask(printerActivity, app, device, text.toString());
					usbPrintTask.execute(new String[0]);
				} else {
					Toast.makeText(printerActivity, "Failed test", Toast.LENGTH_LONG).show();
				}
			}
		} else if (printer instanceof BluetoothPrinter) {
			final StringBuilder text = new StringBuilder();
			
			text.append("TEST FROM DEMO APP!\r\n");
			text.append("");
			
			text.append("Device:   " + printer.getName() + "\r\n");
			text.append("MAC:   " + ((BluetoothPrinter) printer).getAddress() + "\r\n");
			
			text.append(escResetFormat);
			
			
			text.append("SMALL SIZE FONT \r\n");
			text.append(escSmallFont);
			text.append("NORMAL SIZE FONT \r\n");
			
			text.append(escNormalFont);
			text.append("BOLD FONT \r\n");
			
			text.append("\r\n");
			
			
			
			text.append("\r\n");
			text.append("\r\n");
			text.append("\r\n");
			
			try {
				// Fails on an invalid address, which is reported as a failed test
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice(((BluetoothPrinter) printer).getAddress());
				bluetoothPrintTask = new BluetoothPrintTask(printerActivity, app, printer, text.toString());
				
				bluetoothPrintTask.execute();
			} catch (Exception e) {
				Toast.makeText(printerActivity, "Failed test", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Builds an image and message tagged android.R.id.empty and adds it to rootLayout, since the
	 * ListView shows an empty view only when that view is in the hierarchy; each call adds another
	 * such view.
	 */
	private View createEmptyView() {
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		final LinearLayout layout = new LinearLayout(printerActivity);
		layout.setId(android.R.id.empty);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		
		final TextView text = new TextView(printerActivity);
		text.setPadding(5, 15, 5, 5);
		text.setText(R.string.menu_printer_empty_saved);
		text.setTextSize(20);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		final ImageView image = new ImageView(printerActivity);
		image.setImageResource(R.drawable.ic_empty_list_printer);
		
		layout.addView(image, params);
		layout.addView(text, params);
		
		rootLayout.addView(layout);
		rootLayout.setGravity(Gravity.CENTER);
		
		return layout;
	}
	
	/**
	 * Loads every saved printer from the three tables into the inherited printers list; the
	 * constructor does the first load.
	 */
	class PrinterAdapter extends BasePrinterAdapter {
		public PrinterAdapter(final Context ctx) {
			super(ctx);
			
			onDataChanged();
		}
		
		@Override
		public void onDataChanged() {
			// Count before the reload; it is 0 during construction because adapter2 is not yet
			// assigned.
			final int size = adapter2 != null ? adapter2.getCount() : 0;
			
			printers.clear();
			
			Cursor cursor;
			
			// Order is Wi-Fi by name, USB by printer_id, then Bluetooth by name, so Wi-Fi entries
			// always come first.
			cursor = database2.rawQuery("SELECT * FROM core_printers_wifi ORDER BY printer_name");
			
			while (cursor.moveToNext()) {
				this.printers.add(new WifiPrinter(cursor));
			}
			
			cursor.close();
			
			cursor = database2.rawQuery("SELECT * FROM core_printers_usb ORDER BY printer_id");
			
			while (cursor.moveToNext()) {
				// Add leading zeroes to the vendor-id if needed
				String vendorId = PrinterConnectivity.toHex(cursor.getInt(cursor.getColumnIndexOrThrow("vendor_id")));
				
				// toHex may give fewer than four characters; a three-character result gains one
				// leading zero, so the ids joined into deviceId are at least four characters each.
				while (vendorId.length() < 4) {
					vendorId = "0" + vendorId;
				}
				
				// Look up the vendor-name for this vendor-id
				String vendorName = PrinterConnectivity.vendorName(printerActivity, vendorId);
				
				// Ids missing from the lookup get the localized unknown label rather than null.
				if (vendorName == null) {
					vendorName = getResources().getString(R.string.menu_printer_unknown);
				}
				
				// Add leading zeroes to the product-id if needed
				String productId = PrinterConnectivity.toHex(cursor.getInt(cursor.getColumnIndexOrThrow("product_id")));
				
				while (productId.length() < 4) {
					productId = "0" + productId;
				}
				
				// Look up the product-name for the vendor-id and product-id
				final String deviceId = vendorId + productId;
				String deviceName = PrinterConnectivity.productName(printerActivity, deviceId);
				
				
				if (deviceName == null) {
					deviceName = getResources().getString(R.string.menu_printer_unknown);
				}
				
				this.printers.add(new UsbPrinter(cursor, vendorName, deviceName));
			}
			
			cursor.close();
			
			cursor = database2.rawQuery("SELECT * FROM core_printers_bt ORDER BY printer_name");
			
			while (cursor.moveToNext()) {
				this.printers.add(new BluetoothPrinter(cursor));
			}
			
			cursor.close();
			
			// Links each Wi-Fi printer whose next field names a saved printer of any type as its
			// fallback; if several share that name, the last in list order wins.
			for (final Printer printer : (ArrayList<Printer>) this.printers) {
				if (printer instanceof WifiPrinter) {
					final String next = ((WifiPrinter) printer).getNext();
					
					if (next != null) {
						for (final Printer fallbackSearch : (ArrayList<Printer>) this.printers) {
							if (fallbackSearch.getName().equals(next)) {
								((WifiPrinter) printer).setFallback(fallbackSearch);
							}
						}
					}
				}
			}
			
			// Shows the empty view only when the list held printers before this reload and holds
			// none now.
			if (((adapter2 != null) ? adapter2.getCount() : 0) == 0) {
				if (size > 0) {
					listView2.setEmptyView(createEmptyView());
				}
			}
			
			this.notifyDataSetChanged();
		}
		
		public Printer getDefaultPrinter() {
			// A lone printer is returned even when it is not flagged default; otherwise the first
			// flagged printer, or null. Two printers with neither flagged give null.
			if (this.printers.size() == 1) {
				return (Printer) this.printers.get(0);
			}
			
			for (final Printer printer : (ArrayList<Printer>) this.printers) {
				if (printer.isDefault()) {
					return printer;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Switches taps to PrinterClickListener, which prints without a connection test, and resets
	 * the title; called when the list returns from the slide animation.
	 */
	final void setUpList() {
		listView2.setOnItemClickListener(new PrinterClickListener(this));
		
		printerActivity.getActionBar().setTitle(R.string.menu_root_printers);
	}
	
	/**
	 * Requires filePaths to be non-null, which every caller checks. Wraps each path in a File and
	 * starts the task for the printer's type with numCopies; a USB printer with no matching
	 * attached device starts nothing.
	 */
	void startPrint(Printer printer) {
		final File[] files = new File[this.filePaths.length];
		
		for(int i = 0; i < this.filePaths.length; i++) {
			files[i] = new File(this.filePaths[i]);
		}
		
		if (printer instanceof WifiPrinter) {
			wifiPrintTask = new PrintFileTask(printerActivity, app, printer, files, numCopies);
			wifiPrintTask.execute();
		} else if (printer instanceof UsbPrinter) {
			final UsbDevice device = PrinterConnectivity.findUsbDevice(printer, this.getActivity());
			if (device != null) {
				this.usbPrintTask = new UsbPrintTask(printerActivity, app, device, files, numCopies);
				this.usbPrintTask.execute();
			}
		} else if (printer instanceof BluetoothPrinter) {
			this.bluetoothPrintTask = new BluetoothPrintTask(printerActivity, app, printer, files, numCopies);
			this.bluetoothPrintTask.execute();
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) { 
		// The menu info holds the long-pressed row; a position of -1 means no row, so nothing is
		// dispatched.
		int position = ((AdapterContextMenuInfo) menuItem.getMenuInfo()).position;
		return ((position != -1) ? dispatchMenuItem(menuItem, position) : false); 
	}
}

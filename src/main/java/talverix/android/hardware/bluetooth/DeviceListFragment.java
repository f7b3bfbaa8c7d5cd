/*
 * Builds the Bluetooth screen in code with three parts: connection status, a collapsible list of
 * saved devices from table core_bluetooth_devices, and the adapter's bonded devices. onAttach
 * caches the host BluetoothActivity and application, and onCreateView builds the views and reads
 * the adapter. onActivityCreated opens the database and binds the saved list. onStart either asks
 * for Bluetooth to be enabled (request 2) or fetches the shared connection manager and makes
 * stateListener its active listener. Activity results go through the activity to
 * handleActivityResult, which connects to a chosen device and registers an observer for its stored
 * type.
 */
package talverix.android.hardware.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.market.R;
import talverix.android.font.ListViewUtils;
import talverix.android.hardware.bluetooth.observer.BluetoothObserver;
import talverix.android.hardware.bluetooth.observer.DeviceClass;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;

import java.util.Set;

/**
 * Fragment to display Bluetooth devices.
 */
public class DeviceListFragment extends Fragment
{
	/**
	 * BluetoothActivity adds and finds this fragment with this tag, so the two must match.
	 */
	public static final String				DEVICE_LIST_TAG		= DeviceListFragment.class.getName();
	/**
	 * Used to find and remove an earlier scan dialog before showing a new one.
	 */
	public static final String				DIALOG_TAG			= BluetoothScanDialog.class.getName();

	/**
	 * Extras key read for the device address when request code 1 returns OK.
	 */
	public static String					EXTRA_DEVICE_ADDRESS	= "device_address";

	static final int						COLOR_CONNECTED		= Color.argb(255, 30, 200, 30);
	static final int						COLOR_CONNECTING	= Color.argb(255, 255, 191, 0);
	static final int						COLOR_DISCONNECTED	= Color.argb(255, 200, 30, 30);

	/**
	 * Package-visible so SavedDevicesToggleListener can show and hide it; assigned in onCreateView
	 * before its adapter is set in onActivityCreated.
	 */
	ListView								savedDevicesList;
	private DeviceAdapter					deviceAdapter;

	TextView								statusText				= null;
	TextView								connectedDeviceText		= null;

	/**
	 * Set in onCreateView; null means no Bluetooth, which onStart and onCreateOptionsMenu check.
	 */
	BluetoothAdapter						bluetoothAdapter		= null;

	/**
	 * Stays null until initConnection, which takes the application's shared instance, the same one
	 * BluetoothService uses.
	 */
	private BluetoothConnectionManager		connectionManager		= null;

	String									connectedDeviceName		= null;

	DeviceCursorAdapter						cursorAdapter;

	/**
	 * Cast in onAttach, so the host must be a BluetoothActivity or attaching throws
	 * ClassCastException.
	 */
	BluetoothActivity						activity;

	private mainApplication					application;

	/**
	 * Set in onActivityCreated; it stays null if getCoreInstance throws.
	 */
	DatabaseManager							database;

	/**
	 * One listener per fragment; initConnection installs it as the message handler's active
	 * listener, and onResume feeds it the current state.
	 */
	private BluetoothObserver	stateListener	= new DeviceStateListener(this);
	/**
	 * Pixel sizes read in onCreateView; DeviceItemView rows read them too, so rows must be built
	 * after onCreateView.
	 */
	private int								textSize;
	private int								titleTextSize;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// After super.onAttach, getActivity() returns the same activity passed in.
		this.activity = (BluetoothActivity) getActivity();
		this.application = (mainApplication) this.activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked on the
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Gives any caller that started the activity for a result CANCELED by default.
		activity.setResult(Activity.RESULT_CANCELED);

		textSize = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_16);
		titleTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_22);

		deviceAdapter = new DeviceAdapter(activity);
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		///////////////////// Connection status //////////////////////////
		{
			RelativeLayout statusLayout = new RelativeLayout(activity);
			TextView connectionStatus = new TextView(activity);
			connectionStatus.setText(getString(R.string.menu_bt_connection_title));
			connectionStatus.setPadding(5, 20, 0, 0);
			connectionStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);
			connectionStatus.setTextColor(Color.parseColor("#9FA8DA"));
			// Each view that others are placed against needs a unique id for addRule.
			connectionStatus.setId(ListViewUtils.generateViewId());
			connectionStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_hardware_bluetooth_connection), null, null, null);

			TextView m_tv = new TextView(activity);
			m_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			m_tv.setPadding(30, 20, 0, 0);
			m_tv.setText(getString(R.string.menu_bt_status_title));
			m_tv.setId(ListViewUtils.generateViewId());

			statusText = new TextView(activity);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			statusText.setPadding(30, 20, 0, 0);
			statusText.setText(" " + BluetoothConnectionManager.getState());
			statusText.setText("");
			statusText.setId(ListViewUtils.generateViewId());

			TextView connectedLabel = new TextView(activity);
			connectedLabel.setText(getString(R.string.menu_bt_device_title));
			connectedLabel.setPadding(30, 20, 0, 0);
			connectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			connectedLabel.setId(ListViewUtils.generateViewId());

			connectedDeviceText = new TextView(activity);
			connectedDeviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			connectedDeviceText.setPadding(30, 20, 0, 0);
			connectedDeviceText.setTextColor(Color.WHITE);
			// Two lines: the current device name, then its address.
			connectedDeviceText.setText(getDeviceLabel());
			connectedDeviceText.setId(ListViewUtils.generateViewId());

			// Layout: lp2 puts the status label under the header, lp3 puts the status text right
			// of that label, lp4 puts the device label under the status label, and lp5 puts the
			// device text right of the status label and under the status text.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_LEFT, connectionStatus.getId());
			lp2.addRule(RelativeLayout.BELOW, connectionStatus.getId());
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp3.addRule(RelativeLayout.RIGHT_OF, m_tv.getId());
			lp3.addRule(RelativeLayout.BELOW, connectionStatus.getId());
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp4.addRule(RelativeLayout.BELOW, m_tv.getId());
			RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp5.addRule(RelativeLayout.RIGHT_OF, m_tv.getId());
			lp5.addRule(RelativeLayout.BELOW, statusText.getId());

			statusLayout.addView(connectionStatus, lp1);
			statusLayout.addView(m_tv, lp2);
			statusLayout.addView(statusText, lp3);
			statusLayout.addView(connectedLabel, lp4);
			statusLayout.addView(connectedDeviceText, lp5);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			mainLayout.addView(statusLayout, params);
		}


		//////////////////////// Saved devices list //////////////////////
		{
			RelativeLayout savedDevicesLayout = new RelativeLayout(activity);
			savedDevicesLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView tv = new TextView(activity);
			tv.setId(ListViewUtils.generateViewId());
			tv.setText(getString(R.string.menu_bt_saved_device_title));
			tv.setPadding(5, 20, 0, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);
			tv.setTextColor(Color.parseColor("#9FA8DA"));
			tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_hardware_bluetooth_arrow_right), null, null, null);
			// The listener reads savedDevicesList from the fragment at click time, so the field
			// assigned just below is set before any click.
			tv.setOnClickListener(new SavedDevicesToggleListener(this, tv));

			savedDevicesList = new ListView(activity);
			// Starts collapsed, which matches the right-arrow drawable set on the header.
			savedDevicesList.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.BELOW, tv.getId());
			savedDevicesLayout.addView(tv, params);
			savedDevicesLayout.addView(savedDevicesList, params2);

			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			mainLayout.addView(savedDevicesLayout, lparams);
		}


		//////////////////////// Available devices list //////////////////
		{
			// The inflated layout must contain title_paired_devices and paired_devices, or the
			// casts below get null.
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.bluetooth_device_list, null);
			TextView availableDevices = (TextView) layout.findViewById(R.id.title_paired_devices);
			availableDevices.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			availableDevices.setPadding(5, 30, 0, 0);
			availableDevices.setTextColor(Color.parseColor("#9FA8DA"));

			ListView pairedDevicesList = (ListView) layout.findViewById(R.id.paired_devices);
			pairedDevicesList.setPadding(20, 20, 0, 0);
			// Tapping the header shows or hides the paired list; the list's starting visibility
			// comes from the XML layout.
			availableDevices.setOnClickListener(new PairedDevicesToggleListener(this, pairedDevicesList, availableDevices));
			pairedDevicesList.setAdapter(deviceAdapter);
			pairedDevicesList.setOnItemClickListener(new DeviceItemClickListener(this));
			
			/* Get the paired devices */
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// With no adapter the set is null and the paired list stays empty.
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;

			if(pairedDevices != null && pairedDevices.size() > 0)
			{
				for(BluetoothDevice device : pairedDevices)
				{
					deviceAdapter.add(device);
				}
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mainLayout.addView(layout, params);
		}
		
		return mainLayout;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		try
		{
			// A failure is only logged, and database stays null.
			database = DatabaseManager.getCoreInstance(activity);
		} catch (Exception e)
		{
			LogUtils2.showError(activity, "Error getting core instance", e);
		}
		
		cursorAdapter = new DeviceCursorAdapter(activity, getDevicesCursor());
		savedDevicesList.setAdapter(cursorAdapter);
		// The saved list handles long clicks only; taps on the paired list go to
		// DeviceItemClickListener.
		savedDevicesList.setOnItemLongClickListener(new DeviceItemLongClickListener(this));
	}

	@Override
	public void onDestroyView()
	{
		if (cursorAdapter != null)
		{
			// changeCursor closes the old cursor, which releases the database query with the view.
			cursorAdapter.changeCursor(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// With no adapter only a toast is shown: initConnection never runs and no menu items are
		// added.
		if(bluetoothAdapter == null)
		{
			Toast.makeText(activity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		}
		// If BT is not on, request that it be enabled.
		else if (!bluetoothAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 matches the enable case in handleActivityResult.
			startActivityForResult(enableIntent, 2);
			Toast.makeText(activity, "Bluetooth is not ok", Toast.LENGTH_LONG).show();
		} else
		{
			// Otherwise, set up the connection
			if (connectionManager == null)
			{
				initConnection();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if(connectedDeviceText != null)
		{
			// Pushes the current static state into the listener, because state changes can arrive
			// while the fragment is paused.
			stateListener.onState(BluetoothConnectionManager.getState());
			connectedDeviceText.setText(getDeviceLabel());
		}

		LogUtils2.logWarning(activity, "onResume", "\tm_connected_device_name\t" + connectedDeviceName + " m_connected_device "
				+ (connectedDeviceText == null) + "   getDeviceName " + BluetoothConnectionManager.getDeviceName());
		
		if (connectionManager != null)
		{
			// STATE_NONE leads to an explicit disconnect of the shared manager.
			if(BluetoothConnectionManager.getState() == BluetoothConnectionManager.STATE_NONE)
			{
				connectionManager.disconnect();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		if(bluetoothAdapter != null)
		{
			// Ids 1 and 2 are the cases handled in onOptionsItemSelected.
			menu.add(0, 1, 1, "Stop service").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 2, 1, "Scan devices").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch(item.getItemId())
		{
		case 1:
			if (connectionManager != null)
			{
				// Does nothing until initConnection has set connectionManager.
				connectionManager.stopService();
			}
			break;
		case 2:
			// The old dialog is removed in the same transaction, and the back stack entry lets
			// Back dismiss the new one; show() commits the transaction.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        ft.addToBackStack(null);

			// Create and show the dialog.
			BluetoothScanDialog newFragment = BluetoothScanDialog.newInstance();
			newFragment.show(ft, DIALOG_TAG);
			break;
		case android.R.id.home:
			activity.onBackPressed();
			break;
		default:
			handled = false;
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result is routed through the activity, which looks up the fragment under
		// DEVICE_LIST_TAG and calls handleActivityResult on it.
		activity.forwardActivityResult(requestCode, resultCode, data);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 1 carries a chosen device address and code 2 is the enable-Bluetooth request; other
		// codes are ignored.
		switch(requestCode)
		{
		case 1:
			// A device to connect was chosen
			if(resultCode == Activity.RESULT_OK)
			{
				// Get the device MAC address
				String address = data.getExtras().getString(EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
				// The result can arrive before onStart has created the connection.
				if(connectionManager == null)
				{
					initConnection();
				}
				connectionManager.connect(device);

				// Add the listener for the saved device type to the message handler.
				final mainApplication application = (mainApplication) activity.getApplication();
				DatabaseManager manager;
				try
				{
					manager = application.getSecondaryDatabase();
					Cursor cursor = manager.rawQueryArgs(" SELECT bt_type FROM core_bluetooth_devices WHERE bt_address = ?", new String[]{address});
					System.err.println(" count " + cursor.getCount());
					// Only the first matching row counts; an address with no saved row connects
					// without a type observer.
					if (cursor.moveToNext())
					{
						int type = cursor.getInt(cursor.getColumnIndexOrThrow("bt_type"));
						// This adds a type observer alongside the active stateListener.
						connectionManager.getMessageHandler().addListener(DeviceClass.fromCode(type).createObserver(activity));
					}
					cursor.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		case 2:
			/* When the request to enable Bluetooth returns */
			if(resultCode != Activity.RESULT_OK)
			{
				/* user did not enable Bluetooth or an error occurred */
				LogUtils2.logWarning(this, "onActivityResult", "BT not enabled");
				Toast.makeText(activity, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				activity.finish();
			}
			break;
		}
	}

	void initConnection()
	{
		// setActiveListener replaces any earlier active listener on the shared handler, so only
		// the fragment that called this most recently gets state messages.
		connectionManager = application.getBluetoothHelper();
		connectionManager.getMessageHandler().setActiveListener(stateListener);
	}

	public Cursor getDevicesCursor()
	{
		// CursorAdapter needs an _id column, so rowid is aliased to it.
		return database.rawQuery("SELECT rowid _id,  * FROM core_bluetooth_devices");
	}

	public String getDeviceLabel()
	{
		String name = BluetoothConnectionManager.getDeviceName();
		String address = BluetoothConnectionManager.getDeviceAddress();

		// Null parts become empty; for example, name "Car" with no address gives "Car\n".
		if(name == null)
		{
			name = "";
		}
		
		if(address == null)
		{
			address = "";
		}

		return name + "\n" + address;
	}

	
	/**
	 * Adapter for device cursor.
	 */
	class DeviceCursorAdapter extends CursorAdapter
	{
		/**
		 * One saved-device row: name, device name and address stacked on the left, and the type
		 * and default icons centered on the right.
		 */
		private class DeviceItemView extends RelativeLayout
		{
			private TextView	nameView;
			private TextView	deviceNameView;
			private TextView	addressView;
			private ImageView	defaultIcon;
			private ImageView	typeIcon;

			public DeviceItemView(Context context)
			{
				super(context);

				setPadding(25, 30, 0, 10);

				int m_id = ListViewUtils.generateViewId();

				nameView = new TextView(context);
				deviceNameView = new TextView(context);
				addressView = new TextView(context);
				defaultIcon = new ImageView(context);
				typeIcon = new ImageView(context);
				nameView.setPadding(0, 5, 0, 0);
				deviceNameView.setPadding(0, 5, 0, 0);
				addressView.setPadding(0, 5, 0, 0);
				defaultIcon.setPadding(0, 5, 0, 0);
				typeIcon.setPadding(0, 5, 0, 0);
				nameView.setTextColor(Color.WHITE);
				deviceNameView.setTextColor(Color.WHITE);
				addressView.setTextColor(Color.WHITE);
				nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				deviceNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				addressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// nameView's id anchors the two text rows below it.
				nameView.setId(m_id);
				deviceNameView.setId(ListViewUtils.generateViewId());
				addressView.setId(ListViewUtils.generateViewId());
				defaultIcon.setId(ListViewUtils.generateViewId());

				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.ALIGN_LEFT, nameView.getId());
				lp2.addRule(RelativeLayout.BELOW, nameView.getId());
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp3.addRule(RelativeLayout.ALIGN_LEFT, nameView.getId());
				lp3.addRule(RelativeLayout.BELOW, deviceNameView.getId());

				int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleTextSize, context.getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams paramsIC = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsIC.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				paramsIC.addRule(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout.LayoutParams paramsTI = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The type icon sits just before the default icon, which is pinned to the right
				// edge.
				paramsTI.addRule(RelativeLayout.START_OF, defaultIcon.getId());
				paramsTI.addRule(RelativeLayout.CENTER_VERTICAL);

				addView(nameView, lp1);
				addView(deviceNameView, lp2);
				addView(addressView, lp3);
				addView(defaultIcon, paramsIC);
				addView(typeIcon, paramsTI);
			}

			public void bindCursor(Cursor cursor)
			{
				nameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("bt_name")));
				addressView.setText(cursor.getString(cursor.getColumnIndexOrThrow("bt_address")));
				deviceNameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("bt_device_name")));

				// Resource 0 clears the icon, so non-default rows show none.
				boolean isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("bt_is_default")) == 1;
				defaultIcon.setImageResource(isDefault ? R.drawable.ic_list_connection_favorite : 0);

				// Classes with no case here, such as unknown codes, get the default icon.
				DeviceClass deviceClass = DeviceClass.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("bt_type")));
				switch (deviceClass)
				{
				case PHONE:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_phone);
					break;
				case COMPUTER:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_computer);
					break;
				case NETWORKING:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_networking);
					break;
				case AUDIO_VIDEO:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_headset);
					break;
				case HEALTH:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_health);
					break;
				case OBD:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_obd);
					break;
				case WEARABLE:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_wearable);
					break;
				case SCANNER:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_scanner);
					break;
				case GPS:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_gps);
					break;
				default:
					typeIcon.setImageResource(R.drawable.ic_hardware_bluetooth_default);
					break;
				}
			}

		}

		private Context	context;

		@Override
		public Object getItem(int position)
		{
			return getDeviceItem(position);
		}

		public DeviceCursorAdapter(Context context, Cursor cursor)
		{
			// The third argument turns on auto-requery, so the list refreshes when the cursor's
			// content changes.
			super(context, cursor, true);
			this.context = context;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			DeviceItemView button = (DeviceItemView) view;
			button.bindCursor(cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Rows are built with the context from the constructor, not the one passed in.
			return new DeviceItemView(this.context);
		}

		public DeviceItem getDeviceItem(int position)
		{
			// Moves the same cursor the adapter binds from, then builds the DeviceItem from the
			// row at that position.
			getCursor().moveToPosition(position);
			return new DeviceItem(context, getCursor());
		}
	}
}

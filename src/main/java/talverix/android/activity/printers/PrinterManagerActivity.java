/*
 * Runs the printer manager screen: onCreate opens the core database and adds
 * SavedPrinterListFragment under its CLASS_NAME tag, which back handling and SaveClickListener
 * look up later. The add-printer dialog and its listeners share state through this class's
 * package-visible fields, the spinner replacing the settings views and the save handler reading
 * them along with database. A "device" intent extra makes a successful savePrinters finish the
 * activity instead of popping back to the list; a back press removes that extra.
 */
package talverix.android.activity.printers;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import talverix.android.activity.printers.manager.SavedPrinterListFragment;
import talverix.android.activity.printers.model.Printer;
import talverix.android.activity.printers.settings.BluetoothPrinterView;
import talverix.android.activity.printers.settings.UsbPrinterView;
import talverix.android.activity.printers.settings.WifiPrinterView;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.util.ArrayList;

public class PrinterManagerActivity extends Activity {

	
	private mainApplication mainApp; 
	/**
	 * Stays null if getCoreInstance throws; the error is shown and onCreate still adds the list
	 * fragment.
	 */
	DatabaseManager database;
	Activity activity;
	/**
	 * Each points at the settings view currently in the dialog; TypeSpinnerListener swaps them per
	 * selection and removes the old view by this reference, so they must match the layout.
	 */
	WifiPrinterView wifiView;
	UsbPrinterView usbView;
	BluetoothPrinterView bluetoothView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setLogo(R.drawable.ic_list_printer);
		mainApp = (mainApplication) getApplicationContext();
		activity = this;
		try{
			database = DatabaseManager.getCoreInstance(mainApp);
		}catch(Exception e){
			LogUtils2.showError(this, "Error starting print manager activity", e);
		}
		SavedPrinterListFragment printerFragment = new SavedPrinterListFragment();
		getFragmentManager().beginTransaction().add(android.R.id.content, printerFragment, SavedPrinterListFragment.CLASS_NAME).commit();
	}
	
	/**
	 * Counts core_printers_usb rows with the device's vendor_id and product_id, bound as strings;
	 * any nonzero count means saved. Requires database to be set.
	 */
	public boolean isUsbDeviceSaved(UsbDevice device){
		boolean isSaved;
		String where = "vendor_id = ? AND product_id = ?";
		String args[] = {String.valueOf(device.getVendorId()), String.valueOf(device.getProductId())};
		long count = database.getDatabase().queryNumEntries("core_printers_usb", where, args);
		isSaved = count != 0;
		return isSaved;
	}
	   @Override
       protected void onDestroy() {
               super.onDestroy();
               // The next name lookup then reloads the maps from resources.
               PrinterConnectivity.clearCaches();
       }

	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {	
	     return super.onCreateOptionsMenu(menu);	
	   }
	   
	   @Override
	   public boolean onPrepareOptionsMenu(Menu menu) {
	       return super.onPrepareOptionsMenu(menu);
	   }
	   

	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	     case android.R.id.home:   
	    	 // Home goes through onBackPressed so it follows the same fragment rules.
	    	 onBackPressed();
	    	 break;
	     default:
	    	 break;
	     }
	     return false;
	   }
	   
	   @Override
	   public void onBackPressed() {
		   if (getIntent().hasExtra("device")) {
			   getIntent().removeExtra("device");
		   }
		   SavedPrinterListFragment printerListFragment = (SavedPrinterListFragment) getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		   if (printerListFragment!=null){
			   // With the list showing, back leaves the activity; otherwise another fragment
			   // covers it and popping the back stack returns to the list.
			   if (printerListFragment.isVisible()) {
				   super.onBackPressed();
			   }
			   else{
				   getFragmentManager().popBackStack();
			   }
		   }
		   else{
			   super.onBackPressed();
		   }
	   }
	   
	   
	   /**
	    * Lays out the spinner at index 0 and the settings view at index 1 of a vertical layout
	    * inside a ScrollView; TypeSpinnerListener relies on that index. The types array order
	    * fixes positions 0 Wi-Fi, 1 USB, 2 Bluetooth used by SaveClickListener.
	    */
	   public void showAddPrinterDialog(){
		   LinearLayout dialog = new LinearLayout(activity);
		   dialog.setOrientation(LinearLayout.VERTICAL);
		   Spinner spinner = new Spinner(activity);
		   wifiView = new WifiPrinterView(activity);
		   usbView = new UsbPrinterView(activity);
		   bluetoothView = new BluetoothPrinterView(activity);
		   String wifi = getResources().getString(R.string.menu_printer_wifi);
		   String usb = getResources().getString(R.string.menu_printer_usb);
		   String bluetooth = getResources().getString(R.string.menu_printer_bluetooth);
		   String[] types = new String[] {wifi, usb, bluetooth};
		   ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, types);
		   adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		   spinner.setAdapter(adapter);
		   spinner.setOnItemSelectedListener(new TypeSpinnerListener(this, dialog));
		   dialog.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		   dialog.addView(wifiView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		   ScrollView view = new ScrollView(activity);
		   view.addView(dialog);
	       final AlertDialog printerDialog = new AlertDialog.Builder(activity).setView(view)
	    		   .setTitle(getResources().getString(R.string.menu_printer_info))
	    		   .setPositiveButton(R.string.action_ok, new InfoDialogClickListener(this))
	    		   .setNegativeButton(R.string.action_cancel, null).create();
	       printerDialog.setOnShowListener(new DialogShowListener(this, printerDialog, spinner));
	       printerDialog.show();
	   }
	   /**
	    * Tries every printer even after a failure and keeps only the last exception; if any
	    * failed, that error is shown and no navigation happens. Elements must be Printer or the
	    * cast throws.
	    */
	   public void savePrinters(ArrayList printers){
			   Exception saveError = null;
			   for(Printer printer : (ArrayList<Printer>)printers){
				   try {
					   printer.save(database);
				  } catch (Exception e) {
					  e.printStackTrace();
					  saveError = e;
				  }
			   }
			   if (saveError != null) {
				   LogUtils2.showError(this, "Error saving printer", saveError);
				   return;
			   }
			   if(getIntent().hasExtra("device")){
				   finish();
			   }else{
				   getFragmentManager().popBackStack();
			   }
		   }
}

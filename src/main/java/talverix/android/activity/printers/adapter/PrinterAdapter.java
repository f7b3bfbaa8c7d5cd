/*
 * Plain list adapter filled through add; its onDataChanged does nothing, so adding a printer does
 * not refresh the list by itself.
 */
package talverix.android.activity.printers.adapter;

import android.content.Context;

import talverix.android.activity.printers.model.Printer;

import java.util.ArrayList;

public class PrinterAdapter extends  BasePrinterAdapter{

	
	public PrinterAdapter(Context context) {
		super(context);
	}


	public void add(Printer printer) {
		printers.add(printer);
	}

	@Override
	public void onDataChanged() {
		
	}


	public ArrayList getPrinters() {
		return printers;
	}

	

}

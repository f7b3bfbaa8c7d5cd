/*
 * Builds the form for a network printer: name, protocol spinner, host, port, queue and a
 * next-printer spinner, each under a label. The name and host focus listeners restore the label
 * colours that highlightErrors turns red. The protocol listener rewrites the port through the
 * shared protocol field. bind loads a saved printer, and the getters return field text or spinner
 * labels as strings.
 */
package talverix.android.activity.printers.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for a network printer. portField, protocol, nameLabel and hostLabel are package-visible
 * because the focus and protocol listeners in this package use them.
 */
public class WifiPrinterView extends LinearLayout {

	/**
	 * Holds the port as text; getPortName returns it unparsed, and the protocol listener
	 * overwrites it with 515 or 9100.
	 */
	EditText portField;
	/** The protocol index that portField holds the port for; -1 until one is bound or selected. */
	int protocol = -1;
	private Spinner protocolSpinner;
	private EditText hostField;
	private EditText wifiNameField;
	private EditText queueField;
	private Spinner nextSpinner;
	
	TextView nameLabel;
	TextView hostLabel;

	/*
	 * Public methods to get the data from the view
	 */

	public String getWifiName() {
		return wifiNameField.getText().toString();
	}

	public String getHostName() {
		return hostField.getText().toString();
	}

	public String getPortName() {
		return portField.getText().toString();
	}

	public String getQueue() {
		return queueField.getText().toString();
	}

	/**
	 * nextSpinner is built with a single empty entry, so this returns an empty string.
	 */
	public String getNext() {
		return nextSpinner.getSelectedItem().toString();
	}

	/**
	 * Returns the shown label of the selected protocol, not its index.
	 */
	public String getProt() {
		return protocolSpinner.getSelectedItem().toString();
	}

	public WifiPrinterView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

        nameLabel = new TextView(context);
		TextView lprTv = new TextView(context);
		TextView portTv = new TextView(context);
		hostLabel = new TextView(context);
		TextView queueTv = new TextView(context);
		TextView nextTv = new TextView(context);

		nameLabel.setText(R.string.menu_printer_name);
		lprTv.setText(R.string.menu_printer_wifi_protocol);
		portTv.setText(R.string.menu_printer_wifi_port);
		hostLabel.setText(R.string.menu_printer_wifi_host);
		queueTv.setText(R.string.menu_printer_wifi_queue);
		nextTv.setText(R.string.menu_printer_wifi_next);

		wifiNameField = new EditText(context);
		wifiNameField.setOnFocusChangeListener(new NameFocusListener(this));
		protocolSpinner = new Spinner(context);
		portField = new EditText(context);
		hostField = new EditText(context);
        hostField.setOnFocusChangeListener(new HostFocusListener(this));
		queueField = new EditText(context);
		nextSpinner = new Spinner(context);

        // Index 0 is the LPR entry and index 1 the direct entry; bind and the protocol listener
        // rely on this order, and the listener maps 0 to port 515 and anything else to 9100.
        ArrayAdapter<String> protocolSpinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new String[]{
                getResources().getString(R.string.menu_printer_lpr),
                getResources().getString(R.string.menu_printer_direct),
        });
        protocolSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protocolSpinner.setAdapter(protocolSpinnerArrayAdapter);
        // A selection of another protocol than portField holds the port for, including one made in
        // code, rewrites portField through this listener.
        protocolSpinner.setOnItemSelectedListener(new ProtocolSelectionListener(this));

        List<String> nextPrinters = new ArrayList<String>();
        nextPrinters.add("");
        ArrayAdapter<String> nextSpinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, nextPrinters.toArray(new String[nextPrinters.size()]));
        nextSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nextSpinner.setAdapter(nextSpinnerArrayAdapter);

		// Views appear in the order added: name, protocol, host, port, queue, next printer.
		addView(nameLabel);
		addView(wifiNameField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(lprTv);
		addView(protocolSpinner, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(hostLabel);
		addView(hostField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(portTv);
		addView(portField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(queueTv);
		addView(queueField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(nextTv);
		addView(nextSpinner, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * raw selects the direct entry. Otherwise the spinner keeps its current selection. The bound
	 * port stays until another protocol is picked. The name is locked, while host, port and queue
	 * stay editable.
	 */
	public void bind(String name, int prt, String host, String queue,
			boolean raw, String nextName, DatabaseManager dbm) {

		wifiNameField.setText(name);
		// For example, bind with prt 631 and raw false sets protocol to 0, so if the spinner then
		// reports index 0 the listener returns early and 631 stays.
		portField.setText(String.valueOf(prt));
		hostField.setText(host);
		queueField.setText(queue);
		// Setting protocol before setSelection lets the listener match the index and keep the
		// bound port; with protocol still -1, choosing direct would overwrite the port with 9100.
		protocol = raw ? 1 : 0;
		if (raw)
			protocolSpinner.setSelection(1);

		wifiNameField.setEnabled(false);

	}
	
	/**
	 * errCode 0 marks both labels red, 1 only the name, 2 only the host, and any other value
	 * nothing. The labels change back only through the focus listeners, when a field loses focus
	 * holding text.
	 */
	public void highlightErrors(int errCode){
		switch(errCode){
		case 0:
			nameLabel.setTextColor(Color.RED);
			hostLabel.setTextColor(Color.RED);
			break;
		case 1:
			nameLabel.setTextColor(Color.RED);
			break;
		case 2:
			hostLabel.setTextColor(Color.RED);
			break;
		default:
			break;
		}
	}

}

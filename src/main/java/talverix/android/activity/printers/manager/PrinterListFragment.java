/*
 * Base fragment for a printer list whose adapter is supplied by subclasses; chosen printers are
 * saved through the hosting PrinterManagerActivity. The lifecycle sets it up in order: onAttach
 * caches the activity, application and database, onCreate builds the adapter, and onCreateView
 * builds a list inside a LinearLayout with a custom empty view. Row taps and the "Add all" item
 * both check the database and prompt before replacing a printer that is already saved.
 */
package talverix.android.activity.printers.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.activity.printers.PrinterConnectivity;
import talverix.android.activity.printers.PrinterManagerActivity;
import talverix.android.activity.printers.adapter.PrinterAdapter;
import talverix.android.activity.printers.model.Printer;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.util.ArrayList;

public abstract class PrinterListFragment extends Fragment {
		protected ListView listView;
		protected PrinterAdapter adapter;
		protected LinearLayout layout;
		protected PrinterManagerActivity activity;
		protected mainApplication application;
		protected DatabaseManager database;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast requires the host to be a PrinterManagerActivity; any other host throws
			// ClassCastException here.
			this.activity = (PrinterManagerActivity) getActivity();
			this.application = (mainApplication) this.activity.getApplication();
			// If fetching the database fails, the error is only printed and database stays null
			// for the later isPrinterSaved checks.
			try {
				this.database = DatabaseManager.getCoreInstance(application);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			// The adapter is built before the view exists so that onCreateView can bind it.
			adapter = createAdapter();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
			super.onCreateView(inflater, container, savedInstanceStat);

			layout = new LinearLayout(activity);
			listView = new ListView(activity);

			listView.setAdapter(adapter);

			// createEmptyView adds itself to layout, so layout must already exist; ListView shows
			// it only while the adapter has no items.
			listView.setEmptyView(createEmptyView());
			layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Without this call the options-menu callbacks below are never invoked for this
			// fragment.
			setHasOptionsMenu(true);

			return layout;
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			// Id 10 must match the id given to "Add all" in onCreateOptionsMenu and the case in
			// onOptionsItemSelected.
			menu.findItem(10).setVisible(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			MenuItem addAllItem = menu.add(Menu.NONE, 10, 0, "Add all");
			addAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case 10:
				// Splits the adapter's printers: unsaved ones form one batch, and each saved one
				// gets its own prompt. For example, three printers with one already saved yield a
				// two-printer save, plus one dialog whose "Yes" saves the third alone.
				ArrayList<Printer> printers = adapter.getPrinters();
				ArrayList<Printer> newPrinters = new ArrayList<Printer>();
				for (int i = 0; i < printers.size(); i++) {
					Printer currentPrinter = printers.get(i);
					if (PrinterConnectivity.isPrinterSaved(database, currentPrinter))
						new AlertDialog.Builder(activity).setTitle(currentPrinter.getName() + " is already saved").setMessage("Are you sure you want to replace this printer?").setPositiveButton(android.R.string.yes, new AddPrinterClickListener(this, currentPrinter)).setNegativeButton(android.R.string.no, new CancelClickListener(this)).setIcon(android.R.drawable.ic_dialog_alert).show();
					else
						newPrinters.add(currentPrinter);
				}
				if (newPrinters != null) {
					// The batch is saved right away, before any prompt is answered, and is also
					// passed on when it is empty.
					activity.savePrinters(newPrinters);
				}
				break;
			case android.R.id.home:
				// Home pops the fragment manager's back stack rather than finishing the activity.
				getFragmentManager().popBackStack();
				break;
			default:
				// Returning false leaves unrecognised items for other handlers.
				return false;
			}
			return true;
		}

		/**
		 * Builds a centred image above a message and, as a side effect, appends it to layout so
		 * that it sits next to the list.
		 */
		protected View createEmptyView() {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout empty = new LinearLayout(activity);
			empty.setId(android.R.id.empty);
			empty.setOrientation(LinearLayout.VERTICAL);
			empty.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView info = new TextView(activity);
			info.setPadding(5, 15, 5, 5);
			info.setText(R.string.menu_printer_empty_found);
			info.setTextSize(20);
			info.setGravity(Gravity.CENTER_HORIZONTAL);
			
			ImageView emptyImage = new ImageView(activity);
			emptyImage.setImageResource(R.drawable.ic_empty_list_printer);
			empty.addView(emptyImage, params);
			empty.addView(info, params);
			empty.setGravity(Gravity.CENTER);
			layout.addView(empty, params);
			// Centring suits the empty state; setUpList switches the gravity back to START once
			// the adapter has rows.
			layout.setGravity(Gravity.CENTER);
			return empty;
		}

		public abstract PrinterAdapter createAdapter();

		/**
		 * Must run after onCreateView because it uses layout and listView. It attaches the row tap
		 * handler and invalidates the menu so that onPrepareOptionsMenu runs again.
		 */
		protected void setUpList() {
			if (adapter.getCount() > 0) {
				layout.setGravity(Gravity.START);
			}
			listView.setOnItemClickListener(new ItemClickListener(this));
			activity.invalidateOptionsMenu();
		}

	}

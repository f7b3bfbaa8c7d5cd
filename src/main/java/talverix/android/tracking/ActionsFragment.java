/*
 * Builds a screen of four large buttons that drive GPS track recording (start a track, end it,
 * record a stop, add a point of interest) over a bottom undo bar. Separate listener classes handle
 * the clicks by reading and writing this fragment's package-private fields (gpsService, the
 * buttons, pendingIntent, undoMessage) and then calling refresh. refresh derives button visibility
 * and enablement from pendingIntent and the service's current track id, then counts today's stops
 * on a background task. The receiver registered in onResume clears pendingIntent when the service
 * broadcasts that an action is done, which hides the undo bar again.
 */
package talverix.android.tracking;

import android.animation.LayoutTransition;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.service.gps.GpsTrackingService;
import talverix.android.font.FontUtils;
import talverix.android.widget.GridViewGroup;

public class ActionsFragment extends Fragment {

	/** This fragments tag */
	public static final String TAG=ActionsFragment.class.getName();
	private mainApplication app;
	GpsTrackingService gpsService;
	ActionButton startButton,endButton,markerButton,poiButton;
	private BroadcastReceiver receiver;
	/**
	 * Undo intent for a start or end action still in its undo window; while it is non-null,
	 * updateButtons disables every button and shows the undo bar. The start and end listeners set
	 * it and TrackingReceiver clears it.
	 */
	Intent pendingIntent;
	private LinearLayout undoBar;
	TextView undoMessage;
	private Button undoButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		Resources res=getResources();
		app=(mainApplication)getActivity().getApplicationContext();
		// Fetched once per view creation; updateButtons and every listener go through this
		// reference to read the track id and build service intents.
		gpsService=app.getCoreService().getGpsService();

		GridViewGroup grid=new GridViewGroup(getActivity());
		// Animates the grid when updateButtons swaps the start button for the end button and shows
		// or hides the stop button.
		grid.setLayoutTransition(new LayoutTransition());

		startButton=new ActionButton(getActivity(),R.string.menu_map_new_track,R.drawable.ic_action_start_track);
		endButton=new ActionButton(getActivity(),R.string.menu_map_end_track,R.drawable.ic_action_end_track);
		markerButton=new ActionButton(getActivity(),R.string.menu_map_new_marker,R.drawable.ic_action_track_stop);
		poiButton=new ActionButton(getActivity(),R.string.menu_map_new_poi,R.drawable.ic_action_track_poi);

		// Converted from dp so the buttons keep their physical size at any density; for example,
		// 225 dp is 450 px at density 2.0.
		int buttonWidth=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225, res.getDisplayMetrics());
		int buttonHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, res.getDisplayMetrics());
		// One LayoutParams instance is shared by all four buttons, so a change to it affects every
		// one of them.
		LayoutParams layout=new LayoutParams(buttonWidth,buttonHeight);
		layout.gravity=Gravity.CENTER_VERTICAL;
		layout.weight=1;
		
		grid.addView(startButton, layout);
		grid.addView(endButton, layout);
		grid.addView(markerButton, layout);
		grid.addView(poiButton, layout);

		startButton.setOnClickListener(new StartClickListener(this));
		endButton.setOnClickListener(new EndClickListener(this));
		markerButton.setOnClickListener(new MarkerClickListener(this));
		poiButton.setOnClickListener(new PoiClickListener(this));

		FrameLayout frame=new FrameLayout(getActivity());
		// Inflated without a parent and hidden until an undo window opens; it sits above the grid
		// in the same FrameLayout, anchored bottom centre, 16 dp from the edge.
		undoBar=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.undo, null);
		undoBar.setVisibility(View.GONE);

		undoMessage=(TextView)undoBar.findViewById(R.id.undobar_message);
		undoButton=(Button)undoBar.findViewById(R.id.undobar_button);
		undoButton.setOnClickListener(new UndoClickListener(this));

		frame.addView(grid, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		android.widget.FrameLayout.LayoutParams undoParams=new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		undoParams.gravity=Gravity.BOTTOM|Gravity.CENTER;
		undoParams.bottomMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, res.getDisplayMetrics());
		frame.addView(undoBar,undoParams);

		// Must run after every view field is assigned, because updateButtons and the stop-count
		// task touch all of them.
		refresh();
		return frame;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		// Item id 1001 is the id matched in onOptionsItemSelected.
		menu.add(0, 1001, 0, "Upload");
		super.onCreateOptionsMenu(menu,inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed=false;
		switch(item.getItemId()) {
			case 1001:
				CronScheduler scheduler=app.getCoreService().getCronService().getSysCron();
				// When no task is registered under this name, nothing is scheduled, yet the item
				// is still reported as consumed.
				CronTask task=scheduler.findTask("core_geoposition");
				if (task!=null) {
					scheduler.scheduleTask(task);
				}
				consumed=true;
				break;
		}

		return consumed;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, with a new receiver instance on every resume, so
		// completion broadcasts sent while paused are not delivered here.
		receiver=new TrackingReceiver(this);
		getActivity().registerReceiver(receiver,new IntentFilter("talverix.android.tracking.ACTION_DONE"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that was never
		// registered throws, so the two calls must stay in step.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Update state for buttons
	 */
	public void refresh() {
		updateButtons();

		// A new AsyncTask is created each time because an AsyncTask instance can run only once;
		// when it finishes, the count lands on the stop button's label.
		new StopCountTask().execute();
	}

	private void updateButtons() {
		if (pendingIntent!=null) {
			// whenever there is a pendingIntent, buttons are disabled - because Undo bar is active
			startButton.setEnabled(false);
			endButton.setEnabled(false);
			markerButton.setEnabled(false);		
			poiButton.setEnabled(false);
			undoBar.setVisibility(View.VISIBLE);
		} else {
			undoBar.setVisibility(View.GONE);

			// if we don't have a current track, then can start track, can't end or add markers
			long currentId=gpsService.getTrackId();
			if (currentId==-1) {
				startButton.setEnabled(true);
				endButton.setEnabled(false);
				markerButton.setEnabled(false);	
				poiButton.setEnabled(true);
				startButton.setVisibility(View.VISIBLE);
				endButton.setVisibility(View.GONE);
				markerButton.setVisibility(View.GONE);

				// can't start another track, can end existing track , can add labels
			} else {
				startButton.setEnabled(false);
				endButton.setEnabled(true);
				markerButton.setEnabled(true);		
				poiButton.setEnabled(true);
				
				startButton.setVisibility(View.GONE);
				endButton.setVisibility(View.VISIBLE);
				markerButton.setVisibility(View.VISIBLE);
			}
			// Adding POI is always possible
			poiButton.setVisibility(View.VISIBLE);			

			if (currentId==-1) {
	    		getActivity().getActionBar().setTitle(getString(R.string.menu_map_tracking_no_track));

			} else {
	    		// For example, with track id 7 the title is the tracking title string followed by
	    		// 7.
	    		getActivity().getActionBar().setTitle(getString(R.string.menu_map_tracking_title)+currentId);
			}
			// Set in both branches, so with no track the hidden end button reads its label
			// followed by -1.
			endButton.setText(getString(R.string.menu_map_end_track)+currentId);
		}
	}


	/**
	 * Large button with the label under a 64 dp icon, whose enabled state lives only in its own
	 * flag.
	 */
	class ActionButton extends Button {

		private boolean enabled=true;

		public ActionButton(Context context, int label, int icon) {
			super(context);
			int iconSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
			int padding=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
			setGravity(Gravity.CENTER_HORIZONTAL);
			setTextSize(TypedValue.COMPLEX_UNIT_SP,20.0F);
			// Half-transparent white text.
			setTextColor(Color.parseColor("#80ffffff"));
			setTypeface(FontUtils.loadTypeface(context, "RobotoCondensed-Light"));
			setCompoundDrawablePadding(padding);

			Drawable startDrawable=getResources().getDrawable(icon);
			startDrawable.setBounds(0, 0, iconSize, iconSize);
			setCompoundDrawables(null, startDrawable, null, null);
			setText(label);
		}

		/**
		 * Stores the flag without calling the superclass, so the view still receives clicks and
		 * keeps its normal look; that is why every click listener checks isEnabled before acting.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			this.enabled=enabled;
		}

		@Override
		public boolean isEnabled() {
			return enabled;
		}

	}

	// Carica in background il numero di fermate del track corrente di oggi
	private class StopCountTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			return countStops(params);
		}

		// Aggiorna la UI
		@Override
		protected void onPostExecute(Long result) {
			showCount(result);
		}
		
		
		/**
		 * Written by countStops on the worker thread and read by showCount on the UI thread after
		 * the task ends.
		 */
		private Exception error;
			
		protected void showCount(Long count) {
			if (error==null) {
				// For example, 3 stops gives the new-stop label followed by 3.
				markerButton.setText(getResources().getString(R.string.menu_map_new_stop)+count);
			} else {
				LogUtils2.showError(getActivity(), "StopsLoader", error, true);
			}
		}
		
		/**
		 * Returns null when the query throws; error is then set, and showCount shows the error
		 * instead of updating the label.
		 */
		protected Long countStops(Void... params) {
			Long ret=null;
			try {
				// Counts today's rows with provider "sto" for the current track id. Without a
				// track, the id -1 is used. user_time is local time, so today is the local date.
				ret=(long)app.getSecondaryDatabase().getRowCount("core_geoposition","user_code = ? "+
						" AND provider = ? "+
						"AND DATE(user_time)  = ? "+
						"AND track_id  =  ?",
						new String[]{app.getConnection().getUserCode(),
						"sto",
						new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
						String.valueOf(gpsService.getTrackId())
				});
			} catch(Exception e) {
				error=e;
			}
			return ret;
		}
	}

}

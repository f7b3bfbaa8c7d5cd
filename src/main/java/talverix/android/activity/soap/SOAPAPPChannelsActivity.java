/*
 * Fetches the channel boxes of one desk over the SOAP client and shows them as a list of rows.
 * onCreate reads the desk id, sets up the action bar and calls loadChannels, which posts a
 * progress message and calls startProcess. run gets the boxes as JSON, parses them into UserBox[]
 * and stores any exception with setError, and its finally block always calls endProcess.
 * onProcessFinished then uses what run stored to show an error, an adapter-backed ListView or a
 * "No channels found" text. ChannelAdapter drops webos boxes and builds one of three row views per
 * box, all sharing the header layout and the icon and colour tables keyed by the lowercased
 * channel head.
 */
package talverix.android.activity.soap;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.font.Base64Codec;
import talverix.android.font.BitmapUtils;
import talverix.android.font.ListViewUtils;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.model.GsonFactory;
import talverix.android.model.UserBox;
import talverix.android.soap.SoapServerClient;

import java.util.ArrayList;
import java.util.HashMap;

public class SOAPAPPChannelsActivity extends BaseActivity {

	/**
	 * Maps a lowercased channel key to its icon drawable; bind looks a key up here only when the
	 * box has no channelLink image, and falls back to render_list on a miss. The raw HashMap means
	 * values are cast to Integer at the lookup.
	 */
	static HashMap channelIcons = new HashMap();
	static {
		channelIcons.put("map", R.drawable.render_map);
		channelIcons.put("heatmap", R.drawable.render_heatmap);
		channelIcons.put("camera", R.drawable.render_camera);
		channelIcons.put("treemap", R.drawable.render_treemap);
		channelIcons.put("list", R.drawable.render_list);
		channelIcons.put("cartesian", R.drawable.render_cartesian);
		channelIcons.put("superlist", R.drawable.render_superlist);
		channelIcons.put("catalist", R.drawable.render_catalist);
		channelIcons.put("pieview", R.drawable.render_pieview);
		channelIcons.put("trends", R.drawable.render_trends);
		channelIcons.put("radar", R.drawable.render_radar);
		channelIcons.put("bubbles", R.drawable.render_cartesian);

	}

	/**
	 * Maps the same lowercased keys to bar colours, parsed once when the class loads; bind uses
	 * Color.RED for any key missing here.
	 */
	static HashMap channelColors = new HashMap();
	static {
		channelColors.put("map", Color.parseColor("#556272"));
		channelColors.put("heatmap", Color.parseColor("#4ECDC4"));
		channelColors.put("camera", Color.parseColor("#C8F463"));
		channelColors.put("treemap", Color.parseColor("#FF6B6B"));
		channelColors.put("list", Color.parseColor("#C7B632"));
		channelColors.put("cartesian", Color.parseColor("#C54D57"));
		channelColors.put("superlist", Color.parseColor("#3F6E3A"));
		channelColors.put("catalist", Color.parseColor("#F8512F"));
		channelColors.put("pieview", Color.parseColor("#135150"));
		channelColors.put("trends", Color.parseColor("#A58EA2"));
		channelColors.put("radar", Color.parseColor("#DBCFBF"));
		channelColors.put("bubbles", Color.parseColor("#CFE0CD"));
	}

	private mainApplication app;
	private UserBox[] channels;
	private int deskId;

	/**
	 * Stores the desk id under "deskid", the key onCreate reads back; onCreate calls
	 * getExtras().getInt, so the activity needs an Intent with extras such as the one built here.
	 */
	public static void start(Activity activity, int deskId) {
		Intent intent = new Intent(activity, SOAPAPPChannelsActivity.class);
		intent.putExtra("deskid", deskId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		deskId = getIntent().getExtras().getInt("deskid");
		ActionBar actionbar = getActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle("Channels");
		actionbar.setSubtitle(app.getConnectionInfo());
		// Runs last because both the progress message and run use deskId, which must already be
		// read from the Intent.
		loadChannels();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the home (Up) item is handled; any other item returns false without reaching super.
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Up behaves exactly like Back, returning to the previous activity rather than a fixed
			// parent.
			super.onBackPressed();
			result = true;
		}
		}

		return result;
	}

	@Override
	public void run() {
		try {
			// This client gets the listener so its calls can report progress, unlike the adapter's
			// client, which is built without one.
			SoapServerClient soapClient = new SoapServerClient(app, getListener());
			String boxesJson = soapClient.getPortalBoxes(deskId);
			// The reply is expected to be a JSON array of boxes; the result is kept in channels
			// for onProcessFinished to read.
			channels = GsonFactory.getGson().fromJson(boxesJson, UserBox[].class);
			
		} catch (Exception e) {
			// Any failure, network or parsing, is stored rather than shown here; onProcessFinished
			// checks getError before touching channels.
			setError(e);
		} finally {
			// In finally so endProcess is reached on both success and failure, which lets
			// onProcessFinished run either way.
			endProcess();
		}

	}

	@Override
	public void onProcessFinished() {
		if (getError() != null) {
			LogUtils2.showError(this, "SOAPAPPChannelsActivity", getError(), true);
		} else {
			// The count is taken before the adapter drops webos boxes, so a desk whose boxes are
			// all webos shows an empty list instead of the "No channels found" text.
			if (channels.length > 0) {
				try {
					ChannelAdapter adapter = new ChannelAdapter(app, this, deskId, channels);
					ListView view = new ListView(this);
					view.setDividerHeight(2);
					view.setAdapter(adapter);
					setContentView(view);
				} catch (Exception e) {
					// If building the adapter or list fails, the error is only logged and the
					// content view is left as it was.
					LogUtils2.logError(this, "end", "Error while builing adapter ", e);
				}
			} else {
				TextView textView = new TextView(this);
				textView.setText("No channels found");
				textView.setGravity(Gravity.CENTER);
				setContentView(textView);
			}
		}
	}

	private void loadChannels() {
		getListener().updateMessage(app.getConnectionInfo(), "Getting channels desk " + deskId);
		startProcess();
	}

	/**
	 * Keeps the non-webos boxes in order and chooses a row view per box. Its own SoapServerClient
	 * is queried from the rows' bind methods, once per single-tab row and once per tab in a
	 * multi-tab row, every time a row is bound.
	 */
	public class ChannelAdapter extends BaseAdapter {

		/**
		 * Same value as the activity's deskId, passed in so the row views can send it with each
		 * time query.
		 */
		private int deskId;
		Activity activity;
		ArrayList channels;
		mainApplication app;
		private SoapServerClient soapClient;
		/**
		 * Pixel size of the 48dp dimension; it is the header icon's width and height and also
		 * feeds the left padding of the per-tab images.
		 */
		private int iconSize;

		public ChannelAdapter(mainApplication app, Activity activity, int deskId, UserBox[] items) {
			this.app = app;
			this.soapClient = new SoapServerClient(app);
			this.activity = activity;
			this.deskId = deskId;
			channels = new ArrayList();
			iconSize = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_48dp);

			try {
				// Boxes with isWebos() true are skipped, so positions in this adapter do not match
				// indexes in the array passed in.
				for (UserBox userBox : items) {
					if (!userBox.isWebos()) {
						channels.add(userBox);
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		@Override
		public int getCount() {
			return channels.size();
		}

		public UserBox getChannel(int position) {
			return (UserBox) channels.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getChannel(position);
		}

		@Override
		public long getItemId(int position) {
			// The box id serves as the stable row id.
			return getChannel(position).getBoxId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because ListView recycles a view only into a position of the same
			// item view type, and every type maps to a ChannelItemView subclass.
			ChannelItemView view = (ChannelItemView) convertView;
			if (view == null) {
				switch (getItemViewType(position)) {
				case 0: {
					// Single db view.
					view = new SingleDbItemView(activity);
					break;
				}
				case 1: {
					// Multi db view.
					view = new MultiDbItemView(activity);
					break;

				}

				case 2: {
					// Error view.
					view = new ErrorItemView(activity);
					break;
				}
				}
			}

			try {
				// bind runs for new and recycled views alike, so each bind must reset everything
				// an earlier binding may have set on the view.
				view.bind(getChannel(position));
			} catch (SQLException e) {
				System.err.println(" ERROR BOX " + getChannel(position));
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Must stay equal to the number of distinct values getItemViewType returns (0, 1 and
			// 2).
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// A gps helper or basic mode without tabs gives 2, the error view; otherwise at most
			// one tab gives 0, the single view, and more tabs give 1, the multi view. Example: a
			// plain box with 3 tabs gives 1, with 1 or 0 tabs gives 0.
			int type = 1;
			UserBox box = getChannel(position);
			if (box.hasGpsHelper() || box.isBasicModeWithoutTabs()) {
				type = 2;
			} else if (getChannel(position).getTabs().length <= 1) {
				type = 0;
			}
			return type;
		}

		/**
		 * Base row: a horizontal layout with a 5px black bar, a 12px bar tinted per channel, and a
		 * vertical column whose first child is a header holding icon, title, subtitle and an
		 * actions area. Subclasses add to header, actions or column.
		 */
		abstract class ChannelItemView extends LinearLayout {
			final ChannelAdapter adapter = ChannelAdapter.this;
			protected ImageView icon;
			protected TextView titleView;
			protected TextView subtitleView;
			protected LinearLayout actions;
			protected RelativeLayout header;
			protected LinearLayout column;
			protected View colorBar;

			public ChannelItemView(Context context) {
				super(context);
				// Generated ids are needed because the RelativeLayout rules below refer to child
				// views by id.
				setId(ListViewUtils.generateViewId());
				setOrientation(LinearLayout.HORIZONTAL);
				column = new LinearLayout(activity);
				column.setOrientation(LinearLayout.VERTICAL);
				int a2dp = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_2dp);
				int a10dp = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_10dp);
				this.setPadding(a2dp, a10dp, a2dp, a2dp);

				header = new RelativeLayout(activity);
				header.setPadding(a2dp, a10dp, a2dp, a2dp);

				header.setId(ListViewUtils.generateViewId());

				View mainColorBar=new View(activity);
				 colorBar=new View(activity);
				 icon = new ImageView(activity);
				 titleView = new TextView(activity);
				 subtitleView = new TextView(activity);
				 actions = new LinearLayout(activity);

				
				RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams actionsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				// Defaul color is black
				mainColorBar.setBackgroundColor(Color.BLACK);
				// Ids are assigned before the rules are built, since RIGHT_OF and BELOW read
				// icon.getId() and titleView.getId().
				mainColorBar.setId(ListViewUtils.generateViewId());
				colorBar.setId(ListViewUtils.generateViewId());
				icon.setId(ListViewUtils.generateViewId());
				titleView.setId(ListViewUtils.generateViewId());
				subtitleView.setId(ListViewUtils.generateViewId());
				actions.setId(ListViewUtils.generateViewId());

				
				titleView.setPadding(a2dp, a2dp, a2dp, a2dp);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				// The unit is TypedValue.COMPLEX_UNIT_PX, since getDimensionPixelSize already
				// returns pixels.
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_16));

				subtitleView.setPadding(a2dp, a2dp, a2dp, a2dp);
				subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14));
				actions.setPadding(a2dp, a10dp, a2dp, a2dp);
				actions.setOrientation(LinearLayout.VERTICAL);

				// imageView at left.
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				// TitleView at next to imageView.
				titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				// subtitleview below titleView at right to imageView.
				subtitleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
				subtitleParams.addRule(RelativeLayout.BELOW, titleView.getId());

				// Actions at right.
				actionsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				actionsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				header.addView(icon, iconParams);
				header.addView(titleView, titleParams);
				header.addView(subtitleView, subtitleParams);
				header.addView(actions, actionsParams);

				
				// The header goes at index 0 of column; MultiDbItemView relies on this and removes
				// only the children after index 0.
				column.addView(header,0,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
				// Color bars with a fixed width in pixels.
				addView(mainColorBar,5,LayoutParams.MATCH_PARENT);
				

				// The 12px bar after the 5px black one is the only part bind tints with the
				// channel colour.
				addView(colorBar,12,LayoutParams.MATCH_PARENT);
				addView(column, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}

			/**
			 * Picks the lookup key: for a "list" head with a non-empty channel URL the lowercased
			 * URL is used, otherwise the lowercased head. Example: head "List" with URL "Radar"
			 * gives key "radar", so the radar icon and #DBCFBF are used unless a channelLink image
			 * is present.
			 */
			@SuppressLint("DefaultLocale")
			public void bind(UserBox item) {
				String channelHead="";
				if(item.getChannelHead().toLowerCase().equals("list")){	
				       if(item.getChannelUrl()==null || item.getChannelUrl().length()==0) {
				    	   channelHead = item.getChannelHead().toLowerCase();   
				       }else{
				    	   channelHead = item.getChannelUrl().toLowerCase();
				       }   
				}else {
					channelHead = item.getChannelHead().toLowerCase();   
				}
				
				Integer channelColor = (Integer) channelColors.get(channelHead);
				if (item.getChannelLink() != null) {
					// A non-null channelLink is Base64-decoded into a bitmap and takes priority
					// over the icon table.
					Bitmap chartBitmap = BitmapUtils.decodeByteArray(Base64Codec.decode(item.getChannelLink()));
					icon.setImageBitmap(chartBitmap);
				} else {
					Integer defaultRes = (Integer) channelIcons.get(channelHead);
					if (defaultRes != null) {
						icon.setImageResource(defaultRes);
					} else {
						icon.setImageResource(R.drawable.render_list);
					}
				}

				if (channelColor == null) {
					channelColor = Color.RED;
				}

				colorBar.setBackgroundColor(channelColor);
				// Boxes with a gps helper are titled by their code, all others by display name.
				titleView.setText(item.hasGpsHelper() ? item.getCode() : item.getDisplayName());

				if (item.getChannelDescription() != null) {
					// The description is rendered as HTML; a null description clears the text so a
					// recycled row does not keep an earlier box's subtitle.
					subtitleView.setText(Html.fromHtml(item.getChannelDescription()), TextView.BufferType.SPANNABLE);
				} else {
					subtitleView.setText("");
				}

			}

			/**
			 * Overrides the given image in three cases: no tabs shows the add icon, more than one
			 * tab with tabId not visible shows the symbols icon, and a gps helper replaces either
			 * with the error icon. In other cases the image and click listener are left as they
			 * were.
			 */
			protected void bindIcon(UserBox item, ImageView imageView, String tabId) {
				UserBox.BoxTab tabs[] = item.getTabs();
				if (tabs.length == 0) {
					imageView.setImageResource(R.drawable.channel_db_add);
					imageView.setOnClickListener(new DatabaseNotDefinedListener(this));
				} else if (tabs.length > 1 && tabId != null && !item.isTabVisible(tabId)) {
					imageView.setImageResource(R.drawable.channel_db_symbols);
					imageView.setOnClickListener(new SymbolsRequiredClickListener(this));
				}

				if (item.hasGpsHelper()) {
					imageView.setImageResource(R.drawable.channel_db_error);
					imageView.setOnClickListener(new ErrorMessageClickListener(this, item));
				}
			}

		}

		/**
		 * Single-tab row: adds an elapsed-time text at the header's bottom right and a row of
		 * insert, update and delete icons inside the header's actions area.
		 */
		class SingleDbItemView extends ChannelItemView {

			private TextView timeView = new TextView(activity);
			private ImageView insertIcon;
			private ImageView deleteIcon;
			private ImageView updateIcon;
			private LinearLayout actionsLayout;

			public SingleDbItemView(Context context) {

				super(context);
				timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_12));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				header.addView(timeView, params);
				actionsLayout = new LinearLayout(activity);
				actionsLayout.setGravity(Gravity.RIGHT);
				insertIcon = new ImageView(activity);
				deleteIcon = new ImageView(activity);
				updateIcon = new ImageView(activity);

				insertIcon.setPadding(1, 1, 1, 1);
				updateIcon.setPadding(1, 1, 1, 1);
				deleteIcon.setPadding(1, 1, 1, 1);

				actionsLayout.addView(insertIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				actionsLayout.addView(updateIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				actionsLayout.addView(deleteIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				actions.addView(actionsLayout);
			}

			public void bind(UserBox item) {
				super.bind(item);
				// The first tab's id, or null when the box has no tabs; every later call in this
				// bind uses it.
				UserBox.BoxTab[] tabs = item.getTabs();
				String tabId = null;
				if (tabs.length > 0) {
					tabId = tabs[0].getTabId();
				}
				// The whole row opens the tab only when it is visible; the listener is cleared
				// otherwise so a recycled row does not keep a previous box's click action.
				if (item.isTabVisible(tabId)) {
					setOnClickListener(new ModelValueClickListener(this, item, tabId));
				} else {
					setOnClickListener(null);
				}

				try {
					// The returned value is treated as a time in milliseconds; below 1 the text is
					// blank, otherwise the time elapsed since it is formatted. Example: a value
					// 60000 ms before now passes 60000 to formatDuration.
					long time = soapClient.getPortalChannelSize(deskId, item.getBoxId(), tabId, false);
					timeView.setText(time < 1 ? "" : LogUtils2.formatDuration(System.currentTimeMillis() - time));
				} catch (Exception e) {
					timeView.setText("");
					e.printStackTrace();
				}
				// Called after super.bind so its choice can replace the header icon that bind set.
				bindIcon(item, icon, tabId);

				boolean hasInsert = item.isSameBox(tabId, "insert");
				boolean hasUpdate = item.isSameBox(tabId, "update");
				boolean hasDelete = item.isSameBox(tabId, "delete");
				// With none of the three operations the icon row is hidden with INVISIBLE, which
				// keeps its space in the layout.
				if (hasInsert || hasDelete || hasUpdate) {
					actionsLayout.setVisibility(View.VISIBLE);
					if (hasInsert) {
						insertIcon.setImageResource(R.drawable.dbms_insert);
					} else {
						insertIcon.setImageResource(R.drawable.dbms_insert_off);
					}
					if (hasUpdate) {
						updateIcon.setImageResource(R.drawable.dbms_update);
					} else {
						updateIcon.setImageResource(R.drawable.dbms_update_off);

					}
					if (hasDelete) {

						deleteIcon.setImageResource(R.drawable.dbms_delete);
					} else {
						deleteIcon.setImageResource(R.drawable.dbms_delete_off);

					}
				} else {
					actionsLayout.setVisibility(View.INVISIBLE);
				}

			}

		}
		
		/**
		 * Row for boxes with a gps helper or in basic mode without tabs. It does not call
		 * super.bind, so the colour bar and the shared icon lookup are not applied; it sets its
		 * own title, subtitle and error icon.
		 */
		private class ErrorItemView extends ChannelItemView {

			public ErrorItemView(Context context) {
				super(context);
			}

			@Override
			public void bind(UserBox item) {
				titleView.setText(item.getCode());
				if (item.hasGpsHelper()) {
					subtitleView.setText(item.getGpsHelper().getLabel() + "\n" + item.getGpsHelper().getText());
				} else if (item.isBasicModeWithoutTabs()) {
					titleView.setText(item.getDisplayName());
					subtitleView.setText("Add databases to channel box");
				}
				icon.setImageResource(R.drawable.ic_channel_error);
			}

		}

		/**
		 * Multi-tab row: on each bind it rebuilds one sub-row per tab under the header, each with
		 * a database image, tab id, head name, operation icons and elapsed time.
		 */
		class MultiDbItemView extends ChannelItemView {

			public MultiDbItemView(Context context) {
				super(context);

			}

			@Override
			public void bind(UserBox item) {
				super.bind(item);
				UserBox.BoxTab[] tabs = item.getTabs();

				// Remove all databse items which is present in previos items.
				for (int i = column.getChildCount() - 1; i > 0; i--) {
					column.removeViewAt(i);
				}
				int a2dp = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_2dp);
				int a10dp = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_10dp);

				for (int i = 0; i < tabs.length; i++) {
					ImageView mysqlImage = new ImageView(activity);
					mysqlImage.setImageResource(R.drawable.channel_db_name);
					// Left padding is iconSize divided by the 2dp size, both in pixels. Example:
					// 96px and 4px give 24px.
					mysqlImage.setPadding(iconSize / a2dp, a2dp, a2dp, a2dp);
					try {
						// Each tab image starts as channel_db_name and keeps it unless bindIcon
						// overrides it; a failure there is printed and the sub-row is still built.
						bindIcon(item, mysqlImage, tabs[i].getTabId());

					} catch (Exception e) {
						System.err.println(" BOX " + item.toString());
						e.printStackTrace();
					}
					TextView nameText = new TextView(activity);
					nameText.setPadding(a10dp, a2dp, a2dp, a2dp);
					nameText.setGravity(Gravity.TOP);
					nameText.setTextColor(Color.argb(220, 255, 255, 255));
					nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14));
					// The lower text shows the tab id and the upper text, set below, the tab's
					// head name.
					nameText.setText(item.getTabs()[i].getTabId());

					TextView propertyText = new TextView(activity);
					propertyText.setPadding(a10dp, a2dp, a2dp, a2dp);
					propertyText.setGravity(Gravity.TOP);
					propertyText.setTextColor(Color.argb(220, 255, 255, 255));
					propertyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14));
					propertyText.setText(item.getTabs()[i].getHeadName());

					boolean hasInsert = item.isSameBox(tabs[i].getTabId(), "insert");
					boolean hasUpdate = item.isSameBox(tabs[i].getTabId(), "update");
					boolean hasDelete = item.isSameBox(tabs[i].getTabId(), "delete");

					// This local actions layout belongs to the sub-row and hides the header's
					// actions field within this loop.
					LinearLayout actions = new LinearLayout(activity);
					actions.setOrientation(LinearLayout.HORIZONTAL);
					ImageView insertImage = new ImageView(activity);
					insertImage.setPadding(a2dp, a2dp, a2dp, a2dp);
					actions.addView(insertImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					ImageView updateImage = new ImageView(activity);
					updateImage.setPadding(a2dp, a2dp, a2dp, a2dp);
					actions.addView(updateImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					ImageView deleteImage = new ImageView(activity);
					deleteImage.setPadding(1, 1, 1, 1);
					actions.addView(deleteImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					actions.setGravity(Gravity.RIGHT);

					if (hasUpdate) {
						updateImage.setImageResource(R.drawable.dbms_update);
					} else {
						updateImage.setImageResource(R.drawable.dbms_update_off);
					}

					if (hasInsert) {

						insertImage.setImageResource(R.drawable.dbms_insert);
					} else {
						insertImage.setImageResource(R.drawable.dbms_insert_off);
					}
					if (hasDelete) {
						deleteImage.setImageResource(R.drawable.dbms_delete);
					} else {
						deleteImage.setImageResource(R.drawable.dbms_delete_off);
					}

					// Hidden with INVISIBLE when the tab allows none of the three operations, so
					// the sub-row keeps its width.
					if (hasInsert || hasDelete || hasUpdate) {
						actions.setVisibility(View.VISIBLE);
					} else {
						actions.setVisibility(View.INVISIBLE);
					}

					TextView timeView = new TextView(activity);
					timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_12));
					timeView.setPadding(a2dp, a2dp, a2dp, a2dp);
					timeView.setGravity(Gravity.RIGHT);

					try {
						// Same rule as the single row: values below 1 show nothing; on failure the
						// new time view simply stays empty.
						long serverTime = soapClient.getPortalChannelSize(deskId, item.getBoxId(), tabs[i].getTabId(), false);

						timeView.setText(serverTime < 1 ? "" : LogUtils2.formatDuration(System.currentTimeMillis() - serverTime));
					} catch (Exception e) {
						e.printStackTrace();
					}

					LinearLayout actionsnTime = new LinearLayout(activity);
					actionsnTime.setOrientation(LinearLayout.VERTICAL);
					// Zero height with weight 1 each splits the column's height evenly between the
					// icons and the time.
					actionsnTime.addView(actions, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));
					actionsnTime.addView(timeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));
					RelativeLayout rlayout = new RelativeLayout(activity);
					rlayout.setPadding(a2dp, a2dp, a2dp, a2dp);

					// mysql Image at left
					RelativeLayout.LayoutParams mysql = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mysql.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mysql.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					// Ids are set before lp2 and lp3 read them for RIGHT_OF and LEFT_OF.
					mysqlImage.setId(ListViewUtils.generateViewId());
					nameText.setId(ListViewUtils.generateViewId());
					propertyText.setId(ListViewUtils.generateViewId());
					actionsnTime.setId(ListViewUtils.generateViewId());

					// property at top, right to mysqlimage and left to actionsntime
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.RIGHT_OF, mysqlImage.getId());
					lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp2.addRule(RelativeLayout.LEFT_OF, actionsnTime.getId());

					// name at bottom, right to mysqlimage and left to actionsntime
					RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp3.addRule(RelativeLayout.RIGHT_OF, mysqlImage.getId());
					lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp3.addRule(RelativeLayout.LEFT_OF, actionsnTime.getId());

					// actionsntime at right
					RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					rlayout.addView(mysqlImage, mysql);
					rlayout.addView(propertyText, lp2);
					rlayout.addView(nameText, lp3);
					rlayout.addView(actionsnTime, lp4);

					// Appended after the header and any sub-rows already added in this bind, so
					// tabs appear in array order.
					column.addView(rlayout, column.getChildCount(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

					// Only visible tabs are clickable; the listener gets the whole tab array and
					// this index, and other sub-rows are disabled.
					if (item.isTabVisible(tabs[i].getTabId())) {
						rlayout.setOnClickListener(new ModelOptionClickListener(this, item, tabs, i));
					} else {
						rlayout.setEnabled(false);
					}

				}

			}

		}

	}
}

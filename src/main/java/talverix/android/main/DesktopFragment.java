/*
 * Fragment that draws one desktop: a background from its small image or its color string, its name
 * as the action bar title, and the activity's page list of favorites inside a scrolling table. The
 * Desktop arrives as a Parcelable argument from newInstance and is read in onCreateView, which
 * then runs buildContent. Unless demo mode is on, buildDrawer fills the activity's expandable
 * drawer list with groups backed by the inner DrawerAdapter and wires ChildClickListener and
 * GroupClickListener. Those listeners reach back into this fragment's activity, application and
 * desktop fields, so those fields must be set before the drawer is used.
 */
package talverix.android.main;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import talverix.android.demo.DemoUtils;
import talverix.android.font.BitmapUtils;
import talverix.android.font.FontUtils;
import talverix.android.log.LogUtils2;
import talverix.android.mainActivity;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.policy.Policy;

import java.util.ArrayList;
import java.util.List;

public class DesktopFragment extends Fragment
{
    /**
     * Fully qualified class name, usable as a tag when adding or finding this fragment.
     */
    public static final String FRAGMENT_TAG = DesktopFragment.class.getName();

    /**
     * Desktop being shown, read from the arguments in onCreateView; DrawerAdapter uses its desk id
     * to highlight the open desktop and GroupClickListener passes that id to the channels screen.
     */
    Desktop desktop;
    
    // Parent activity
    mainActivity activity;
    /**
     * Taken from the activity's application context in onCreateView; buildDrawer and
     * GroupClickListener read the policy and signal level from it.
     */
    mainApplication application;

    /**
     * One top-level drawer item; its id is returned as the adapter's group id, and both click
     * listeners switch on that id, so it must be one of the R.id values they test.
     */
    private class DrawerGroup
    {
    	private int id;
        private String title;
        private int iconRes;
        
        /**
         * Raw list of DesktopEntry; only the desktop-list group built in buildDrawer gets entries,
         * every other group stays empty.
         */
        private List entries;

        public int getId()
        {
            return id;
        }
        
        public String getTitle()
        {
            return title;
        }

        public int getIconRes()
        {
            return iconRes;
        }

		public DrawerGroup(int id, String title, int iconRes)
        {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            entries = new ArrayList();
        }

        public void addEntry(int id, String name)
        {
            entries.add(new DesktopEntry(id, name));
        }

        public List getEntries()
        {
            return entries;
        }
    }

    /**
     * Child item holding a desktop index and the display name the adapter shows.
     */
    private class DesktopEntry
    {
    	private int id;
    	private String name;

        public DesktopEntry(int id, String name)
        {
        	this.id = id;
        	this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    /**
     * Adapter over a fixed list of DrawerGroup; group ids come from DrawerGroup.getId and child
     * ids are child positions, which is why hasStableIds can return true.
     */
    class DrawerAdapter extends BaseExpandableListAdapter
    {
        private final List groups;
        private final LayoutInflater inflater;

        public final Object getChild(int groupPosition, int childPosition)
        {
            return getEntry(groupPosition, childPosition);
        }

        public final Object getGroup(int groupPosition)
        {
            return getGroupItem(groupPosition);
        }

        public DrawerAdapter(Context context, List groups)
        {
            inflater = LayoutInflater.from(context);
            this.groups = groups;
        }

        public DesktopEntry getEntry(int groupPosition, int childPosition)
        {
            // Unchecked casts: groups must hold only DrawerGroup and each entry list only
            // DesktopEntry, or a ClassCastException follows.
            return (DesktopEntry)((DrawerGroup)groups.get(groupPosition)).getEntries().get(childPosition);
        }

        public final long getChildId(int groupPosition, int childPosition)
        {
            // The position serves as the id; within the desktop group it is also the desktop
            // index.
            return childPosition;
        }

        public final int getChildrenCount(int groupPosition)
        {
            return ((DrawerGroup)groups.get(groupPosition)).getEntries().size();
        }

        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // A recycled view is reused; a new TextView is built and styled only when convertView
            // is null.
            TextView view = (TextView) convertView;

            if (view == null)
            {
                view = new TextView(getActivity());
                // Saves the theme's default text color in the tag so a recycled row that was
                // highlighted can get its normal color back.
                view.setTag(Integer.valueOf(view.getTextColors().getDefaultColor()));
                view.setTypeface(FontUtils.loadTypeface(getActivity(), "Roboto-Light"));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_16));
                // Left padding is three times the 10dp dimension, indenting children under their
                // group title; the other sides use 5dp.
                int leftPadding = getActivity().getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_10dp) * 3;
                int padding = getActivity().getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_5dp);
                view.setPadding(leftPadding, padding, padding, padding);
            }

            // Only the desktop group has children, so comparing the child position with the
            // current desk id marks the open desktop.
            if (childPosition == desktop.getDeskId())
            {
                view.setBackgroundColor(Color.parseColor("#e7e8e9"));
                view.setTextColor(Color.DKGRAY);
            }
            else
            {
                view.setBackgroundColor(Color.TRANSPARENT);
                // Restores the color saved in the tag when the view was created.
                view.setTextColor(((Integer)view.getTag()).intValue());
            }

            view.setText(getEntry(groupPosition, childPosition).getName());
            return view;
        }

        public final DrawerGroup getGroupItem(int groupPosition)
        {
            return (DrawerGroup)groups.get(groupPosition);
        }

        public final int getGroupCount()
        {
            return groups.size();
        }

        public final long getGroupId(int groupPosition)
        {
            return ((DrawerGroup)groups.get(groupPosition)).getId();
        }

        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            LinearLayout panel = (LinearLayout) convertView;
            GroupViewHolder holder;

            if (panel == null)
            {
                // The main_drawer_group layout must have a TextView as child 0 and an ImageView as
                // child 1, matching these casts.
                panel = (LinearLayout) inflater.inflate(R.layout.main_drawer_group, null);
                holder = new GroupViewHolder();
                holder.title = (TextView) panel.getChildAt(0);
                holder.icon = (ImageView) panel.getChildAt(1);
                panel.setTag(holder);
            }
            else
            {
                holder = (GroupViewHolder) panel.getTag();
            }

            DrawerGroup group = getGroupItem(groupPosition);
            holder.title.setText(group.getTitle());
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            // Draws the group's icon to the left of its title text.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(group.getIconRes()), null, null, null);

            // Groups with no entries show no expand indicator; the others show collapse or expand
            // according to the list's current state, which needs parent to be an
            // ExpandableListView.
            if (group.getEntries().size() == 0)
            {
                holder.icon.setImageDrawable(null);
            }
            else
            {
                if (((ExpandableListView) parent).isGroupExpanded(groupPosition))
                {
                    holder.icon.setImageResource(R.drawable.ic_navigation_collapse);
                }
                else
                {
                    holder.icon.setImageResource(R.drawable.ic_navigation_expand);
                }                
            }

            return panel;
        }

        public final boolean hasStableIds()
        {
            // Ids stay stable because groups and entries are fixed once buildDrawer creates the
            // adapter.
            return true;
        }

        public final boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        private final class GroupViewHolder
        {
                TextView title;
                ImageView icon;
        }
    }

    /**
     * Stores the desktop under the key "desktop", which onCreateView reads back.
     */
    public static DesktopFragment newInstance(Desktop desktop)
    {
        DesktopFragment fragment = new DesktopFragment();
        Bundle args = new Bundle();
        args.putParcelable("desktop", desktop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Casts assume the host is mainActivity and its application is mainApplication; any other
    	// type throws ClassCastException.
    	activity = (mainActivity) getActivity();
    	application = (mainApplication) activity.getApplicationContext();
    	
        View view = null;

        // With no container the fragment returns a null view, and neither the desktop nor the
        // content is set up.
        if (container != null)
        {
            desktop = getArguments().getParcelable("desktop");
            view = buildContent();
        }
        
        return view;
    }

    /**
     * Builds the root layout in order: background, title, favorites table, then drawer; it relies
     * on activity, application and desktop already being set by onCreateView.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({ "NewApi", "InlinedApi" })
    private RelativeLayout buildContent()
    {
        RelativeLayout content = new RelativeLayout(activity);

        // Load desktop image and test/force proper scaling
        if (desktop.getBgImageSmall() != null)
        {
            Bitmap image = BitmapUtils.decodeByteArray(desktop.getBgImageSmall());
            // Images shorter than the display are stretched vertically only, keeping their width:
            // a 480x600 image on an 800-pixel-tall display becomes 480x800. Taller images stay as
            // decoded.
            int finalHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

            if (finalHeight > image.getHeight())
            {
                LogUtils2.logDebug(this,
                        "__drawMainScreen", "Scaling desktop image from " + image.getWidth() + "x" + image.getHeight() + " to "
                                + image.getWidth() + "x" + finalHeight);
                // filter false scales without smoothing.
                image = Bitmap.createScaledBitmap(image, image.getWidth(), finalHeight, false);
            }

            content.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
        }
        else
        {
            // An unparsable color string makes parseColor throw; the exception is caught and the
            // layout keeps no background.
            try
            {
                content.setBackgroundColor(Color.parseColor(desktop.getBgColor()));
            }
            catch (Exception e)
            {
            } // No background color
        }

        // Without a name the action bar keeps whatever title it already had.
        if (desktop.getName() != null)
        {
            getActivity().getActionBar().setTitle(desktop.getName());
        }

        // Render everything
        TableLayout favoritesLayout = new TableLayout(activity);
        
        // Favorites are rendered only once the page list has files; otherwise the table stays
        // empty.
        if (activity.getPageList().hasFiles())
        {
            activity.getPageList().renderFavorites(favoritesLayout);
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(favoritesLayout);
        RelativeLayout.LayoutParams relLayPar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relLayPar.addRule(RelativeLayout.BELOW, 1);
        content.addView(scroll, relLayPar);

        // In demo mode no drawer is built and the option list is hidden, so both branches need
        // main_drawer_list_options in the activity layout.
        if (!DemoUtils.isEnabled())
        {
            buildDrawer();
        }
        else
        {
            getActivity().findViewById(R.id.main_drawer_list_options).setVisibility(View.GONE);
        }
        
        return content;
    }

    /**
     * Groups are added in drawer order: channels, favorites, optional disk tool, cloud apps,
     * optional desktop list, optional tracking.
     */
    private void buildDrawer()
    {
    	Policy p = application.getPolicy();
        final DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.main_drawer_layout);
        List drawerGroups = new ArrayList();
        drawerGroups.add(new DrawerGroup(R.id.main_drawer_channels, getString(R.string.menu_drawer_channels), R.drawable.ic_drawer_channels));
        drawerGroups.add(new DrawerGroup(R.id.main_drawer_favorites, getString(R.string.menu_drawer_favorites), R.drawable.ic_drawer_favorites));

        // Add disk tool option
        if (p != null && p.hasRole("disktool") && ! activity.isMessagePending())
        {
            drawerGroups.add(new DrawerGroup(R.id.main_drawer_disk, getResources().getString(R.string.menu_root_disktool), R.drawable.ic_drawer_disk));
        }
        
        drawerGroups.add(new DrawerGroup(R.id.main_drawer_cloud_apps, getString(R.string.menu_drawer_cloud_apps), R.drawable.ic_drawer_cloud_apps));

        // Build desktop group
        if (desktop.getTotal() > 1)
        {
            DrawerGroup desktopGroup = new DrawerGroup(R.id.main_drawer_desk_list, getString(R.string.menu_drawer_desktops), R.drawable.ic_drawer_desktops);

            for (int i = 0; i < desktop.getTotal(); ++i)
            {
                desktopGroup.addEntry(i, desktop.getDeskName(i));
            }

            drawerGroups.add(desktopGroup);
        }
        
        // Add tracking option
        if (application.getSignalLevel() == 2)
        {
            drawerGroups.add(new DrawerGroup(R.id.main_drawer_tracking, getString(R.string.menu_drawer_tracking), R.drawable.ic_drawer_tracking));
        }

        // The same adapter and drawer go to both listeners so they can map positions to group ids
        // and close the drawer.
        DrawerAdapter adapter = new DrawerAdapter(getActivity(), drawerGroups);
        ExpandableListView optionList = (ExpandableListView) getActivity().findViewById(R.id.main_drawer_list_options);
        optionList.setAdapter(adapter);
        optionList.setOnChildClickListener(new ChildClickListener(this, adapter, drawer));
        optionList.setOnGroupClickListener(new GroupClickListener(this, adapter, drawer));
    }
}

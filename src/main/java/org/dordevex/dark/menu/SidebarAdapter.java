/*
 * Drives the expandable sidebar, with one group per entry of groups, each drawn with the icon at
 * the same index. Children depend on the group's lowercased name: home and sports pass delegate to
 * ItemListAdapter instances over their category lists, settings reads its rows from
 * R.array.list_settings, and every other group has none. The setters swap a category list together
 * with its adapter, and neither calls notifyDataSetChanged.
 */
package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.database.Category;

public class SidebarAdapter extends BaseExpandableListAdapter {
	private Context context;
    private ItemListAdapter homeAdapter;
    private String[] groups;
    /**
     * homeItems and homeAdapter must wrap the same list, because getChildrenCount uses the list's
     * size while getChildView asks the adapter for the row.
     */
    private List<Category> homeItems;

    /**
     * Rebuilt by setSportsItems, so the rows follow the new list.
     */
    private ItemListAdapter sportsAdapter;
    private List<Category> sportsItems;

    /**
     * Read by index in getGroupView, so it needs at least as many entries as groups.
     */
    private final Integer[] icons;

    public SidebarAdapter(Context context, String[] groups, Integer[] icons, List<Category> homeItems, List<Category> sportsItems) {
        this.groups = groups;
        this.context = context;
        this.homeItems =  homeItems;
        this.sportsItems = sportsItems;
        this.homeAdapter = new ItemListAdapter(context, homeItems);
        this.sportsAdapter = new ItemListAdapter(context, sportsItems);
        this.icons = icons;
	}

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public ItemListAdapter getHomeAdapter() {
        return homeAdapter;
    }

    /**
     * The list and the adapter are replaced together so child counts and drawn rows stay in step;
     * the old ItemListAdapter is dropped.
     */
    public void setHomeItems(List<Category> items) {
        homeItems = items;
        homeAdapter = new ItemListAdapter(context, items);
	}

    public ItemListAdapter getSportsAdapter() {
        return sportsAdapter;
    }

    public void setSportsItems(List<Category> items) {
        sportsItems = items;
        sportsAdapter = new ItemListAdapter(context, items);
    }


	@Override
	public Object getChild(int groupPosition, int childPosition) {
        Object child;
        String group = groups[groupPosition];
        // For home or sports pass this returns the group label, not the Category at childPosition.
        if (groups[groupPosition].toLowerCase().equals("settings")) {
            child = context.getResources().getStringArray(R.array.list_settings)[childPosition];
        }
        else {
            // Other groups return their own name.
            child = group;
        }
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0; hasStableIds returns false, so the list doesn't rely on these
		// ids.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

        // Names are matched after toLowerCase, so a group titled Home or HOME takes this branch.
        if (groups[groupPosition].toLowerCase().equals("home")) {
            // Delegating means these rows follow ItemListAdapter's layout choice for edit mode.
            return homeAdapter.getView(childPosition, convertView, parent);
        }
        else if (groups[groupPosition].toLowerCase().equals("sports pass")) {
            return sportsAdapter.getView(childPosition, convertView, parent);
        }
        else {
            String title = groups[groupPosition];
            if (groups[groupPosition].toLowerCase().equals("settings")) {
                title = context.getResources().getStringArray(R.array.list_settings)[childPosition];
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            // convertView is overwritten, so a fresh child row is inflated on every call.
            convertView = inflater.inflate(R.layout.sidebar_new_child_items, parent, false);
            TextView textItem = convertView.findViewById(R.id.textview);

            textItem.setText(title);
            return convertView;
        }
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        // These checks mirror getChildView, so each count matches the rows that method can draw;
        // for example, a settings array of 4 strings gives 4 children.
        if (groups[groupPosition].toLowerCase().equals("settings")) {
            return context.getResources().getStringArray(R.array.list_settings).length;
        }
        else if (groups[groupPosition].toLowerCase().equals("home")) {
            return homeItems.size();
        }
        else if (groups[groupPosition].toLowerCase().equals("sports pass")) {
            return sportsItems.size();
        }
        else {
            // Any other group reports no children, so expanding it shows nothing.
            return 0;
        }
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		convertView = inflater.inflate(R.layout.sidebar_new_parent_items, parent, false);

		TextView textItem =  convertView.findViewById(R.id.textview);
		textItem.setText(groups[groupPosition]);
        ImageView icon = convertView.findViewById(R.id.icon);
        // Context.getDrawable needs API level 21 or later.
        icon.setImageDrawable(context.getDrawable(icons[groupPosition]));

        return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

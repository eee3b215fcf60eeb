/*
 * Backs an expandable list of category groups: each header string is a group, and its children are
 * the Category objects stored under that header in the map. Every lookup goes through
 * headers.get(position) and then the map, so group order comes from the list and every header
 * needs a key in the map. Groups and children use the same text-row layout, and recycled rows keep
 * their text view in a view-tag holder.
 */
package mam.reader.ipusnas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.book.Category;
import mam.reader.ipusnas.view.MocoTextView;

public class StoreCategoryAdapter extends BaseExpandableListAdapter {
	ArrayList<String> headers;
	/**
	 * Keyed by header text; the lists are held by reference, so changes made here or by the caller
	 * show up in both.
	 */
	HashMap<String, ArrayList<Category>> childs;
	Context ctx;
	ChildHolder childHolder;
	GrupHolder grupHolder;

	public StoreCategoryAdapter(Context ctx, ArrayList<String> headers,
			HashMap<String, ArrayList<Category>> childs) {
		this.ctx = ctx;
		this.headers = headers;
		this.childs = childs;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.simple_text_grey,
					null);

			childHolder = new ChildHolder();
			childHolder.tv = (MocoTextView) view
					.findViewById(R.id.simple_text_text);

			view.setTag(childHolder);
		}

		// Read back from the tag so a recycled row reuses its looked-up text view instead of
		// calling findViewById again.
		childHolder = (ChildHolder) view.getTag();
		childHolder.tv.setText(childs.get(headers.get(groupPosition))
				.get(childPosition).getName());

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(headers.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.simple_text_grey,
					null);

			grupHolder = new GrupHolder();
			grupHolder.tv = (MocoTextView) view
					.findViewById(R.id.simple_text_text);

			view.setTag(grupHolder);
		}

		grupHolder = (GrupHolder) view.getTag();
		grupHolder.tv.setText(headers.get(groupPosition));

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GrupHolder {
		MocoTextView tv;
	}

	class ChildHolder {
		MocoTextView tv;
	}

	public ArrayList<Category> getChilds(int position) {
		return childs.get(headers.get(position));
	}

	/**
	 * Empties the group's list in place, so the caller's map loses those categories too; nothing
	 * here notifies the adapter, so refreshing the view is left to the caller.
	 */
	public void clearChilds(int position) {
		childs.get(headers.get(position)).clear();
	}
}

/*
 * Shows Category names in rows inflated from category_adapter, with each row's child views cached
 * in a Holder tag. Active categories are drawn in base_color and the others in black.
 */
package mam.reader.ipusnas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.book.Category;
import mam.reader.ipusnas.view.MocoTextView;

public class CategoryAdapter extends ArrayAdapter<Category> {
	Holder holder;
	int selectedId   = -10;

	public CategoryAdapter(Context context, int resource) {
		super(context, resource);
	}

	public void setSelectedId(int id){
		selectedId = id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a new cell is inflated and looked up; a recycled cell reuses the Holder stored in
		// its tag.
		if (convertView == null ) {
			holder          = new Holder();
			convertView       = LayoutInflater.from(getContext()).inflate(R.layout.category_adapter, null);
			holder.tvCategoryName = (MocoTextView) convertView.findViewById(R.id.category_adapter_name);
			holder.ivChecked  = (ImageView) convertView.findViewById(R.id.category_adapter_ivChecked);
			convertView.setTag(holder);
		}

		holder             = (Holder) convertView.getTag();

		Category item  = getItem(position);

		holder.tvCategoryName.setText(item.getName());

		// Both branches set a colour, so a recycled row never keeps the previous category's
		// colour.
		if(item.getActive()){
			holder.tvCategoryName.setTextColor(getContext().getResources().getColor(R.color.base_color));
		}else{
			holder.tvCategoryName.setTextColor(getContext().getResources().getColor(R.color.black));
		}
		return convertView;
	}

	class Holder {
		MocoTextView tvCategoryName;
		ImageView ivChecked;
	}

}

/*
 * Shows a fixed list of sponsor logos, one drawable per row, and back closes the screen.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import mam.reader.ipusnas.R;

public class SponsorPageAct extends Activity {
	
	/**
	 * The array order is the display order, and its length is the row count.
	 */
	public int[] sponsoreImage = {
			R.drawable.unilever,
			R.drawable.medco,
			R.drawable.mandiri
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsor_page);
		ListView sponsorList = (ListView) findViewById(R.id.sponsor_list);
		sponsorList.setAdapter(new SponsorAdapter());
	}
	
	public void back(View v) {
		finish();
	}

	
	class SponsorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sponsoreImage.length;
		}

		@Override
		public Object getItem(int position) {
			return sponsoreImage[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when there is no recycled view to reuse.
			if(convertView==null)
				convertView = LayoutInflater.from(SponsorPageAct.this).inflate(R.layout.sponsor_adapter, null);
			
			ImageView image = (ImageView) convertView.findViewById(R.id.sponsor_image);
			// The drawable is decoded into a new bitmap on every getView call, including for
			// recycled rows.
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(), sponsoreImage[position]));
			return convertView;
		}
		
	}
}

/*
 * Renders User rows with avatar, name, a description line and add/remove buttons, and reports taps
 * and reaching the end of the list through UserAdapterListener. The listener comes from the
 * hosting Activity when it implements the interface, or from setListener. setLoadWhat, showEmail
 * and addNotCount change how rows are bound and take effect on the next getView. A view missing
 * from the layout leaves its holder field null, and that part of the row is skipped.
 */
package mam.reader.ipusnas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;

public class UserAdapter extends ArrayAdapter<User> {
	Holder holder;
	AksaramayaApp app;
	int res, size;
	Context context;
	public static int LOAD_DONATORS = 1;
	/**
	 * notCount is added to the row count in the load-more test, so items not held by the adapter
	 * still count toward a full page.
	 */
	int loadWhat, notCount;
	boolean showEmail;
	UserAdapterListener listener;
	
	public interface UserAdapterListener {
		public void onUserAdapterAdd(int position);
		public void onUserAdapterRemoved(int position);
		public void onLoadMore();
	}
	
	public void setLoadWhat(int loadWhat) {
		this.loadWhat = loadWhat;
	}
	
	public void addNotCount() {
		notCount++;
	}
	
	public UserAdapter(Activity context, int res) {
		super(context, res);
		this.context = context;
		// If the Activity does not implement the listener, the cast fails, the trace is printed
		// and listener stays null until setListener is called.
		try {
			listener = (UserAdapterListener) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		app = (AksaramayaApp) context.getApplication();
		
		this.res = res;
	}
	
	public void showEmail(boolean showEmail) {
		this.showEmail = showEmail;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			if (res == R.layout.user_action_of_book_adapter)
				size = (int) context.getResources().getDimension(R.dimen.photo_size_small);
			else if (res == R.layout.user_adapter)
				size = (int) context.getResources().getDimension(R.dimen.photo_size_very_small);
			
			view = LayoutInflater.from(getContext()).inflate(res, null);
			holder = new Holder();
			holder.ivPhoto = (ImageView) view.findViewById(R.id.user_adapter_ivPhoto);
			holder.tvName = (MocoTextView) view.findViewById(R.id.user_adapter_tvName);
			holder.tvDesc = (MocoTextView) view.findViewById(R.id.user_adapter_tvDesc);
			holder.ivAdd = (ImageView) view.findViewById(R.id.user_adapter_ivAdd);
			holder.ivRemove = (ImageView) view.findViewById(R.id.user_adapter_ivRemove);
			
			view.setTag(holder);
		}
		
		final User user = getItem(position);
		holder = (Holder) view.getTag();
		
		String avatar = user.getAvatar();
		// With no avatar URL, any pending load for this recycled ImageView is cancelled and the
		// image cleared, so a previous row's photo cannot show here.
		if (avatar != null && avatar.length() > 0) {
			app.getUniversalImageLoader().displayImage(avatar, holder.ivPhoto, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
		} else {
			app.getUniversalImageLoader().cancelDisplayTask(holder.ivPhoto);
			holder.ivPhoto.setImageDrawable(null);
		}
		
		if (holder.tvName != null) {
			String name = user.getName();
			
			if (name != null) {
				holder.tvName.setText(name);
			} else {
				holder.tvName.setText("Moco User");
			}
		}
		
		if (holder.tvDesc != null)

	
			if (loadWhat == UserAdapter.LOAD_DONATORS) 
				holder.tvDesc.setText(user.getTotalCopy() + " Copy");
			else {
				// Outside donator mode the description is the username when showEmail is on,
				// otherwise a non-empty badge, otherwise the address, otherwise the no_address
				// string.
				if (showEmail) {
					String username = user.getUsername();
					holder.tvDesc.setText(username);
				} else {
					String badge = user.getBadgeName();
					if (badge != null && badge.length() > 0) {
						holder.tvDesc.setText(badge);
					} else {
						String address = user.getAddress();
						if (address != null) {
							holder.tvDesc.setText(address);
						} else {
							holder.tvDesc.setText(context.getString(R.string.no_address));
						}	
					}
				}
			}
		if (holder.ivAdd != null) {
			// The active user never gets add or remove buttons; for anyone else, add shows when
			// not yet added and remove when already added, so exactly one of them is visible.
			if (getItem(position).getId() != app.getActiveUser().getId()) {
				holder.ivAdd.setVisibility(
						getItem(position).isAdded() ? View.GONE : View.VISIBLE);
				
				holder.ivAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onUserAdapterAdd(position);
					}
				});
			} else {
				holder.ivAdd.setVisibility(View.GONE);
			}
		}

		if (holder.ivRemove != null) {
			if (getItem(position).getId() != app.getActiveUser().getId()) {
				holder.ivRemove.setVisibility(getItem(position).isAdded() ? View.VISIBLE : View.GONE);
				holder.ivRemove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onUserAdapterRemoved(position);
					}
				});
			} else {
				holder.ivRemove.setVisibility(View.GONE);
			}
		}
		
		// Asks for the next page when the last row is bound and the rows plus notCount reach
		// PER_PAGE; if PER_PAGE were 20, 18 rows with notCount 2 trigger it while binding row
		// index 17. It fires again each time that row is rebound.
		if ((position + 1) == getCount() &&
				(getCount() + notCount) >= app.PER_PAGE) {
				listener.onLoadMore();
		}
		
		return view;	
	}
	
	public void setListener(UserAdapterListener listener) {
		this.listener = listener;
	}
	
	class Holder {
		ImageView ivPhoto;
		ImageView ivAdd;
		ImageView ivRemove;
		MocoTextView tvName;
		MocoTextView tvDesc;
	}
}

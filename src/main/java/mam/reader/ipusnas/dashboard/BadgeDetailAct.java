/*
 * Shows the user's avatar and current badge, then lists every badge passed in the intent together
 * with its achievements. onCreate reads the "avatar", "badge" and "badges" extras. The header
 * badge and each list row are drawn by the same showBadge helper, so badge icons use one display
 * option everywhere. The image loader, display options and first-show animation all come from the
 * application object, which is stored in app during onCreate.
 */
package mam.reader.ipusnas.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.user.Achievement;
import mam.reader.ipusnas.model.user.Badge;
import mam.reader.ipusnas.view.MocoTextView;

/** The user's current badge and every badge with its achievements. */
public class BadgeDetailAct extends Activity {
	AksaramayaApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.badge_detail);
		app = (AksaramayaApp) getApplication();

		app.getUniversalImageLoader().displayImage(getIntent().getStringExtra("avatar"),
				(ImageView) findViewById(R.id.badge_detail_ivAvatar),
				app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
		// When there is no badge extra, the header badge views stay as the layout left them; when
		// "badges" is absent, the list gets no adapter and stays empty.
		Badge badge = getIntent().getParcelableExtra("badge");
		if (badge != null) {
			showBadge(badge, (ImageView) findViewById(R.id.badge_detail_ivBadge), (MocoTextView) findViewById(R.id.badge_detail_tvBadge));
		}
		// Unchecked cast: the extra must have been stored as an ArrayList of Badge, or a
		// ClassCastException is thrown here.
		ArrayList<Badge> badges = (ArrayList<Badge>) getIntent().getSerializableExtra("badges");
		if (badges != null) {
			((ListView) findViewById(R.id.badge_detail_lvBadges)).setAdapter(new BadgeAdapter(badges));
		}
	}

	/**
	 * Used by both the header and every row. It needs app, so it only works after onCreate has
	 * assigned it.
	 */
	void showBadge(Badge badge, ImageView ivIcon, MocoTextView tvName) {
		app.getUniversalImageLoader().displayImage(badge.getIcon(), ivIcon,
				app.getSimpleDisplayOption(AksaramayaApp.USER_BADGE), app.getFirstAnimationDisplay());
		tvName.setText(badge.getName());
	}

	public void back(View v) {
		finish();
	}

	class BadgeAdapter extends ArrayAdapter<Badge> {
		BadgeAdapter(ArrayList<Badge> badges) {
			super(BadgeDetailAct.this, R.layout.badge_detail_item, badges);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused as they are; icon, name and achievements are all set again
			// below, so no earlier badge's content survives.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.badge_detail_item, parent, false);
			}
			Badge badge = getItem(position);
			showBadge(badge, (ImageView) view.findViewById(R.id.badge_detail_item_ivIcon), (MocoTextView) view.findViewById(R.id.badge_detail_item_tvName));
			StringBuilder text = new StringBuilder();
			// When achievements are null, the text stays empty and the row shows no achievement
			// lines.
			if (badge.getAchievements() != null) {
				for (Achievement a : badge.getAchievements()) {
					// Example: reached achievement A and unreached B produce "✓ A\n• B\n", which
					// trim then cuts to drop the final newline.
					text.append(a.isHasReached() ? "\u2713 " : "\u2022 ").append(a.getName()).append('\n');
				}
			}
			((MocoTextView) view.findViewById(R.id.badge_detail_item_tvAchievements)).setText(text.toString().trim());
			return view;
		}
	}
}

/*
 * Shows one image post from a feed with its sender, description, like count and a paged list of
 * comments below it. The header is filled from Intent extras. getComments appends server pages
 * into CommentAdapter, and loadMore asks for the next page from scrolling and from drawing the
 * last row, gated by isLoading and totalResult. Likes, reports, cancels, deletes and new comments
 * change the list first, then send a Volley request, and undo the change if the server rejects it
 * or the request fails. The undo uses state saved per comment id in commentStatuses and
 * tmpCommentMsg. A vertical swipe on the list hides or shows the info panel.
 */
package mam.reader.ipusnas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.CommentFragment;
import mam.reader.ipusnas.dashboard.UserListActivity;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.comment.Comment;
import mam.reader.ipusnas.model.comment.CommentItem;
import mam.reader.ipusnas.model.comment.Like;
import mam.reader.ipusnas.model.feed.Feed;
import mam.reader.ipusnas.model.feed.StatusItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, keys and touches, and for the alert dialog and
 * comment fragment callbacks. The callbacks with empty bodies below do nothing on this screen.
 */
public class FeedImageDetail2 extends FragmentActivity implements View.OnClickListener, View.OnKeyListener,
		AlertDialogFragment.AlertDialogFragmentListener, CommentFragment.CommentFragmentListener,
		View.OnTouchListener {

	FragmentActivity mActivity;
	AksaramayaApp app;
	ListView lv;
	CommentAdapter adapter;
	EditText etComment;
	ProgressBar progress;
	MocoButton btnSend;
	MocoTextView tvLoadMore;
	View vInfo;

	ImageView ivLike;
	ImageView ivSenderPhoto;

	MocoTextView tvSenderName;
	MocoTextView tvDate;
	MocoTextView tvDesc;
	MocoTextView tvLike;
	ImageView ivImage;
	View layout;

	/**
	 * Result Intent created in initView; successful feed like and unlike responses write the new
	 * like state into it as extras.
	 */
	Intent data;

	Feed feed;
	StatusItem statItem;
	User sender;
	String imageUri;

	View btnLike;

	CommentFragment frag;
	CommentItem newComment;

	/**
	 * Last requested or loaded comment page. getComments pre-increments it to build the URL, its
	 * error path decrements it, and clear resets it to 0.
	 */
	int currentPage;
	int tempStatus;
	/**
	 * Server's total comment count. loadMore stops fetching once the adapter holds this many rows,
	 * and addComment adjusts it by one for each optimistic post.
	 */
	int totalResult;
	/**
	 * 1 when the current user likes this feed; any other value is treated as not liked by
	 * changeStat and onClick.
	 */
	int hasLike;
	int totalLike;
	int totalComments;

	/**
	 * True while a comment page request is in flight, so loadMore does not start a second one.
	 */
	boolean isLoading;

	/**
	 * Y position at ACTION_DOWN; onTouch compares it with yEnd at ACTION_UP to detect a swipe
	 * direction.
	 */
	float yStart;
	float yEnd;

	int position;
	String type;
	long key;
	/**
	 * Previous hasLike or hasReport value per comment id, saved before an optimistic change so the
	 * rollback methods can restore it. Only one value is kept per id, so a second action on the
	 * same comment overwrites the first.
	 */
	Map<Long, Integer> commentStatuses = new HashMap<>();
	/**
	 * Original text of a comment being deleted, keyed by id, put back if the delete fails.
	 */
	Map<Long, String> tmpCommentMsg = new HashMap<>();
	View v;

	/**
	 * Action codes passed as the what argument of the like, report and rollback methods.
	 */
	static int REPORT = 2;
	static int DISLIKE = 0;
	static int LIKE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initView, which looks up views in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_image_detail_2);
		app = (AksaramayaApp) getApplication();
		app = (AksaramayaApp) getApplication();
		mActivity = this;

		// feed, statItem and sender are used directly: initView reads sender and statItem, and the
		// request methods read feed.getId(). hasLike, totalLikes and totalComments default to 0
		// when the extra is absent.
		feed = getIntent().getParcelableExtra("feed");
		statItem = getIntent().getParcelableExtra("statusItem");
		sender = getIntent().getParcelableExtra("sender");
		imageUri = getIntent().getStringExtra("imageUrl");
		hasLike = getIntent().getIntExtra("hasLike", 0);
		totalLike = getIntent().getIntExtra("totalLikes", 0);
		totalComments = getIntent().getIntExtra("totalComments", 0);


		// initView must come before changeStat, which writes to ivLike and tvLike created there.
		initView();

		changeStat();
	}

	/**
	 * Builds the list header from its own layout and fills it with the sender, description and
	 * image. It also wires the comment box and send button, starts the first comment request and
	 * attaches the adapter and the scroll and touch listeners.
	 */
	void initView() {
		lv = (ListView) findViewById(R.id.comment_fragment_list2);

		// Inflated with the ListView as parent only for layout params; attachToRoot is false
		// because addHeaderView attaches it below.
		ViewGroup vHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.feed_detail_header, lv, false);
		vInfo = vHeader.findViewById(R.id.feed_image_detail_2_info);
		ivSenderPhoto = (ImageView) vHeader.findViewById(R.id.feed_image_detail_2_ivSenderPhoto);
		tvSenderName = (MocoTextView) vHeader.findViewById(R.id.feed_image_detail_2_tvSenderName);
		tvDate = (MocoTextView) vHeader.findViewById(R.id.feed_image_detail_2_tvDate);
		tvDesc = (MocoTextView) vHeader.findViewById(R.id.feed_image_detail_2_tvDesc);
		ivImage = (ImageView) vHeader.findViewById(R.id.feeds_image_detail_2_ivImage);
		btnLike = vHeader.findViewById(R.id.feeds_image_detail_2_btnLike);
		ivLike = (ImageView) vHeader.findViewById(R.id.feeds_image_detail_2_ivLike);
		ivLike.setOnClickListener(this);
		tvLike = (MocoTextView) vHeader.findViewById(R.id.feeds_image_detail_2_tvTotalLike);

		app.getUniversalImageLoader().displayImage(sender.getAvatar(), ivSenderPhoto,
					app.getRoundDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());


		// Added before setAdapter, which older Android versions require for header views. Passing
		// false makes the header unselectable, so it scrolls with the comments but does not react
		// as a row.
		lv.addHeaderView(vHeader, null, false);
		tvSenderName.setText(sender.getName());

		// Falls back to the no_description string when there is no status feed or its text is
		// "none" in any letter case; otherwise the text is rendered as HTML.
		if (statItem.getStatusFeed() == null || statItem.getStatusFeed().getText().equalsIgnoreCase("none")) {
			tvDesc.setText(getString(R.string.no_description));
		} else {
			tvDesc.setText(Html.fromHtml(statItem.getStatusFeed().getText()));
		}


		progress = (ProgressBar) findViewById(R.id.comment_fragment_progress);
		etComment = (EditText) findViewById(R.id.comment_fragment_etComment);
		btnSend = (MocoButton) findViewById(R.id.comment_fragment_btnPost);
		btnSend.setOnClickListener(this);

		app.log(this, "image uri " + imageUri);

		app.getUniversalImageLoader().displayImage(imageUri, ivImage,
					app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
		// Runs before the adapter exists. This works because getComments reads adapter only when
		// currentPage > 1, which is false here at 0, and Volley delivers the response later on the
		// main thread, after setAdapter and tvLoadMore are set below.
		getComments();
		adapter = new CommentAdapter(app, R.layout.comment_item);

		lv.setAdapter(adapter);
		tvLoadMore = (MocoTextView) findViewById(R.id.comment_fragment_tvLoadMore);
		lv.setOnTouchListener(this);
		// onScroll fires often, including during layout, so each call just asks loadMore, which
		// does nothing unless idle and more comments remain.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
										   int totalItemCount) {
				loadMore();
			}
		});

		data = new Intent();
	}

	/**
	 * The icon follows hasLike (1 shows like_active). The count text is only written when
	 * totalLike is above 0, so a count of 0 leaves the label as it was.
	 */
	void changeStat() {
		if (hasLike == 1) {
			ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like_active));
		} else {
			ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like));
		}

		if (totalLike > 0) {
			tvLike.setText(totalLike + " Orang menyukai ini");
		}
	}

	/**
	 * Has the (View) signature Android uses for android:onClick handlers; it closes the screen.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Called after a page of comments loads and after a posted comment is confirmed; it has no
	 * effect on this screen.
	 */
	@Override public void onDoneLoadingComments(int total) {

	}

	/**
	 * Called from onTouch after a downward swipe of more than 300 pixels.
	 */
	@Override public void onScrollDownComment() {
		vInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from onTouch after an upward swipe of more than 150 pixels.
	 */
	@Override public void onScrollUpComment() {
		vInfo.setVisibility(View.GONE);
	}

	/**
	 * Opens the user list in its mode for users who liked this feed, keyed by the feed id.
	 */
	public void showWhoLikeThis(View v) {
		Intent i = new Intent(this, UserListActivity.class);
		i.putExtra(UserListActivity.PARAMS_MODE, UserListActivity.LOAD_USER_WHO_LIKE_FEED);
		i.putExtra(UserListActivity.PARAMS_KEY, feed.getId());
		startActivity(i);
	}

	/**
	 * The like icon toggles on hasLike: 1 cancels the like, anything else adds one. Posting a
	 * comment needs a login, so logged-out users are sent to LoginActivity with LOGIN_REQUEST_CODE
	 * instead.
	 */
	@Override public void onClick(View v) {
		if (v == ivLike) {
			if (hasLike == 1) {
				removeLike(0);
			} else {
				addLike();
			}
		}
		if (v == btnSend) {
			EditText et = etComment;
			if (app.isLoggedIn()) {
				addComment(et);

			} else {
				Intent i = new Intent(getBaseContext(), LoginActivity.class);
				startActivityForResult(i, AksaramayaApp.LOGIN_REQUEST_CODE);
			}
		}
	}

	/**
	 * Likes the feed itself. Unlike comment likes, this does not change anything before the
	 * answer: hasLike and totalLike change only after a success response, and errors are only
	 * logged.
	 */
	public void addLike() {
		JSONObject param = new JSONObject();
		try {
			param.put("access_token", app.getToken());
			param.put("type", "Feed");
			param.put("key", feed.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser parser = new ResponseParser(FeedImageDetail2.this, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {

					// Example: totalLike 4 becomes 5, changeStat switches the icon to like_active,
					// and the label then reads 5 followed by people_like_this.
					hasLike = 1;
					totalLike++;
					changeStat();

					// Puts the updated like state, position and comment count in the result Intent
					// for the screen that opened this one.
					data.putExtra("hasLike", hasLike);
					data.putExtra("totalLikes", totalLike);
					data.putExtra("position", position);
					data.putExtra("totalcomment", totalComments);

					if (totalLike > 0) {
						tvLike.setText(totalLike + " " + getResources().getString(R.string.people_like_this));
					} else {
						tvLike.setText(getResources().getString(R.string.like_this_activity));
					}
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
			}
		};

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.LIKE_ADD_POST, param,
				resListener, errListener) {
			// Adds a Content-Type header of application/json to the request.
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};
		app.log(this, req.getUrl());
		app.getRequestQueue().add(req);
	}

	/**
	 * Cancels the feed like. On a success response hasLike becomes 0 and totalLike drops by one,
	 * for example 5 to 4. Only hasLike and totalLikes are written to data here.
	 */
	public void removeLike(int seq) {
		JSONObject param = new JSONObject();
		try {
			param.put("access_token", app.getToken());
			param.put("type", "Feed");
			param.put("key", feed.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser parser = new ResponseParser(FeedImageDetail2.this, response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
					hasLike = 0;
					totalLike--;
					changeStat();


					data.putExtra("hasLike", hasLike);
					data.putExtra("totalLikes", totalLike);

					// When the count reaches 0 the label switches to the like_this_activity
					// prompt, because changeStat leaves the text untouched for 0.
					if (totalLike > 0) {
						tvLike.setText(totalLike + " " + getResources().getString(R.string.people_like_this));
					} else {
						tvLike.setText(getResources().getString(R.string.like_this_activity));
					}
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
			}
		};

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.LIKE_CANCEL_POST,
				param, resListener, errListener) {
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};

		app.log(this, req.getUrl());
		app.getRequestQueue().add(req);
	}

	public CommentAdapter getAdapter() {
		return adapter;
	}

	/**
	 * ArrayAdapter of CommentItem rows using a view holder stored in each row's tag. Its drawables
	 * and padding sizes are loaded once, when the adapter is created.
	 */
	class CommentAdapter extends ArrayAdapter<CommentItem> {
		CommentItemHolder commentItemHolder;
		View.OnClickListener ocl;
		/**
		 * These shadow the outer static constants with the same values, 1 and 0, so LIKE inside
		 * the row click listener resolves to this field.
		 */
		public int LIKE = 1;
		public int DISLIKE = 0;

		Drawable thumbUp = (Drawable) getResources().getDrawable(R.drawable.like);

		/**
		 * Despite its name, thumbUpInactive holds the like_active drawable and is shown when the
		 * comment is liked.
		 */
		Drawable thumbUpInactive = (Drawable) getResources().getDrawable(R.drawable.like_active);
		Drawable thumbDown = (Drawable) getResources().getDrawable(R.drawable.flag);
		Drawable thumbDownInactive = (Drawable) getResources().getDrawable(R.drawable.flag);

		int paddingShort = (int) getResources().getDimension(R.dimen.distance_short);
		int paddingMedium = (int) getResources().getDimension(R.dimen.distance_medium);

		/**
		 * Linear search by comment id that swaps in the server's Comment on the first match only,
		 * keeping that item's like and user. If no id matches, the list is just refreshed.
		 */
		public void replace(long id, Comment c) {
			CommentItem ci;
			for (int i = 0; i < this.getCount(); i++) {
				ci = getItem(i);
				long cId = ci.getComment().getId();
				if (cId == id) {
					ci.setComment(c);
					break;
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * Overload resolution picks the method: a long argument selects this id-based removal, an
		 * int selects remove(int position) below, and a CommentItem selects ArrayAdapter's own
		 * remove.
		 */
		public void remove(long id) {
			CommentItem ci;
			for (int i = 0; i < getCount(); i++) {
				ci = getItem(i);
				long cId = ci.getComment().getId();
				if (cId == id) {
					this.remove(ci);
					break;
				}
			}

			notifyDataSetChanged();
		}

		public CommentAdapter(Context ctx, int viewResourceId) {
			super(ctx, viewResourceId);
		}

		/**
		 * Reuses recycled rows through the holder tag and fills text with placeholders when fields
		 * are null. It then sets like and report state and visibility, attaches one click listener
		 * for all row buttons, and can trigger the next page load.
		 */
		@Override public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Inflated without a parent because the ListView adds the returned row itself.
				convertView = LayoutInflater.from(app).inflate(R.layout.comment_item, null);
				commentItemHolder = new CommentItemHolder();

				commentItemHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.comment_item_ivAvatar);
				commentItemHolder.tvComment = (MocoTextView) convertView.findViewById(R.id.comment_item_tvComment);
				commentItemHolder.tvUsername = (MocoTextView) convertView.findViewById(R.id.comment_item_tvUser);
				commentItemHolder.tvDate = (MocoTextView) convertView.findViewById(R.id.comment_item_tvDate);
				commentItemHolder.panelAction = convertView.findViewById(R.id.comment_item_panel_action);
				commentItemHolder.ibLike = (ImageButton) convertView.findViewById(R.id.comment_item_ibLike);
				commentItemHolder.ibDislike = (ImageButton) convertView.findViewById(R.id.comment_item_ibDislike);
				commentItemHolder.btnDelete = (MocoTextView) convertView.findViewById(R.id.comment_item_ibDelete);
				commentItemHolder.tvTotalLike = (MocoTextView) convertView.findViewById(R.id.comment_item_tvTotalLike);
				commentItemHolder.tvHasReport = (MocoTextView) convertView.findViewById(R.id.comment_item_tvHasReport);

				convertView.setTag(commentItemHolder);
			}

			// The shared holder field is re-read from the tag on every call, so it always matches
			// the convertView being filled.
			commentItemHolder = (CommentItemHolder) convertView.getTag();

			final CommentItem comment = (CommentItem) getItem(position);

			// Placeholders shown when the comment, its text, its date or the user name is null.
			String strComment = "-";
			String username = "Moco User";
			String date = "-";
			String imageUrl = null;

			if (null != comment.getComment()) {


				if (null != comment.getComment().getComment()) {
					strComment = comment.getComment().getComment();
				}

				if (null != comment.getComment().getCreated()) {
					// The creation time is shown as an interval string from app.getInterval rather
					// than a raw date.
					date = app.getInterval(comment.getComment().getCreated());
				}
			}

			if (null != comment.getUser()) {

				if (null != comment.getUser().getName()) {
					username = comment.getUser().getName();
				}
			}

			commentItemHolder.tvComment.setText(strComment);
			commentItemHolder.tvUsername.setText(username);
			commentItemHolder.tvDate.setText(date);

			if (comment.getUser() != null) {
				imageUrl = comment.getUser().getAvatar();

				app.getUniversalImageLoader().displayImage(imageUrl, commentItemHolder.ivAvatar,
						app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
			}

			// status 2: still being sent
			if (comment.getComment().getStatus() == 2) {
				// Hides like, report and delete while the comment is still being sent, since its
				// id is then only the temporary one from addComment.
				commentItemHolder.panelAction.setVisibility(View.GONE);
			} else {
				commentItemHolder.panelAction.setVisibility(View.VISIBLE);
			}

			if (null != comment.getLike()) {

				commentItemHolder.ibLike
						.setImageDrawable(comment.getLike().getHasLlike() == Like.STATUS_HAS_LIKE ? thumbUpInactive
								: thumbUp);
				commentItemHolder
						.ibDislike.setImageDrawable(
						comment.getLike().getHasReport() == 1 ? thumbDownInactive : thumbDown);

				commentItemHolder.tvTotalLike.setText(String.valueOf(comment.getLike().getTotalLikes()));
				commentItemHolder.tvHasReport.setText(comment.getLike().getHasReport() == 1
						? getResources().getString(R.string.reported)
						: getResources().getString(R.string.report));

				// The like count is hidden when it is 0.
				commentItemHolder.tvTotalLike
						.setVisibility(comment.getLike().getTotalLikes() > 0 ? View.VISIBLE : View.GONE);
			}

			if (null != comment.getUser()) {
				// status 3: deleted
				commentItemHolder.btnDelete.setVisibility(comment.getUser().getId() == app.getActiveUser().getId()
						&& comment.getComment().getStatus() != 3
						? View.VISIBLE : View.GONE);
				commentItemHolder.tvHasReport.setText(comment.getLike().getHasReport() == 1
						? getResources().getString(R.string.reported)
						: getResources().getString(R.string.report));
				commentItemHolder.tvTotalLike
						.setVisibility(comment.getLike().getTotalLikes() > 0 ? View.VISIBLE : View.GONE);
				// Report controls are hidden on the user's own comments, judged against the
				// "user_id" preference (default 0).
				commentItemHolder.ibDislike.setVisibility(comment.getUser().getId() == app.getSharedPreferences().getInt(
						"user_id", 0) ? View.GONE : View.VISIBLE);
				commentItemHolder.tvHasReport.setVisibility(comment.getUser().getId() != app.getSharedPreferences()
						.getInt("user_id", 0) ? View.VISIBLE : View.GONE);

			}

			// A new listener is made for each row bind, capturing that row's comment and position
			// and routing by the clicked view id. Report is sent only when the comment is not
			// already reported; like toggles between add and cancel; the name and avatar both open
			// the user's profile.
			ocl = new View.OnClickListener() {
				@Override public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case R.id.comment_item_ibDislike: {
						if (comment.getLike() != null) {
							if (comment.getLike().getHasReport() == 0) {
								addLike(FeedImageDetail2.REPORT, API.OBJECT_COMMENT, comment.getComment().getId(),
										position);
							}
						}
						break;
					}

					case R.id.comment_item_ibLike: {
						if (comment.getLike() != null) {
							if (comment.getLike().getHasLlike() == Like.STATUS_HAS_LIKE) {
								tempStatus = comment.getLike().getHasLlike();
								cancelLike(LIKE, API.OBJECT_COMMENT, comment.getComment().getId(), position);
							} else {
								addLike(LIKE, API.OBJECT_COMMENT, comment.getComment().getId(), position);
							}
						}
						break;
					}
					case R.id.comment_item_ibDelete: {
						delete(API.OBJECT_COMMENT, comment.getComment().getId(), position);
						break;
					}
					case R.id.comment_item_tvUser: {
						openUserDetail(comment.getUser());
						break;
					}
					case R.id.comment_item_ivAvatar: {
						openUserDetail(comment.getUser());
						break;
					}
					default: {
						break;
					}
					}

				}
			};

			commentItemHolder.ivAvatar.setOnClickListener(ocl);
			commentItemHolder.tvUsername.setOnClickListener(ocl);
			commentItemHolder.ibLike.setOnClickListener(ocl);
			commentItemHolder.ibDislike.setOnClickListener(ocl);
			commentItemHolder.btnDelete.setOnClickListener(ocl);

			// Second trigger for paging, after the scroll listener: it fires when the last row is
			// drawn and the list holds at least PER_PAGE rows, so a short first page never asks
			// for more. loadMore still checks isLoading and totalResult.
			if (position == getCount() - 1 && getCount() >= app.PER_PAGE) loadMore();

			return convertView;
		}

		/**
		 * Removes by adapter position, through ArrayAdapter.remove(item), which refreshes the list
		 * itself.
		 */
		public void remove(int position) {
			CommentItem item = (CommentItem) getItem(position);
			remove(item);
		}

		class CommentItemHolder {
			ImageView ivAvatar;
			MocoTextView tvComment;
			MocoTextView tvUsername;
			MocoTextView tvDate;
			View panelAction;
			ImageButton ibLike;
			ImageButton ibDislike;
			MocoTextView btnDelete;
			MocoTextView tvStripBeforeDelete;
			MocoTextView tvTotalLike;
			MocoTextView tvHasReport;
		}
	}

	/**
	 * Detects a vertical swipe from the Y positions at finger down and up. Example: down at 800
	 * and up at 600 moves 200 upward, which is more than 150, so the info panel hides. Returning
	 * false lets the ListView still handle the touch and scroll normally.
	 */
	@Override public boolean onTouch(View view, MotionEvent event) {

		app.log(this, "on touch");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			app.log(this, "DOWN");
			yStart = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {

			app.log(this, "UP");

			yEnd = event.getY();

			if (yEnd < yStart) {

				if (yStart - yEnd > 150) {
					onScrollUpComment();
				}

			} else if (yEnd > yStart) {

				if (yEnd - yStart > 300) {
					onScrollDownComment();
				}
			}

			break;
		}
		}
		return false;
	}

	/**
	 * Empties the list and resets paging, so the next getComments asks for page 1 because of its
	 * pre-increment.
	 */
	void clear() {
		adapter.clear();
		currentPage = 0;
		totalResult = 0;
	}

	/**
	 * Requests the next comment page and appends it to the adapter. The URL uses ++currentPage, so
	 * 0 becomes page=1. On success currentPage and totalResult take the server's values. On error
	 * currentPage is decremented to undo the pre-increment, and a timeout retries at once with the
	 * same page, e.g. page 3 goes 3 to 2, then the retry sends 3 again.
	 */
	void getComments() {
		progress.setVisibility(View.VISIBLE);
		// Set before the request so loadMore, called from scrolling meanwhile, will not start a
		// duplicate.
		isLoading = true;
		// The load-more label shows only for later pages when rows already exist; the first page
		// shows just the progress bar.
		if (currentPage > 1 && adapter.getCount() > 0) tvLoadMore.setVisibility(View.VISIBLE);

		Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				progress.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.GONE);
				isLoading = false;


				ResponseParser parser = new ResponseParser(FeedImageDetail2.this, response);
				try {
					boolean ok = parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS;
					if (ok) {
						currentPage = parser.getCurrentPage();
						totalResult = parser.getTotalResult();

						// Items are appended in response order after any rows already in the list.
						for (int i = 0; i < parser.getDataDataArray().length(); i++) {
							adapter.add(CommentItem.Parse(parser.getDataDataArray().getJSONObject(i)));
						}

						onDoneLoadingComments(parser.getTotalResult());
					}
				} catch (JSONException je) {
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				progress.setVisibility(View.VISIBLE);
				tvLoadMore.setVisibility(View.GONE);

				isLoading = false;


				currentPage--;
				if (error instanceof TimeoutError) {
					getComments();
				}
			}
		};

		JsonObjectRequest req = new JsonObjectRequest(app.getBaseUrl() + API.COMMENTS_INDEX_GET
				+ "?access_token="
				+ app.getToken()
				+ "&type=Feed&key=" + feed.getId()
				+ "&per_page=" + app.PER_PAGE + "&page=" + (++currentPage),
				null, resListener, errListener);

		// Logs only the endpoint, without the query string that holds the access token.
		app.log(this, app.getBaseUrl() + API.COMMENTS_INDEX_GET);

		app.getRequestQueue().add(req);
	}

	/**
	 * Handles only the comment box: Enter on key down posts the comment and returns true to
	 * consume the key, and every other key is left to the default handling.
	 */
	@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v.getId() != R.id.comment_fragment_etComment) return false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER: {
				addComment(etComment);
				return true;
			}
			}
		}

		return false;
	}

	/**
	 * Posts a comment optimistically. The new row is inserted at the top with status 2 and a
	 * temporary id from the current time in milliseconds. On success the row takes the server's
	 * comment; on a rejected response or a request error the text goes back into the box, the row
	 * is removed and totalResult is lowered again.
	 */
	void addComment(final EditText et) {
		final String msg = et.getText().toString();
		// temporary id, replaced by the server's comment once it is saved
		final long randomId = System.currentTimeMillis();

		newComment = new CommentItem();

		Comment c = new Comment();
		c.setId(randomId);
		c.setComment(msg);
		c.setElapsedTime("just now");
		c.setType(this.type);
		c.setKey(this.key);
		c.setStatus(2);
		c.setUserId(app.getActiveUser().getId());

		newComment.setComment(c);
		newComment.setLike(new Like());
		newComment.setUser(app.getActiveUser());

		// Newest comments go at index 0, and the list scrolls there so the user sees the pending
		// row.
		adapter.insert(newComment, 0);
		lv.smoothScrollToPosition(0);

		// Keeps loadMore's count-versus-total check aligned with the extra row. Example: 20 of 25
		// loaded, then after posting it is 21 of 26, so 5 older comments still remain to fetch.
		totalResult++;

		// Cleared right away; the error paths put msg back so the text is not lost.
		et.setText("");

		JSONObject param = new JSONObject();
		try {
			SharedPreferences pref = app.getSharedPreferences();
			// This token comes from the "access_token" preference, defaulting to an empty string,
			// unlike the feed like requests that use app.getToken().
			String token = pref.getString("access_token", "");
			param.put("access_token", token);
			param.put("key", feed.getId());
			param.put("type", "Feed");
			param.put("comment", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				app.log(this, response.toString());

				ResponseParser parser = new ResponseParser(FeedImageDetail2.this, response);

				if (parser.check()) {
					try {

						// The saved comment is read from data.comment and replaces the temporary
						// one found by randomId.
						Comment c = Comment.parse(parser.getDataObject().getJSONObject("comment"));
						adapter.replace(randomId, c);
						onDoneLoadingComments(adapter.getCount());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					et.setText(msg);

					totalResult--;

					// randomId is a long, so this picks the id-based remove overload, not removal
					// by position.
					adapter.remove(randomId);

					app.showAlertDialog(FeedImageDetail2.this, FeedImageDetail2.this, 4,
							getResources().getString(R.string.failed),
							getResources().getString(R.string.your_comment_has_not_been_send),
							getResources().getString(R.string.try_again));
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
				et.setText(msg);

				totalResult--;

				adapter.remove(randomId);

				app.longToast(app.getVolleyError(error));
			}
		};

		JsonObjectRequest req = new JsonObjectRequest(
				app.getBaseUrl() + API.COMMEND_ADD_POST,
				param,
				resListener,
				errListener
		) {
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};

		app.log(this, "URL : " + req.getUrl());

		app.getRequestQueue().add(req);
	}

	void reload() {
		clear();
		getComments();
	}

	// applies a like/report to the list before the server answers; the previous state is kept for rollback
	void updateLike(int what, String type, long id, int position) {
		// Saves the current flag before changing it: hasLike for LIKE, hasReport for REPORT.
		// DISLIKE saves nothing.
		CommentItem item = adapter.getItem(position);
		if (what == LIKE) {
			commentStatuses.put(id, item.getLike().getHasLlike());
		} else if (what == REPORT) {
			commentStatuses.put(id, item.getLike().getHasReport());
		}

		// LIKE adds one to the like count, sets hasLike to 1 and clears hasReport. REPORT drops
		// one like if the comment was liked, then sets hasLike 0 and hasReport 1. Example: a liked
		// comment with 4 likes that is reported ends with 3 likes, hasLike 0 and hasReport 1.
		if (what == DISLIKE) {
			item.getLike().setHasLlike(Like.STATUS_HAS_DISLIKE);
			item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() + 1);
		} else if (what == LIKE) {
			item.getLike().setTotalLikes(item.getLike().getTotalLikes() + 1);
			item.getLike().setHasLlike(1);
			item.getLike().setHasReport(0);
		} else if (what == REPORT) {
			if (item.getLike().getHasLlike() == 1) {
				item.getLike().setTotalLikes(item.getLike().getTotalLikes() - 1);
			}
			item.getLike().setHasLlike(0);
			item.getLike().setHasReport(1);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Undoes updateLike after a failure. LIKE restores hasLike and takes one off the like count;
	 * REPORT restores hasReport from the saved value. Any other what returns early without
	 * changing the item.
	 */
	void rollbackLike(int what, String type, long id, int position) {
		CommentItem item = adapter.getItem(position);
		if (what == LIKE) {
			item.getLike().setHasLlike(commentStatuses.get(id));
		} else if (what == REPORT) {
			item.getLike().setHasReport(commentStatuses.get(id));
		} else {
			return;
		}

		if (what == DISLIKE) {
			item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() - 1);
		} else if (what == LIKE) {
			item.getLike().setHasLlike(commentStatuses.get(id));
			item.getLike().setTotalLikes(item.getLike().getTotalLikes() - 1);
		} else if (what == REPORT) {
			item.getLike().setHasReport(commentStatuses.get(id));
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Applied before a cancel request: it saves the current hasLike, sets it to STATUS_NONE and
	 * lowers the matching count by one.
	 */
	void updateCancelLike(int what, String type, long id, int position) {
		CommentItem item = adapter.getItem(position);
		commentStatuses.put(id, item.getLike().getHasLlike());

		if (what == DISLIKE) {
			item.getLike().setHasLlike(Like.STATUS_NONE);
			item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() - 1);
		} else if (what == LIKE) {
			item.getLike().setHasLlike(Like.STATUS_NONE);
			item.getLike().setTotalLikes(item.getLike().getTotalLikes() - 1);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Undoes updateCancelLike: it restores the saved hasLike and adds back the count that was
	 * taken off.
	 */
	void rollbackCancelLike(int what, String type, long id, int position) {
		CommentItem item = adapter.getItem(position);
		item.getLike().setHasLlike(commentStatuses.get(id));

		if (what == DISLIKE) {
			item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() + 1);
		} else if (what == LIKE) {
			item.getLike().setTotalLikes(item.getLike().getTotalLikes() + 1);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Likes or reports a comment: updateLike changes the row first, then the request is sent. A
	 * non-success code or a request error calls rollbackLike and shows the server's first error
	 * message or the Volley error.
	 */
	void addLike(final int what, final String type, final long id, final int position) {
		String action = what == LIKE ? getResources().getString(R.string.like)
				: getResources().getString(R.string.report);
		boolean isReview = type.equalsIgnoreCase(API.OBJECT_REVIEW);

		// Runs before the URL is chosen, so the row changes before any network work.
		updateLike(what, type, id, position);

		JSONObject param = new JSONObject();
		try {
			param.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			param.put("type", type);
			param.put("key", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				try {
					JSONObject meta = response.getJSONObject("meta");
					if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
						rollbackLike(what, type, id, position);
						Toast.makeText(FeedImageDetail2.this,
								meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				rollbackLike(what, type, id, position);
				app.showDialog(FeedImageDetail2.this, getString(R.string.error_occured), app.getVolleyError(error));
			}
		};

		String url;
		// Only LIKE and REPORT map to an endpoint; any other what returns here without sending a
		// request.
		if (what == LIKE) {
			url = app.getBaseUrl() + API.LIKE_ADD_POST;
		} else if (what == REPORT) {
			url = app.getBaseUrl() + API.LIKE_REPORT_POST;
		} else {
			return;
		}

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, param, resListener, errListener);
		app.log(this, req.getUrl());
		app.getRequestQueue().add(req);
	}

	/**
	 * Marks a review or comment deleted at once by setting status 3 and the deleted message. It
	 * then sends review_id or comment_id to the matching delete endpoint. A non-success code or a
	 * request error sets status 1, puts the saved text back and shows the error.
	 */
	void delete(String objectType, final long id, final int position) {
		final String title = objectType.equalsIgnoreCase(API.OBJECT_REVIEW) ? "Deleting review" : "Deleting comment";

		// mark as deleted right away, keeping the text to restore it on failure
		CommentItem item = adapter.getItem(position);
		tmpCommentMsg.put(id, item.getComment().getComment());
		adapter.getItem(position).getComment().setStatus(3);
		adapter.getItem(position).getComment()
				.setComment(getResources().getString(R.string.this_comment_has_been_deleted));
		adapter.notifyDataSetChanged();

		JSONObject param = new JSONObject();
		try {
			param.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			if (objectType.equalsIgnoreCase(API.OBJECT_REVIEW)) {
				param.put("review_id", id);
			} else if (objectType.equalsIgnoreCase(API.OBJECT_COMMENT)) {
				param.put("comment_id", id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				try {
					JSONObject meta = response.getJSONObject("meta");
					if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
						adapter.getItem(position).getComment().setStatus(1);
						adapter.getItem(position).getComment().setComment(tmpCommentMsg.get(id));
						adapter.notifyDataSetChanged();
						Toast.makeText(FeedImageDetail2.this, meta.getString(API.RESPONSE.ERROR_MESSAGE),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				adapter.getItem(position).getComment().setStatus(1);
				adapter.getItem(position).getComment().setComment(tmpCommentMsg.get(id));
				adapter.notifyDataSetChanged();
				app.showDialog(FeedImageDetail2.this, "Problem " + title, app.getVolleyError(error));
			}
		};

		String url = objectType.equalsIgnoreCase(API.OBJECT_REVIEW) ? app.getBaseUrl() + API.REVIEW_DELETE_POST
				: app.getBaseUrl() + API.COMMENT_DELETE_POST;
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, param, resListener, errListener);
		app.getRequestQueue().add(req);
	}

	/**
	 * Cancels a comment like with the same flow as addLike: updateCancelLike first, then
	 * rollbackCancelLike on a non-success code or a request error.
	 */
	void cancelLike(final int what, final String type, final long key, final int position) {
		updateCancelLike(what, type, key, position);

		JSONObject param = new JSONObject();
		try {
			param.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			param.put("type", type);
			param.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				try {
					if (response.getJSONObject("meta").getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
						rollbackCancelLike(what, type, key, position);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				rollbackCancelLike(what, type, key, position);
				app.showDialog(FeedImageDetail2.this, getString(R.string.error_occured), app.getVolleyError(error));
			}
		};

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.LIKE_CANCEL_POST,
				param, resListener, errListener);
		app.getRequestQueue().add(req);
	}

	/**
	 * Fetches another page only when idle and the list is short of the server total. Example: 20
	 * of 45 loaded and not loading starts a request, while 45 of 45 does nothing.
	 */
	void loadMore() {
		app.log(this, "is Loading " + (isLoading ? "ES" : "NOT"));
		app.log(this, adapter.getCount() + " / " + totalResult);
		if (!isLoading && adapter.getCount() < totalResult) {
			getComments();
		}
	}

	void openUserDetail(User user) {
		app.openUserDetail(this, user);
	}

	/**
	 * Receives actions from dialogs such as the failed-comment alert; it has no effect on this
	 * screen.
	 */
	@Override public void onAlertDialogAction(int action) {

	}
}

/*
 * Turns one feed entry from the server into a Feed plus typed sender, object and statistics parts.
 * parse first reads the nested Feed object, then uses its sender_type and object_type to choose
 * which model parser reads the Sender and Object objects. The Feed's declared types therefore
 * decide the runtime class behind the Object-typed getters, and a reader has to cast accordingly.
 */
package mam.reader.ipusnas.model.feed;

import mam.reader.ipusnas.model.author.AuthorItem;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Store;
import mam.reader.ipusnas.model.comment.Review;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.user.Badge;
import mam.reader.ipusnas.model.user.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem {
    public static String FEED = "Feed";
    public static String SENDER = "Sender";
    public static String OBJECT = "Object";
    public static String STATISTIC = "Statistics";

    Feed feed;
    /**
     * Typed as Object because its class depends on senderType: Profile, ELibrary, AuthorItem or
     * Store, or null when the type matches none of them.
     */
    Object sender;
    Object object;
    FeedStatistic statistic;
    /**
     * Not touched by parse, so a freshly parsed item has false here.
     */
    boolean freeze;

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public Object getSender() {
        return sender;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public FeedStatistic getStatistic() {
        return statistic;
    }

    public void setStatistic(FeedStatistic statistic) {
        this.statistic = statistic;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public static FeedItem parse(JSONObject json) {
        FeedItem item = new FeedItem();
        try {
            // Without a Feed key, feed, sender, object and statistic all stay null, since the
            // types needed to read the rest are unknown.
            if (json.has(FeedItem.FEED)) {
                Feed feed = Feed.parse(json.getJSONObject(FeedItem.FEED));
                item.setFeed(feed);

                if (feed.getSenderType().equalsIgnoreCase(Feed.SENDER_USER)) {
                    item.setSender(Profile.parse(json.getJSONObject(FeedItem.SENDER)));
                } else if (feed.getSenderType().equalsIgnoreCase(Feed.SENDER_LIBRARY)) {
                    item.setSender(ELibrary.Parse(json.getJSONObject(FeedItem.SENDER)));
                } else if (feed.getSenderType().equalsIgnoreCase(Feed.SENDER_AUTHOR)) {
                    item.setSender(AuthorItem.parse(json.getJSONObject(FeedItem.SENDER)));
                } else if (feed.getSenderType().equalsIgnoreCase(Feed.SENDER_STORE)) {
                    // Store senders are wrapped one level deeper, so the parser receives the inner
                    // Store object rather than Sender itself.
                    item.setSender(Store.parse(json.getJSONObject(FeedItem.SENDER).getJSONObject("Store")));
                }

                if (feed.getObjectType().equalsIgnoreCase(Feed.OBJECT_LIBRARY)) {
                    item.setObject(ELibrary.Parse(json.getJSONObject(FeedItem.OBJECT)));
                } else if (feed.getObjectType().equalsIgnoreCase(BookItem.BOOK)) {
                    item.setObject(BookItem.parse(json.getJSONObject(FeedItem.OBJECT)));
                } else if (feed.getObjectType().equalsIgnoreCase(Profile.BADGE)) {
                    item.setObject(Badge.parse(json.getJSONObject(FeedItem.OBJECT).getJSONObject(Profile.BADGE)));
                } else if (feed.getObjectType().equalsIgnoreCase(Feed.OBJECT_USER)) {
                    item.setObject(Profile.parse(json.getJSONObject(FeedItem.OBJECT)));
                } else if (feed.getObjectType().equalsIgnoreCase(Feed.OBJECT_REVIEW)) {
                    item.setObject(BookItem.parse(json.getJSONObject(FeedItem.OBJECT)));
                    Review review = Review.parse(json.getJSONObject(FeedItem.OBJECT).getJSONObject("Review"));
                    feed.setMessage(review.getContent());
                } else if (feed.getObjectType().equalsIgnoreCase(Feed.OBJECT_AUTHOR)) {
                    item.setObject(AuthorItem.parse(json.getJSONObject(FeedItem.OBJECT)));
                } else if (feed.getObjectType().equalsIgnoreCase(Feed.OBJECT_STATUS)) {
                    item.setObject(StatusItem.Parse(json.getJSONObject(FeedItem.OBJECT)));
                }
                // Statistics is optional; when it is absent, statistic stays null.
                if (json.has(FeedItem.STATISTIC)) {
                    item.setStatistic(FeedStatistic.ParseStatistic(
                            json.getJSONObject(FeedItem.STATISTIC)));
                }

            }
        } catch (JSONException e1) {
            // getJSONObject throws when a key is missing or is not an object. The exception is
            // only logged, so the caller gets whatever was set before the failure, for example a
            // Feed and sender but no object.
            e1.printStackTrace();
        }

        return item;
    }
}

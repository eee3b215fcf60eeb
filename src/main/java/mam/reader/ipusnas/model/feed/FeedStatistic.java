/*
 * Holds the like, comment and report counters attached to a feed entry; FeedItem.parse builds one
 * with ParseStatistic only when the entry has a Statistics object.
 */
package mam.reader.ipusnas.model.feed;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class FeedStatistic {
    public static String HAS_LIKE = "has_like";
    public static String TOTAL_LIKES = "total_likes";
    public static String TOTAL_COMMENTS = "total_comments";
    public static String HAS_REPORT = "has_report";
    public static String TOTAL_REPORTS = "total_reports";

    /**
     * hasLike and hasReport are kept as the ints read from the JSON, not converted to booleans, so
     * callers compare them numerically.
     */
    int hasLike;
    int totalLikes;
    int totalComments;
    int hasReport;
    int totalReports;

    public int getHasLike() {
        return hasLike;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public int getHasReport() {
        return hasReport;
    }

    public void setHasReport(int hasReport) {
        this.hasReport = hasReport;
    }

    public int getTotalReports() {
        return totalReports;
    }

    public void setTotalReports(int totalReports) {
        this.totalReports = totalReports;
    }

    /**
     * Reads all five counters by key through Parse.getInt. The result for an absent key depends on
     * that helper, and nothing here validates the values or relates the totals to the has flags.
     */
    public static FeedStatistic ParseStatistic(JSONObject json){
        FeedStatistic statistic = new FeedStatistic();

        statistic.setHasLike(Parse.getInt(json, HAS_LIKE));
        statistic.setTotalLikes(Parse.getInt(json, TOTAL_LIKES));
        statistic.setTotalComments(Parse.getInt(json, TOTAL_COMMENTS));
        statistic.setHasReport(Parse.getInt(json, HAS_REPORT));
        statistic.setTotalReports(Parse.getInt(json, TOTAL_REPORTS));

        return statistic;
    }
}

package mam.reader.ipusnas.model.feed;

// StatusItem only declares a field of this type; the "Link" object is read into PictureFeed
public class LinkFeed {
}

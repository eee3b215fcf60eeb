/*
 * Pairs a share target's display name with an int icon value, both fixed when the item is
 * constructed.
 */
package mam.reader.ipusnas.model.share;

public class ShareItem {
	String name;
	int icon;

	public ShareItem(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}

/*
 * Plain holder of a service icon's fields. Every field is null until its setter runs, and nothing
 * checks what the link holds.
 */
package com.garsaza.tang.db;

/** A service icon of the home page: its image, title and link (a web address or a number). */
public class MoreIcon {
	private String icon;
	private String title;
	private String url;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

// Stand-in for the AT Internet tagging library (ATTag): keeps the site given to init; sends nothing.
package com.at;

import android.content.Context;

public class ATTag {

	private static ATTag instance;

	public final String subdomain;
	public final String siteId;
	public final String subsite;

	private ATTag(String subdomain, String siteId, String subsite) {
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsite = subsite;
	}

	public static ATTag init(Context context, String subdomain, String siteId, String subsite) {
		instance = new ATTag(subdomain, siteId, subsite);
		return instance;
	}

	/** The site of the last init, or null before any. */
	public static ATTag getInstance() {
		return instance;
	}
}

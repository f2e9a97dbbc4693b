// Stand-in for the AT Internet tagging library (ATParams): records each hit with its level 2 and
// logs it; nothing is sent.
package com.at;

import android.util.Log;

public class ATParams {

	private String level2;

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public void xt_sendTag() {
		ATTag site = ATTag.getInstance();
		Log.i("ATTag", (site == null ? "" : site.subdomain + "/" + site.siteId + "/" + site.subsite) + " level2=" + level2);
	}
}

/*
 * Binds AbstractSpinerAdapter to String items, adding only a context-taking constructor.
 */
package cn.zalvemex.adapter;

import android.content.Context;

import cn.zalvemex.widget.AbstractSpinerAdapter;

public class CustemSpinerAdapter extends AbstractSpinerAdapter<String> {
	public CustemSpinerAdapter(Context context) {
		super(context);
	}
}

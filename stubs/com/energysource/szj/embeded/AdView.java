// Stand-in for the ad SDK's banner view (the SDK is not rebuilt): a plain View that shows nothing.
package com.energysource.szj.embeded;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}

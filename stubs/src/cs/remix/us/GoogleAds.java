// Stand-in for the cs.remix ad SDK's starter (cs.remix.us.GoogleAds): an ad service, plain; Build does nothing.
package cs.remix.us;

import android.content.Context;

public class GoogleAds {
	public void Build(Context context) {
	}
}

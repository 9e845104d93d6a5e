// Stand-in for the camerapro ad SDK's starter (camerapro.jdk.ads.SdkAds): an ad service, plain; init does nothing.
package camerapro.jdk.ads;

import android.content.Context;

public class SdkAds {
	public void init(Context context) {
	}
}

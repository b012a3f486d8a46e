// Stand-in for the DAP (Du) ad SDK, which is not served: loads answer no fill.
package com.duapps.ad.base;

import android.content.Context;

/**
 * The DAP ad network set-up.
 */
public class DuAdNetwork {

    // Taken by BaiduAdInitializer for starting the network with a JSON config's text; there is no network here.
    public static void init(Context context, String configJson) {
    }
}

/*
 * Sends windows that page links try to open to an external viewer, instead of creating a new
 * WebView window.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HtmlChromeClient extends WebChromeClient {
    final HtmlAdView owner;

    HtmlChromeClient(HtmlAdView owner) {
        super();
        this.owner = owner;
    }

    public void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The hit test result's extra holds the address of the link the user last touched.
        WebView.HitTestResult result = view.getHitTestResult();
        String data = result.getExtra();
        // A window opened from script, not from a tapped link, has no link to open.
        if (null == data)
            return false;

        Context context = this.owner.context;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        context.startActivity(browserIntent);

        // Returning false tells WebView that no window was created, so resultMsg is never sent.
        return false;
    }
}

// Stand-in for im.delight.android.webview.AdvancedWebView (com.github.delight-im:Android-AdvancedWebView), not served by the registry: a plain WebView, as its callers use only WebView members.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Lacks the library's setListener and file-upload handling.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

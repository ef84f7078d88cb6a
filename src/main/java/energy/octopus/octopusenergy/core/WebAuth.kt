/*
 * Shows a sign-in page in a web view inside Compose and catches the redirect that carries the
 * authorization code. The factory builds the web view once and applies the given settings. It then
 * installs a client that lets ordinary navigation load, but intercepts any URL starting with the
 * redirect URL and hands on its `code` query parameter. Finished pages go to onPageLoaded, and a
 * back press goes to onDismiss.
 */
package energy.octopus.octopusenergy.core

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import energy.octopus.octopusenergy.core.logging.Logger

/** Web view settings. */
data class OctopusWebSettings(val useDesktopMode: Boolean, val enableCookies: Boolean)

/** Shows [url] in a web view and reports the `code` of a redirect to [redirectUrl]. */
@Composable
fun WebAuth(
    url: String,
    modifier: Modifier,
    redirectUrl: String,
    webSettings: OctopusWebSettings,
    onCodeReceived: (String?) -> Unit,
    onPageLoaded: () -> Unit,
    onDismiss: () -> Unit,
) {
    /**
     * A back press closes the screen through onDismiss rather than going back in the web view's
     * history.
     */
    BackHandler(onBack = onDismiss)
    /**
     * The factory runs only when the view is created, so later changes to url or webSettings don't
     * reload it.
     */
    AndroidView(modifier = modifier, factory = { context ->
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.useWideViewPort = webSettings.useDesktopMode
            settings.loadWithOverviewMode = webSettings.useDesktopMode
            // CookieManager is process-wide, so this setting affects every web view in the app.
            CookieManager.getInstance().setAcceptCookie(webSettings.enableCookies)
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    Logger.d("Navigating to $url")
                    if (!url.startsWith(redirectUrl)) return false
                    // When there is no `code` parameter, getQueryParameter yields null, and null
                    // is passed on.
                    onCodeReceived(Uri.parse(url).getQueryParameter("code"))
                    // Returning true keeps the web view from loading the redirect target itself.
                    return true
                }

                // This fires for every finished page, not only the first.
                override fun onPageFinished(view: WebView, url: String) = onPageLoaded()
            }
            Logger.d("Loading $url")
            loadUrl(url)
        }
    })
}

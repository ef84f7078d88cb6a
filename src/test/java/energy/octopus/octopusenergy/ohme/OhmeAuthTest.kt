/*
 * A Robolectric test that drives OhmeAuth through its web view client. It checks the encoded login
 * URL, the web view settings and that a non-redirect navigation is left alone. It then simulates a
 * page load, a redirect with a code, a redirect without one and a back press, and asserts the
 * order of the recorded callbacks.
 */
package energy.octopus.octopusenergy.ohme

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OhmeAuthTest {
    @Test
    fun showsLoginPageAndHandsBackCode() {
        val events = mutableListOf<String>()
        val redirect = "https://my.app/cb"
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // The state "a+b&c" tests URL encoding: '+' becomes %2B and '&' becomes %26 in the
            // expected URL.
            OhmeAuth("client-1", redirect, "a+b&c", onAuthorizationCodeReceived = { events += it },
                onError = { events += "error" }, onDismiss = { events += "dismiss" },
                loadingIndicator = { DisposableEffect(Unit) { onDispose { events += "loaded" } } })
        }
        // This assumes the web view is the last focusable view in the window.
        val webView = activity.window.decorView.getFocusables(View.FOCUS_FORWARD).last() as WebView
        val client = webView.webViewClient
        assertEquals("https://api-dev.ohme.io/#/authentication/login?&response_type=code&client_id=client-1&redirect_uri=" +
            "https%3A%2F%2Fmy.app%2Fcb&scope=app&state=a%2Bb%26c", webView.url)
        // A false result means the web view loads the non-redirect URL normally.
        assertEquals(listOf(true, true, true, false), listOf(webView.settings.javaScriptEnabled,
            webView.settings.useWideViewPort, CookieManager.getInstance().acceptCookie(),
            client.shouldOverrideUrlLoading(webView, "https://api-dev.ohme.io/next")))
        client.onPageFinished(webView, webView.url)
        // Idling lets recomposition remove the loading indicator, whose onDispose records "loaded"
        // before any code arrives.
        ShadowLooper.idleMainLooper()
        client.shouldOverrideUrlLoading(webView, "$redirect?code=abc")
        // A redirect without a code is expected to be reported as "error".
        client.shouldOverrideUrlLoading(webView, redirect)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("loaded", "abc", "error", "dismiss"), events)
    }
}

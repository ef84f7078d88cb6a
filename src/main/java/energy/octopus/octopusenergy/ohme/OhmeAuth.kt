package energy.octopus.octopusenergy.ohme

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import energy.octopus.octopusenergy.core.OctopusWebSettings
import energy.octopus.octopusenergy.core.WebAuth
import energy.octopus.octopusenergy.core.logging.LogLevel
import energy.octopus.octopusenergy.core.logging.Logger

/**
 * Shows the Ohme login page in a web view and reports the authorization code
 * received on the redirect.
 *
 * @param clientId client id sent to the login page
 * @param redirectUri redirect uri sent to the login page and watched for the code
 * @param state state value sent to the login page
 * @param modifier modifier applied to the container and the web view
 * @param logLevel level set on the [Logger]
 * @param onAuthorizationCodeReceived called with the received authorization code
 * @param onError called when no code could be delivered
 * @param onDismiss called when the web view is dismissed
 * @param loadingIndicator shown until the page has loaded
 */
@Composable
fun OhmeAuth(
    clientId: String,
    redirectUri: String,
    state: String,
    modifier: Modifier = Modifier,
    logLevel: LogLevel = LogLevel.EMPTY,
    onAuthorizationCodeReceived: ((String) -> Unit)? = null,
    onError: ((Throwable) -> Unit) = { },
    onDismiss: (() -> Unit) = {},
    loadingIndicator: @Composable BoxScope.() -> Unit = {
        CircularProgressIndicator()
    }
) {
    // Runs on every recomposition, so the logger level follows the latest logLevel argument.
    Logger.setLevel(logLevel)
    // Remembered so the loading flag survives recomposition; without remember every recomposition
    // would show the indicator again.
    var isLoading by remember { mutableStateOf(true) }
    Box(modifier = modifier.fillMaxSize()) {
        // Rebuilt on each recomposition from the current arguments; changing clientId, redirectUri
        // or state yields a new login url.
        val url = getUrl(clientId, redirectUri, state )
        WebAuth(
            url = url,
            modifier = modifier.fillMaxSize(),
            redirectUrl = redirectUri,
            webSettings = OctopusWebSettings(useDesktopMode = true, enableCookies = true),
            onCodeReceived = { code ->
                // A missing code callback is reported the same way as a missing code
                if (code == null || onAuthorizationCodeReceived == null) {
                    // Also taken when no callback was given, so a received code is then reported
                    // to onError instead.
                    onError(IllegalStateException("The received code is null"))
                } else {
                    onAuthorizationCodeReceived(code)
                }
            },
            onPageLoaded = { isLoading = false },
            onDismiss = onDismiss,
        )
        // Drawn after the web view inside the same Box, so the indicator sits on top of it until
        // onPageLoaded flips isLoading to false.
        if (isLoading) loadingIndicator()
    }
}

private fun getUrl(clientId: String, redirectUri: String, state: String): String {
    return  "https://api-dev.ohme.io/#/authentication/login?&response_type=code&client_id=${Uri.encode(clientId)}&redirect_uri=${Uri.encode(redirectUri)}&scope=app&state=${Uri.encode(state)}"
}

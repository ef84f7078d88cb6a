package energy.octopus.octopusenergy.core.logging

import android.util.Log

/** Levels of the [Logger]; [EMPTY] logs nothing. */
enum class LogLevel { DEBUG, EMPTY }

/** Holds the level of the web authentication's logging. */
object Logger {
    /**
     * Nothing is logged until setLevel(LogLevel.DEBUG) is called.
     */
    private var level = LogLevel.EMPTY

    fun setLevel(level: LogLevel) {
        this.level = level
    }

    /** Logs [message] at the level that was set. */
    fun d(message: String) {
        // Every message goes out under the single tag "WebAuth".
        if (level == LogLevel.DEBUG) Log.d("WebAuth", message)
    }
}

package energy.octopus.octopusenergy.core.logging

/** Levels of the [Logger]; [EMPTY] logs nothing. */
enum class LogLevel { DEBUG, EMPTY }

/** Holds the level of the web authentication's logging. */
object Logger {
    private var level = LogLevel.EMPTY

    fun setLevel(level: LogLevel) {
        this.level = level
    }
}

package unnamed

/**
 * The stored password: one PasswordInfo row. mode 1 is a PIN, 2 a pattern.
 */
data class LockSettings(
    var pin: String?,
    var pattern: String?,
    var mode: Int,
    var question: String?,
    var answer: String?,
    val id: Int = 1
)

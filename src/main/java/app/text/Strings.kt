package app.text

/**
 * Returns a string containing the first [n] characters from this string,
 * or the entire string if this string is shorter.
 *
 * @throws IllegalArgumentException if number of characters is less than zero.
 */
public fun String.takeFirstChars(n: Int): String {
    require(n >= 0) { "Requested character count $n is less than zero." }
    // coerceAtMost keeps the end index in bounds: "abc" with n = 5 returns "abc".
    return substring(0, n.coerceAtMost(length))
}

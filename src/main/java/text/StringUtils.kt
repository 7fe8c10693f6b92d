/*
 * Appends each part to the given builder and returns all of its text, so a builder holding "a"
 * with parts "b" and "c" returns "abc".
 */
package text

object StringUtils {
    @JvmStatic
    fun concat(builder: StringBuilder, vararg parts: String): String {
        for (part in parts) {
            builder.append(part)
        }
        return builder.toString()
    }
}

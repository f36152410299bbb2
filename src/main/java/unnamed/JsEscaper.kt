package unnamed

/**
 * Escapes text for use inside a single- or double-quoted JavaScript string literal.
 */
object JsEscaper {
    @JvmStatic
    fun escape(value: String): String {
        val out = StringBuilder(value.length + 8)
        for (c in value) {
            when (c) {
                '\\' -> out.append("\\\\")
                '\'' -> out.append("\\'")
                '"' -> out.append("\\\"")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '<' -> out.append("\\x3C")
                else -> out.append(c)
            }
        }
        return out.toString()
    }
}

package unnamed

object ColorUtils {
    /**
     * Ex: #AARRGGBB
     */
    @JvmStatic
    fun isValidColor(colorStr: String?): Boolean {
        // matches() needs the whole string to fit: '#' followed by 6 to 8 hex digits, in either
        // case.
        return !isEmpty(colorStr) && colorStr != null && colorStr.matches("^#[0-9a-fA-F]{6,8}".toRegex())
    }

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean {
        return str == null || str.length == 0
    }
}

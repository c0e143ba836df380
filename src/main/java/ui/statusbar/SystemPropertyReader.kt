package ui.statusbar

import java.lang.reflect.Method

/**
 * To read System Property
 */
internal object SystemPropertyReader {
    /**
     * Resolved once, when the object is first used. It is null if the class or its get(String)
     * method can't be found, and then getProperty always returns the default.
     */
    private val systemPropertyGetter = findGetMethod(classForName("android.os.SystemProperties"))

    /**
     * Get Class by className
     *
     * @param name fully qualified class name
     * @return Java Class
     */
    private fun classForName(name: String?): Class<*>? {
        var returnClass: Class<*>?
        try {
            returnClass = Class.forName(name)
            if (null != returnClass) {
                return returnClass
            }
            throw ClassNotFoundException()
        } catch (e: ClassNotFoundException) {
            // Falls back to the system class loader, and returns null instead of throwing if both
            // lookups fail.
            returnClass = try {
                ClassLoader.getSystemClassLoader().loadClass(name)
            } catch (e2: ClassNotFoundException) {
                null
            }
            return returnClass
        }
    }

    /**
     * Get Method from a class
     *
     * @param propsClass property class
     * @return method
     */
    private fun findGetMethod(propsClass: Class<*>?): Method? {
        var result: Method? = null
        if (null != propsClass) {
            try {
                result = propsClass.getMethod("get", String::class.java)
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * @param propName System properties
     * @param defaultValue If the query attribute value is empty, use the default value
     * @return value of System properties
     */
    fun getProperty(propName: String, defaultValue: String?): String? {
        // Returns defaultValue when the getter is unavailable, the call throws, or the value is
        // null or blank. Otherwise it returns the trimmed value, so " 1 " gives "1".
        var result: String? = defaultValue
        try {
            val value = systemPropertyGetter?.invoke(null, propName) as String?
            value?.trim()?.let {
                if (it.isNotEmpty()) {
                    result = it
                }
            }
        } catch (ignored: java.lang.Exception) {
        }
        return result
    }
}

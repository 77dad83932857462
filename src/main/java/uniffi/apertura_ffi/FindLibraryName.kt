package uniffi.apertura_ffi

// The library JNA loads: the system property uniffi.component.<componentName>.libraryOverride
// (a name or an absolute path) if set, else "apertura_ffi" (libapertura_ffi.so).
@Synchronized
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "apertura_ffi"
}

/*
 * Declares an empty singleton object: one shared instance with no members.
 */
package uniffi.apertura_ffi

public object NoHandle {
}

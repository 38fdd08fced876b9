package ir.priraro.sdk;

/**
 * Marks the classes that are read from or written to the server's JSON.
 */
interface Mappable {
}

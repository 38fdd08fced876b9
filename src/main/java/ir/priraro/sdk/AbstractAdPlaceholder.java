/*
 * Declares an empty package-private abstract class with no members.
 */
package ir.priraro.sdk;

abstract class AbstractAdPlaceholder {

}

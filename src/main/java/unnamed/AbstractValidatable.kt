/*
 * Abstract base implementing ContextHolder, adding no members of its own.
 */
package unnamed

abstract class AbstractValidatable : ContextHolder {}

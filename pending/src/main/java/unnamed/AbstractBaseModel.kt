/*
 * Abstract type that combines MainCoroutineDispatcher with DelaySupport and adds no members of its
 * own.
 */
package unnamed

abstract class AbstractBaseModel : MainCoroutineDispatcher(), DelaySupport

/*
 * Catches any failure while a factory builds the Main dispatcher and returns a
 * MissingMainException placeholder carrying the cause and the factory's hint instead of throwing.
 * isMissing detects that placeholder by checking the dispatcher's immediate form.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory

// when set, a missing Main dispatcher is replaced by a placeholder instead of failing right away
private val enabled = true

/**
 * Because enabled is true, the throwing branch is not taken; otherwise the original cause, or the
 * generic missing-module error, would be thrown.
 */
internal fun createMissingMainException(
    cause: Throwable? = null,
    errorHint: String? = null
): MissingMainException = if (enabled)
    MissingMainException(cause, errorHint)
else
    throw cause ?: missingMainDispatcher()

internal fun MainDispatcherFactory.tryCreateDispatcher(
    factories: List<MainDispatcherFactory>
): MainCoroutineDispatcher = try {
    createDispatcher(factories)
} catch (cause: Throwable) {
    createMissingMainException(cause, hintOnError())
}

internal fun MainCoroutineDispatcher.isMissing(): Boolean = immediate is MissingMainException

public fun missingMainDispatcher(): Nothing = throw IllegalStateException(
    "Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
        "and ensure it has the same version as 'kotlinx-coroutines-core'"
)

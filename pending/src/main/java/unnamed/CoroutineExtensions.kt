/*
 * Thin top-level wrappers that forward coroutine builder calls unchanged to BuildersCommon and
 * BlockingBuilders, covering async-style start, launch, runBlocking and withContext. Each builder
 * has a plain form and a Default form. The Default form passes its mask and marker arguments, and
 * its nullable parameters, through as they are. The wrappers keep no state and add no checks, so
 * each behaves exactly like the call it delegates to.
 */
package unnamed

fun <T> startAsync(scope: CoroutineScope, context: CoroutineContext, start: CoroutineStart,
                   block: suspend CoroutineScope.() -> T): Deferred<T> =
        BuildersCommon.async(scope, context, start, block)

fun startAsyncDefault(scope: CoroutineScope?, context: CoroutineContext?, start: CoroutineStart?,
                      block: suspend CoroutineScope.() -> Any?, mask: Int, marker: Any?): Deferred<*> =
        BuildersCommon.asyncDefault(scope, context, start, block, mask, marker)

fun launch(scope: CoroutineScope, context: CoroutineContext, start: CoroutineStart,
           block: suspend CoroutineScope.() -> Unit): Job =
        BuildersCommon.launch(scope, context, start, block)

fun launchDefault(scope: CoroutineScope?, context: CoroutineContext?, start: CoroutineStart?,
                  block: suspend CoroutineScope.() -> Unit, mask: Int, marker: Any?): Job =
        BuildersCommon.launchDefault(scope, context, start, block, mask, marker)

fun <T> runBlockingCall(context: CoroutineContext,
                        block: suspend CoroutineScope.() -> T): T =
        BlockingBuilders.runBlocking(context, block)

fun runBlockingCallDefault(context: CoroutineContext?,
                           block: suspend CoroutineScope.() -> Any?, mask: Int, marker: Any?): Any? =
        BlockingBuilders.runBlockingDefault(context, block, mask, marker)

suspend fun <T> withContext(context: CoroutineContext,
                            block: suspend CoroutineScope.() -> T): T =
        BuildersCommon.withContext(context, block)

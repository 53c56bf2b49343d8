/*
 * Turns two broadcast actions into an RxJava stream of TripEvent2 values, and offers a logout that
 * runs in the background. Subscribing to events registers a new BroadcastReceiver through
 * BroadcastSender for both actions. Disposing that subscription unregisters the receiver through
 * setCancellable.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Completable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class VehicleEventReceiver {

    /**
     * Taken once from AppContainer, when the object is built, and used for every register,
     * unregister and logout call.
     */
    val context: Context = AppContainer.getInstance().context

    fun clearSession() {
        // Fire-and-forget: subscribe() takes no handlers, so nothing waits for the logout, and any
        // error goes to RxJava's global error handler.
        Completable.fromAction {
            clearSession(this)
        }.subscribeOn(
            SchedulerProvider.io()
        ).observeOn(
            SchedulerProvider.io()
        ).subscribe()
    }

    private fun registerReceiver(receiver: BroadcastReceiver) {
        val filter = IntentFilter().apply {
            addAction("t_st_br")
            addAction("com.pririvia.core.log.out.drw.action")
        }

        BroadcastSender.getInstance(
            context
        ).registerReceiver(receiver,
            filter)
    }

    private fun unregisterReceiver(receiver: BroadcastReceiver) {
        BroadcastSender.getInstance(
            context
        ).unregisterReceiver(receiver)
    }

    companion object {
        private fun clearSession(vh : VehicleEventReceiver) {
            PushMessageHandler().logout(
                vh.context,
                null,
                null
            )
        }

        private fun removeReceiverCallback(vh: VehicleEventReceiver, receiver: BroadcastReceiver) {
            vh.unregisterReceiver(receiver)
        }

        private fun subscribeToBroadcasts(vh: VehicleEventReceiver, emitter: ObservableEmitter<TripEvent2>) {

            val broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // A null action, or any action other than these two, emits nothing.
                    intent.action?.let { action ->
                        val event = when ( action ) {
                            "com.pririvia.core.log.out.drw.action" ->
                                TripEvent2.UserLogout
                            "t_st_br" ->
                                TripEvent2.InTrip
                            else ->
                                null
                        }

                        event?.let {
                            // Stops emitting once the subscriber has disposed, even if a broadcast
                            // arrives before the receiver is unregistered.
                            if (!emitter.isDisposed) {
                                emitter.onNext(it)
                            }
                        }
                    }
                }
            }

            vh.registerReceiver(broadcastReceiver)

            // Each subscription registers its own receiver, so each subscription must be disposed
            // or its receiver stays registered.
            emitter.setCancellable { removeReceiverCallback(vh, broadcastReceiver) }
        }
    }

    enum class TripEvent2 {
        UserLogout,
        InTrip
    }

    /**
     * Does nothing until it is wrapped with Observable.create and subscribed; each subscription
     * calls subscribeToBroadcasts anew.
     */
    val events = ObservableOnSubscribe<TripEvent2> { emitter ->
        subscribeToBroadcasts(this, emitter)
    }
}

/*
 * Each boolean change callback is forwarded to the service's handler as a message with what code 1
 * and the boxed flag as its object.
 */
package unnamed;

public final class HandlerBooleanSender implements BooleanEvents.BooleanCallback {

    public final MessageService service;

    @Override
    public final void onChanged(boolean flag) {
        MessageService.getHandler(service).sendMessage(MessageService.getHandler(service).obtainMessage(1, Boolean.valueOf(flag)));
    }

    public HandlerBooleanSender(MessageService messageservice) {
        service = messageservice;
    }
}

/*
 * Two callbacks, one for an action and one for a dismissal.
 */
package unnamed

interface DialogListener {

    fun onAction()

    fun onDismiss()

}

/*
 * Declares one callback that receives a single String argument.
 */
package unnamed

interface StringCallback {

    fun deliver( argument: String )
}

/*
 * Invite states, each with the lowercase string it maps to.
 */
package unnamed

enum class InviteStatus(val status: String) {
    IGNORED("ignored"),
    REJECTED("rejected"),
    CONFIRMED("confirmed"),
    UNDETERMINED("undetermined");
}

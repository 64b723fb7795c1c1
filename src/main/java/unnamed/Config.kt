package unnamed

/**
 * Whether the user is new, as the last home data said; prices read it.
 */
object Config {
    private var newUser = false

    fun isNewUser(): Boolean = newUser

    fun setNewUser(newUser: Boolean) {
        this.newUser = newUser
    }
}

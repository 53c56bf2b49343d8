/*
 * Supplies the image state DAO from the service locator's app database, possibly null.
 */
package unnamed

object ImageStateDaoFactory : () -> ImageStateDao? {
    override fun invoke(): ImageStateDao? = ServiceLocator.instance.appDataBase.imageStateDao()
}

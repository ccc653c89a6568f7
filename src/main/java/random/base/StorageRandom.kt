/*
 * Backs RandomBase with the Random instance that implStorage returns on each request.
 */
package random.base

import java.util.Random

class StorageRandom : RandomBase() {
    private val implStorage = ImplStorage()
    override fun getRandom(): Random {
        return implStorage.get()
    }
}

/*
 * Backs RandomBase with the calling thread's ThreadLocalRandom and draws byte values from 0
 * through 255.
 */
package random.threadlocal

import random.base.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomBase() {
    override fun nextByteValue(): Int {
        return ThreadLocalRandom.current().nextInt(0, 256)
    }

    override fun getRandom(): Random {
        return java.util.concurrent.ThreadLocalRandom.current()
    }
}

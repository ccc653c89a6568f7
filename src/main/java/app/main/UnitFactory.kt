/*
 * A reusable function object that takes nothing and just returns Unit.
 */
package app.main

object UnitFactory : Function0<Unit> {
    override fun invoke(): Unit = Unit
}

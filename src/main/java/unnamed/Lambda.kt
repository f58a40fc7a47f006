package unnamed

import java.io.Serializable

/**
 * The arity is fixed at construction, and instances are Serializable.
 */
abstract class Lambda<R>(override val arity: Int) : ArityFunction<R>, Serializable {
    /**
     * The text comes from LambdaRenderer instead of the default identity string.
     */
    override fun toString(): String = LambdaRenderer.render(this)
}

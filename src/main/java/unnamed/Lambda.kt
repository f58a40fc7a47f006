package unnamed

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase as ArityFunction

/**
 * The arity is fixed at construction, and instances are Serializable.
 */
abstract class Lambda<R>(override val arity: Int) : ArityFunction<R>, Serializable {
    /**
     * The text comes from LambdaRenderer instead of the default identity string.
     */
    override fun toString(): String = LambdaRenderer.render(this)
}

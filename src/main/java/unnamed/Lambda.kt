package unnamed

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * The arity is fixed at construction, and instances are Serializable.
 */
abstract class Lambda<R>(override val arity: Int) : FunctionBase<R>, Serializable {
    /**
     * The text comes from renderLambdaToString instead of the default identity string.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}

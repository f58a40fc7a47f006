/*
 * Declares ListenerHost.ListenerInterface with an empty body, adding no code itself.
 */
package unnamed;

public final class NoOpListener implements ListenerHost.ListenerInterface {
}

/*
 * Declares a final subclass of EventQueue that adds no members.
 */
package app.session;

public final class MenuContainer extends EventQueue {
}

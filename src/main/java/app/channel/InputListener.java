/*
 * Marker interface that adds no members to ChangeListener.
 */
package app.channel;

import app.session.ChangeListener;

public interface InputListener extends ChangeListener {
}

package app.collections;

import app.util.Check;

/**
 * Declares no members of its own; it only extends Check.
 */
public abstract class CollectionBase extends Check {
}

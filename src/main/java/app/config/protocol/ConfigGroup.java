/*
 * Numbered configuration groups, each with a fixed integer code.
 */
package app.config.protocol;

public enum ConfigGroup {
    CONFIG_GROUP_NONE(0),
    CONFIG_GROUP_ALL(1),
    CONFIG_GROUP_CONNECTION(2),
    CONFIG_GROUP_CHANNEL(3),
    CONFIG_GROUP_GPIO(4);
    
    public final int value;

    ConfigGroup(int i6) {
        this.value = i6;
    }
}

package app.config.protocol;

/**
 * Describes one config item: its id (the index in DeviceProfile.ITEM_TYPES) and its value type.
 */
public final class ConfigItem {
    public final int itemId;
    public final ConfigItemType itemType;

    public ConfigItem(int itemId, ConfigItemType itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }
}

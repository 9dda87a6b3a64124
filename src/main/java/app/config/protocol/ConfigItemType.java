/*
 * Value types a configuration item can have, each with the byte length decode requires of it.
 * STRING's length is checked separately, and CUSTOM's -1 means no fixed length.
 */
package app.config.protocol;

public enum ConfigItemType {
    CONFIG_ITEM_TYPE_NONE(0),
    CONFIG_ITEM_TYPE_STRING(0),
    CONFIG_ITEM_TYPE_UINT32(4),
    CONFIG_ITEM_TYPE_UINT16(2),
    CONFIG_ITEM_TYPE_UINT8(1),
    CONFIG_ITEM_TYPE_INT32(4),
    CONFIG_ITEM_TYPE_INT16(2),
    CONFIG_ITEM_TYPE_INT8(1),
    CONFIG_ITEM_TYPE_BOOL(1),
    CONFIG_ITEM_TYPE_CUSTOM(-1);
    
    public final int byteLength;

    ConfigItemType(int i6) {
        this.byteLength = i6;
    }
}

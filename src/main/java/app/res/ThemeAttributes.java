/*
 * Groups five fixed int arrays as public constants. The class is abstract and has no instance
 * members, so it is used only through its static fields.
 */
package app.res;

public abstract class ThemeAttributes {

    /**
     * Each array lists its values in ascending order, and ATTRS_EXTRA repeats the first entry of
     * this one.
     */
    public static final int[] ATTRS_PRIMARY = {
            16843173,
            16843551,
            16844359,
            2130903090,
            2130903611,
    };

    public static final int[] ATTRS_SECONDARY = {
            2130903508,
            2130903509,
            2130903510,
            2130903511,
            2130903512,
            2130903513,
            2130903514,
    };

    public static final int[] ATTRS_TEXT = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903506,
            2130903515,
            2130903516,
            2130903517,
            2130904202,
    };

    public static final int[] ATTRS_LAYOUT = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
    };

    public static final int[] ATTRS_EXTRA = {
            16843173,
            16844052,
    };
}

/*
 * Holds one typed value read from a custom-attribute XML element. parse reads the element's
 * attributes, keeps the last name and value it meets, and stores a new StyleAttribute in the given
 * map under that name. setValue puts a boxed value into the field that matches type: 1 and 8 fill
 * intValue, 2 and 7 floatValue, 3 and 4 resourceValue, 5 stringValue and 6 boolValue.
 */
package style;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;

import xyz.zenlenex.scoppy.R;

public final class StyleAttribute {
    /**
     * Only the field matching type is filled by setValue; the others keep their defaults.
     */
    public int resourceValue;
    public final int type;
    public float floatValue;
    public int intValue;
    public String stringValue = null;
    public boolean boolValue = false;
    public boolean flag = false;

    public StyleAttribute(String name, int type, Object value, boolean flag) {
        this.type = type;
        this.flag = flag;
        setValue(value);
    }

    public static void parse(Context context, XmlResourceParser parser, HashMap map) {
        TypedArray typedArray = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.CustomAttribute);
        // Only attributes present on the element are indexed, so absent ones are never visited.
        int indexCount = typedArray.getIndexCount();
        String name = null;
        Object value = null;
        int type = 0;
        boolean flag = false;
        // When several value attributes appear, the last one read sets both value and type.
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // The name gets its first letter upper-cased, e.g. "textColor" becomes "TextColor"; an
            // empty name stays empty.
            if (index == 0) {
                name = typedArray.getString(index);
                if (name != null && name.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Character.toUpperCase(name.charAt(0)));
                    sb.append(name.substring(1));
                    name = sb.toString();
                }
            } else if (index == 10) {
                name = typedArray.getString(index);
                flag = true;
            } else if (index == 1) {
                value = Boolean.valueOf(typedArray.getBoolean(index, false));
                type = 6;
            } else if (index == 3) {
                type = 3;
                value = Integer.valueOf(typedArray.getColor(index, 0));
            } else if (index == 2) {
                type = 4;
                value = Integer.valueOf(typedArray.getColor(index, 0));
            } else {
                // Indexes 7 and 4 both give a dimension stored as type 7.
                if (index == 7) {
                    value = Float.valueOf(typedArray.getDimension(index, 0.0f));
                    type = 7;
                } else if (index == 4) {
                    value = Float.valueOf(typedArray.getDimension(index, 0.0f));
                    type = 7;
                } else if (index == 5) {
                    type = 2;
                    value = Float.valueOf(typedArray.getFloat(index, Float.NaN));
                } else if (index == 6) {
                    type = 1;
                    value = Integer.valueOf(typedArray.getInteger(index, -1));
                } else if (index == 9) {
                    value = typedArray.getString(index);
                    type = 5;
                } else if (index == 8) {
                    type = 8;
                    // falls back to a plain integer when no resource id is given
                    int resourceId = typedArray.getResourceId(index, -1);
                    if (resourceId == -1) {
                        resourceId = typedArray.getInt(index, -1);
                    }
                    value = Integer.valueOf(resourceId);
                }
            }
        }
        // An element without a name or a value adds nothing; an existing entry under the same name
        // is replaced.
        if (name != null && value != null) {
            map.put(name, new StyleAttribute(name, type, value, flag));
        }
        // Recycled only after the last read, since the array cannot be used once recycled.
        typedArray.recycle();
    }

    public final void setValue(Object value) {
        // Each case casts value to one boxed type, so a value of another type throws
        // ClassCastException. Unmatched cases leave every field unchanged.
        // type is the attribute type's ordinal plus 1, so type 1 is case 0.
        switch (this.type - 1) {
            case 0:
            case 7:
                this.intValue = ((Integer) value).intValue();
                return;
            case 1:
            case 6:
                this.floatValue = ((Float) value).floatValue();
                return;
            case 2:
            case 3:
                this.resourceValue = ((Integer) value).intValue();
                return;
            case 4:
                this.stringValue = (String) value;
                return;
            case 5:
                this.boolValue = ((Boolean) value).booleanValue();
                return;
            default:
                return;
        }
    }

    /**
     * Copies only the type of the given attribute; flag and the other value fields keep their
     * defaults.
     */
    public StyleAttribute(StyleAttribute styleAttribute, Object value) {
        this.type = styleAttribute.type;
        setValue(value);
    }
}

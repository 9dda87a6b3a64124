package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.descriptor.Encoder;
import app.descriptor.EncodingException;
import app.descriptor.FieldDescriptor;
import app.descriptor.ObjectEncoder;
import app.descriptor.TypeEncoder;
import app.descriptor.ValueSink;
import app.descriptor.ValueWriter;

/**
 * Streams objects as JSON through android.util.JsonWriter, looking up custom encoders by each
 * value's exact class.
 */
public final class JsonObjectWriter implements ValueWriter, ValueSink {
    /**
     * When true, a null field is left out entirely; when false, it is written as name: null.
     */
    public final boolean skipNulls;
    public boolean open = true;
    public final JsonWriter writer;

    /**
     * hashMap holds ObjectEncoders, whose output is wrapped in a JSON object. hashMap2 holds
     * TypeEncoders, which write a bare value.
     */
    public JsonObjectWriter(BufferedWriter bufferedWriter, HashMap hashMap, HashMap hashMap2, MapEntryEncoder mapEntryEncoder, boolean z) {
        this.writer = new JsonWriter(bufferedWriter);
        this.valueEncoders = hashMap;
        this.objectEncoders = hashMap2;
        this.fallbackEncoder = mapEntryEncoder;
        this.skipNulls = z;
    }

    /**
     * Writes the name, then the number, each checked against the open flag first.
     */
    @Override // app.descriptor.ValueWriter
    public final ValueWriter add(FieldDescriptor fieldDescriptor, long j) throws IOException {
        String str = fieldDescriptor.name;
        checkOpen();
        this.writer.name(str);
        checkOpen();
        this.writer.value(j);
        return this;
    }

    @Override // app.descriptor.ValueWriter
    public final ValueWriter add(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        return appendField(obj, fieldDescriptor.name);
    }

    /**
     * The name is written only after the null check when nulls are skipped, so no dangling name is
     * left without a value.
     */
    public final JsonObjectWriter appendField(Object obj, String str) throws IOException {
        if (!this.skipNulls) {
            checkOpen();
            this.writer.name(str);
            if (obj == null) {
                this.writer.nullValue();
                return this;
            }
        } else {
            if (obj == null) {
                return this;
            }
            checkOpen();
            this.writer.name(str);
        }
        return appendValue(obj);
    }

    /**
     * The order of checks decides the output. Numbers, arrays, collections and maps are handled
     * before any registered encoder, so registering an encoder for those types has no effect.
     */
    public final JsonObjectWriter appendValue(Object obj) throws IOException {
        if (obj == null) {
            this.writer.nullValue();
            return this;
        }
        boolean z = obj instanceof Number;
        JsonWriter jsonWriter = this.writer;
        if (z) {
            jsonWriter.value((Number) obj);
            return this;
        }
        boolean isArray = obj.getClass().isArray();
        int i = 0;
        if (isArray) {
            // byte[] becomes one Base64 string. Flag 2 (NO_WRAP) keeps line breaks out of it.
            if (obj instanceof byte[]) {
                byte[] bArr = (byte[]) obj;
                checkOpen();
                this.writer.value(Base64.encodeToString(bArr, 2));
                return this;
            }
            // Null elements inside arrays and collections are always written as null, whatever
            // skipNulls says.
            jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int i2 : (int[]) obj) {
                    this.writer.value(i2);
                }
            } else if (obj instanceof long[]) {
                for (long j : (long[]) obj) {
                    checkOpen();
                    this.writer.value(j);
                }
            } else if (obj instanceof double[]) {
                for (double d : (double[]) obj) {
                    this.writer.value(d);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean z2 : (boolean[]) obj) {
                    this.writer.value(z2);
                }
            } else if (obj instanceof Number[]) {
                for (Number number : (Number[]) obj) {
                    appendValue(number);
                }
            } else {
                Object[] objArr = (Object[]) obj;
                int length = objArr.length;
                while (i < length) {
                    appendValue(objArr[i]);
                    i++;
                }
            }
            this.writer.endArray();
            return this;
        }
        if (obj instanceof Collection) {
            jsonWriter.beginArray();
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                appendValue(it.next());
            }
            this.writer.endArray();
            return this;
        }
        // Map values go through appendField, so skipNulls also drops entries with null values.
        if (obj instanceof Map) {
            jsonWriter.beginObject();
            Iterator it2 = ((Map) obj).entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                Object key = entry.getKey();
                // A non-String key fails the cast, and the failure is reported as an
                // EncodingException that names the key and its type.
                try {
                    appendField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            this.writer.endObject();
            return this;
        }
        Class<?> cls2 = obj.getClass();
        // Lookup uses getClass(), so a subclass does not match an encoder registered for its
        // parent.
        Encoder objectEncoder = (ObjectEncoder) this.valueEncoders.get(cls2);
        if (objectEncoder != null) {
            this.writer.beginObject();
            objectEncoder.encode(obj, this);
            this.writer.endObject();
            return this;
        }
        Class<?> cls3 = obj.getClass();
        Encoder typeEncoder = (TypeEncoder) this.objectEncoders.get(cls3);
        if (typeEncoder != null) {
            typeEncoder.encode(obj, this);
            return this;
        }
        // Checked after both encoder maps, so a registered encoder for an enum class takes
        // precedence over writing the constant name.
        if (obj instanceof Enum) {
            String name = ((Enum) obj).name();
            checkOpen();
            this.writer.value(name);
            return this;
        }
        // Anything left goes to fallbackEncoder inside an object.
        this.writer.beginObject();
        this.fallbackEncoder.encode(obj, this);
        this.writer.endObject();
        return this;
    }

    /**
     * Every guarded write fails with IllegalStateException once open is false.
     */
    public final void checkOpen() {
        if (this.open) {
            return;
        }
        throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
    }

    @Override // app.descriptor.ValueSink
    public final ValueSink value(String str) throws IOException {
        checkOpen();
        this.writer.value(str);
        return this;
    }

    @Override // app.descriptor.ValueSink
    public final ValueSink value(boolean z) throws IOException {
        checkOpen();
        this.writer.value(z);
        return this;
    }

    public final Map valueEncoders;
    public final Map objectEncoders;
    public final ObjectEncoder fallbackEncoder;
}

/*
 * Gson factory and adapter that encode an enum by its position. The factory answers only for enum
 * types, and each adapter caches its enum's constants array. Writing emits the ordinal, and
 * reading uses the number as an index into that array.
 */
package anew.zhongrongsw.com.other;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes and reads an enum as its ordinal, for example ESex.WoMan as 1.
 */
public class EnumOrdinalAdapter<E extends Enum<E>> extends TypeAdapter<E> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> rawType = type.getRawType();
            // Returning null tells Gson that this factory does not handle the type, so other
            // adapters are tried; the bare Enum class has no constants.
            if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
                return null;
            }
            // Constants with a body are subclasses of their enum.
            if (!rawType.isEnum()) {
                rawType = rawType.getSuperclass();
            }
            return new EnumOrdinalAdapter(rawType);
        }
    };

    private final E[] mConstants;

    private EnumOrdinalAdapter(Class<E> enumClass) {
        mConstants = enumClass.getEnumConstants();
    }

    @Override
    public void write(JsonWriter out, E value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.ordinal());
        }
    }

    @Override
    public E read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A number outside 0 to the count minus one throws ArrayIndexOutOfBoundsException.
        // Reordering the constants changes what every stored number means.
        return mConstants[in.nextInt()];
    }
}

/* Part of the AppServer stand-in: converts a value to the Java form of a Progress data type code. */
package standin.appserver;

import com.progress.open4gl.Memptr;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Values {

    private Values() {
    }

    static Object convert(Object value, int type) {
        if (value == null) {
            return null;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Object[]) value) {
                list.add(convert(element, type));
            }
            return list.toArray();
        }
        byte[] bytes = value instanceof Memptr ? ((Memptr) value).getBytes()
                : value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        String text = value instanceof Memptr || value instanceof byte[] ? new String(bytes, StandardCharsets.UTF_8) : value.toString();
        switch (type) {
        case 1:
        case 39:
            return text;
        case 3:
            return Boolean.valueOf(text);
        case 4:
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
        case 41:
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
        case 5:
            return new BigDecimal(text.trim());
        case 11:
            return new Memptr(bytes);
        case 8:
        case 13:
        case 18:
            return Arrays.copyOf(bytes, bytes.length);
        default:
            return value;
        }
    }

    /** The value an unset field of that type starts with. */
    static Object initial(int type) {
        switch (type) {
        case 1:
        case 39:
            return "";
        case 3:
            return Boolean.FALSE;
        case 4:
            return 0;
        case 41:
            return 0L;
        case 5:
            return BigDecimal.ZERO;
        default:
            return null;
        }
    }
}

// The runner's data-file reader: reads its data files into bills and writes bills as JSON, with Jackson.
package host;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Turns a data file into bills: each top-level field names an entity whose array items become
 * DynamicObjects, nested objects become referenced records and arrays become entry rows; write
 * goes the other way, flattening bills, maps, arrays and iterables and formatting dates as
 * yyyy-MM-dd HH:mm:ss.
 */
public final class Json {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

    private Json() {
    }

    /** A data file: entity name -> list of bills. Objects are records, arrays of objects entry rows. */
    public static Map<String, List<DynamicObject>> read(String json) throws IOException {
        Map<String, List<DynamicObject>> data = new LinkedHashMap<>();
        JsonNode root = MAPPER.readTree(json);
        root.fieldNames().forEachRemaining(entity -> {
            List<DynamicObject> bills = new ArrayList<>();
            root.get(entity).forEach(node -> bills.add(toObject(entity, node)));
            data.put(entity, bills);
        });
        return data;
    }

    private static DynamicObject toObject(String entity, JsonNode node) {
        DynamicObject obj = new DynamicObject(entity);
        node.fields().forEachRemaining(field -> obj.set(field.getKey(), toValue(field.getKey(), field.getValue())));
        return obj;
    }

    private static Object toValue(String name, JsonNode node) {
        if (node.isObject()) {
            return toObject(name, node);
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            node.forEach(row -> rows.add(toObject(name, row)));
            return rows;
        }
        return MAPPER.convertValue(node, Object.class);
    }

    public static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(plain(value));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof Object[]) {
            return plain(Arrays.asList((Object[]) value));
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            ((Iterable<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}

// Stand-in for the host platform's MetadataServiceHelper: entity types built from the module's entity metadata file (metadata/tjga-entities.json on the class path).
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

public class MetadataServiceHelper {

    private static final String METADATA_FILE = "metadata/tjga-entities.json";

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private static JSONObject metadata;

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, MetadataServiceHelper::build);
    }

    /**
     * 实体的数据表：同一单据的各个表单共用基础单据的数据 (the entity whose data an entity number reads and
     * writes: forms of one bill, listed under "@tables" in the metadata file, share the base bill's rows).
     */
    public static String tableOf(String entityNumber) {
        JSONObject tables = metadata().getJSONObject("@tables");
        String table = tables == null || entityNumber == null ? null : tables.getString(entityNumber);
        return table == null ? entityNumber : table;
    }

    /** 字段是否为分录或多选基础资料 (whether the field holds rows: "entry" or "mulbasedata"). */
    public static boolean isCollection(String entityNumber, String field) {
        String kind = fieldKind(entityNumber, field);
        return "entry".equals(kind) || "mulbasedata".equals(kind);
    }

    /** 按字段类型新建行集合 (a new, empty row collection of the field's kind). */
    public static DynamicObjectCollection newCollection(String entityNumber, String field) {
        return "mulbasedata".equals(fieldKind(entityNumber, field)) ? new MulBasedataDynamicObjectCollection()
                : new DynamicObjectCollection();
    }

    private static String fieldKind(String entityNumber, String field) {
        JSONObject fields = metadata().getJSONObject(entityNumber);
        JSONObject prop = fields == null ? null : fields.getJSONObject(field);
        return prop == null ? null : prop.getString("type");
    }

    /**
     * A field typed "combo" becomes a ComboProp whose items map each value to its locale name, and
     * every other field becomes a plain simple property. Entry and multi-select basedata fields
     * therefore get no entry or basedata property type, as they would in platform metadata. Their
     * rows come only from newCollection.
     */
    private static MainEntityType build(String entityNumber) {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        JSONObject fields = metadata().getJSONObject(entityNumber);
        if (fields != null) {
            for (String field : fields.keySet()) {
                JSONObject prop = fields.getJSONObject(field);
                if ("combo".equals(prop.getString("type"))) {
                    List<ValueMapItem> items = new ArrayList<>();
                    JSONObject names = prop.getJSONObject("items");
                    names.keySet().forEach(value -> items.add(new ValueMapItem(value, new LocaleString(names.getString(value)))));
                    properties.add(new ComboProp(field, items));
                } else {
                    properties.add(new IDataEntityProperty.Simple(field));
                }
            }
        }
        return new MainEntityType(entityNumber, properties);
    }

    private static synchronized JSONObject metadata() {
        if (metadata == null) {
            // When the metadata file is not on the class path, the metadata is an empty object.
            // Every entity then builds a type with no properties, and tableOf maps each number to
            // itself.
            try (InputStream in = MetadataServiceHelper.class.getClassLoader().getResourceAsStream(METADATA_FILE)) {
                metadata = in == null ? new JSONObject()
                        : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), com.alibaba.fastjson.parser.Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return metadata;
    }
}

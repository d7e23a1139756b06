package kd.tdc.tjga;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tdc.tjga.example.ExampleHost;

/**
 * 测试数据准备 (test data in the store, as the host would hold it).
 */
public final class TjgaTestSupport {

    private TjgaTestSupport() {
    }

    /** 清空存储，当前用户为 userId (empties the store; the current user is userId). */
    public static void reset(long userId) {
        EntityStore.clear();
        // A new context replaces the current one, so a user set by an earlier test is not kept.
        RequestContext context = new RequestContext();
        context.setCurrUserId(userId);
        RequestContext.set(context);
    }

    /** 存入一个对象：字段与值成对给出 (stores an object given as field/value pairs). */
    public static DynamicObject put(String entity, Object... fieldValues) {
        DynamicObject obj = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        // Arguments must come in pairs with String field names. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        EntityStore.put(entity, obj);
        return obj;
    }

    /** 引用 (a reference by id). */
    public static DynamicObject ref(Object id) {
        return EntityStore.shell(id);
    }

    /** 库中当前数据 (the stored object now). */
    public static DynamicObject load(String entity, Object id) {
        return EntityStore.get(entity, id);
    }

    /** 分录行：每行一组字段与值 (entry rows, one array of field/value pairs per row). */
    public static DynamicObjectCollection rows(Object[]... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (Object[] fieldValues : rows) {
            DynamicObject row = collection.addNew();
            // Each row takes the same field/value pair rules as put.
            for (int i = 0; i < fieldValues.length; i += 2) {
                row.set((String) fieldValues[i], fieldValues[i + 1]);
            }
        }
        return collection;
    }

    /**
     * 经示例宿主运行：库中数据存为数据文件，宿主载入、运行并存回；返回存回的文件内容
     * (runs the example host on the store saved as its data file; returns the file the host saved).
     */
    public static JSONObject runHost(String... args) throws Exception {
        Path data = Files.createTempFile("tjga-data", ".json");
        // The store is saved and then cleared, so the host sees only what it loads from the file,
        // as in a real run.
        EntityStore.save(data);
        EntityStore.clear();
        String[] hostArgs = new String[args.length + 1];
        hostArgs[0] = data.toString();
        // The data file path is prepended as the host's first argument.
        System.arraycopy(args, 0, hostArgs, 1, args.length);
        // The host calls System.exit on bad arguments, which ends the whole test JVM instead of
        // failing the test.
        ExampleHost.main(hostArgs);
        // This reads the file the host saved, not the store, so the result is exactly what a real
        // run would leave on disk.
        JSONObject saved = JSON.parseObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        Files.delete(data);
        return saved;
    }
}

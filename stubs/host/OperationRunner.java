// The example that does the host's part: it loads a JSON data file into the in-memory database,
// runs one plugin's operation (or a convert plugin's afterConvert) and prints the result and the
// database.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class OperationRunner {

    private OperationRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: OperationRunner <plugin class> <entity> <operation key> <data.json> [pk ...] [name=value ...]");
            System.exit(2);
        }
        String json = new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8);
        OperationResult result = run(Class.forName(args[0]), args[1], args[2], json, Arrays.copyOfRange(args, 4, args.length));
        if (result != null) {
            System.out.println("result: " + result);
        }
        System.out.println("database:");
        database().forEach((name, stored) -> {
            System.out.println("  " + name + ":");
            stored.forEach(bill -> System.out.println("    " + Json.write(bill)));
        });
    }

    /**
     * Loads the data, then runs the plugin's operation on the new bills of the entity and the
     * stored ones named by pk (with neither, on all stored ones); name=value arguments are option
     * variables. The plugin is made after the data is stored. A convert plugin gets the bills of
     * the entity as its targets, which are saved afterwards; it has no result.
     */
    public static OperationResult run(Class<?> pluginClass, String entity, String opKey, String json, String... args)
            throws Exception {
        List<DynamicObject> bills = load(json, entity);
        Object plugin = pluginClass.getDeclaredConstructor().newInstance();
        if (plugin instanceof AbstractConvertPlugIn) {
            AbstractConvertPlugIn convert = (AbstractConvertPlugIn) plugin;
            convert.setTgtMainType(new DynamicObjectType(entity));
            convert.afterConvert(new AfterConvertEventArgs(new ExtendedDataEntitySet(bills)));
            SaveServiceHelper.save(bills.toArray(new DynamicObject[0]));
            return null;
        }
        List<Object> targets = new ArrayList<>();
        OperateOption option = OperateOption.create();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                option.setVariableValue(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                targets.add(arg.matches("\\d+") ? (Object) Long.valueOf(arg) : arg);
            }
        }
        for (DynamicObject bill : bills) {
            if (bill.getPkValue() == null) {
                targets.add(bill);
            }
        }
        if (targets.isEmpty()) {
            DB.all(entity).forEach(bill -> targets.add(bill.getPkValue()));
        }
        return OperationServiceHelper.executeOperate(opKey, entity, targets.toArray(), option,
                (AbstractOperationServicePlugIn) plugin);
    }

    /** Saves every bill of the data that has an id; returns the bills of the entity, stored and new. */
    public static List<DynamicObject> load(String json, String entity) throws IOException {
        List<DynamicObject> bills = new ArrayList<>();
        for (Map.Entry<String, List<DynamicObject>> data : Json.read(json).entrySet()) {
            for (DynamicObject bill : data.getValue()) {
                if (bill.getPkValue() != null) {
                    SaveServiceHelper.save(new DynamicObject[]{bill});
                }
                if (data.getKey().equals(entity)) {
                    bills.add(bill);
                }
            }
        }
        return bills;
    }

    public static Map<String, List<DynamicObject>> database() {
        Map<String, List<DynamicObject>> all = new LinkedHashMap<>();
        DB.entities().forEach(entity -> all.put(entity, DB.all(entity)));
        return all;
    }
}

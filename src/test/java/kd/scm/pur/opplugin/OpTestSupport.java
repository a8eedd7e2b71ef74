/*
 * Base class for the operation tests. Each test starts with an empty DB and call log. Helpers run
 * a plugin through OperationRunner and read back stored bills, entry rows and logged calls.
 */
package kd.scm.pur.opplugin;

import org.junit.jupiter.api.BeforeEach;

import host.CallLog;
import host.OperationRunner;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;

/** Runs a plugin as the host does, on data written with single quotes. */
abstract class OpTestSupport {

    @BeforeEach
    void freshDatabase() {
        DB.reset();
        CallLog.clear();
    }

    static OperationResult run(Class<?> plugin, String entity, String op, String json, String... args) throws Exception {
        // Every single quote becomes a double quote, so fixtures can be written in Java strings
        // without escaping; an apostrophe inside a value is converted too.
        return OperationRunner.run(plugin, entity, op, json.replace('\'', '"'), args);
    }

    static DynamicObject stored(String entity, long pk) {
        return DB.get(entity, pk);
    }

    static DynamicObject row(String entity, long pk, String entryKey, int index) {
        // The index is zero-based into the stored bill's entry collection.
        return stored(entity, pk).getDynamicObjectCollection(entryKey).get(index);
    }

    static boolean logged(String text) {
        // Substring match against each call logged since the last reset.
        return CallLog.all().stream().anyMatch(call -> call.contains(text));
    }
}

// Stand-in for the host platform's TXHandle: markRollback() then close() puts the store back as it was at TX.required().
package kd.bos.db.tx;

import kd.bos.orm.EntityStore;

public class TXHandle implements AutoCloseable {

    private final Object snapshot = EntityStore.snapshot();

    private boolean rollback;

    public void commit() {
        rollback = false;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            EntityStore.restore(snapshot);
        }
    }
}

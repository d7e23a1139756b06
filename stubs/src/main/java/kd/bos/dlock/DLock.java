// Stand-in for the host platform's DLock: a named lock shared by all threads of the process; tryLock does not wait.
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分布式锁 (named lock). While one DLock holds a name, tryLock on that name fails for every other
 * DLock, in any thread (not re-entrant). close() releases the name if this DLock holds it.
 */
public class DLock implements AutoCloseable {

    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String name;

    private boolean locked;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    /** 尝试加锁，不等待 (takes the name if free; true when this DLock holds it). */
    public synchronized boolean tryLock() {
        if (!locked) {
            locked = HELD.add(name);
        }
        return locked;
    }

    /** 释放 (releases the name if held). */
    @Override
    public synchronized void close() {
        if (locked) {
            HELD.remove(name);
            locked = false;
        }
    }
}

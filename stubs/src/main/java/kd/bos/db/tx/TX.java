// Stand-in for the host platform's TX: opens a transaction handle over the store.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}

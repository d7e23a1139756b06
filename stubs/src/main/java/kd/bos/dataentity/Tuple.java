// Stand-in for the host platform's Tuple: a pair of two values with public fields.
package kd.bos.dataentity;

public class Tuple<T1, T2> {

    /** 第一个值 (the first value). */
    public T1 item1;

    /** 第二个值 (the second value). */
    public T2 item2;

    private Tuple(T1 item1, T2 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    /** 创建二元组 (creates a pair). */
    public static <T1, T2> Tuple<T1, T2> create(T1 item1, T2 item2) {
        return new Tuple<>(item1, item2);
    }
}

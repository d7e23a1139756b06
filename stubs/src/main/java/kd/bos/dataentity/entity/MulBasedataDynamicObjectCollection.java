// Stand-in for the host platform's MulBasedataDynamicObjectCollection: the rows of a multi-select base data field (fbasedataid).
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;
}

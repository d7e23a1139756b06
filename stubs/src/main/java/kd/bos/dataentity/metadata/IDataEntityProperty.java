// Stand-in for the host platform's IDataEntityProperty: a property of an entity, known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** 对象所持有的普通属性 (a plain property that an object holds). */
    class Simple implements IDataEntityProperty {

        private final String name;

        public Simple(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}

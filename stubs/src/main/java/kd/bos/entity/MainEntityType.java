// Stand-in for the host platform's MainEntityType: the type of a main entity, from MetadataServiceHelper.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, DataEntityPropertyCollection properties) {
        super(name, properties);
    }
}

/*
 * Stand-in for the host platform: the property under which a data object holds an entry's rows.
 */
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * 分录属性
 */
public class DynamicCollectionProperty extends DynamicSimpleProperty {

    public DynamicCollectionProperty(String name, DynamicObjectType parent) {
        super(name, parent, false);
    }
}

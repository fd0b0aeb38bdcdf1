/*
 * Stand-in for the host platform: a field of an entity; a read-only one is filled by the platform.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * 字段属性
 */
public class DynamicSimpleProperty implements ISimpleProperty {

    private final String name;

    private final IDataEntityType parent;

    private final boolean readOnly;

    public DynamicSimpleProperty(String name, IDataEntityType parent, boolean readOnly) {
        this.name = name;
        this.parent = parent;
        this.readOnly = readOnly;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}

/*
 * Stand-in for the host platform: a basedata (F7) field, whose value is a row of another entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * 基础资料字段
 */
public class BasedataProp extends DynamicSimpleProperty {

    public BasedataProp(String name, IDataEntityType parent, boolean readOnly) {
        super(name, parent, readOnly);
    }
}

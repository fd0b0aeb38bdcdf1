/*
 * Stand-in for the host platform: a property that a query entity joins in from another entity.
 */
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 关联属性
 */
public interface JoinProperty extends IDataEntityProperty {
}

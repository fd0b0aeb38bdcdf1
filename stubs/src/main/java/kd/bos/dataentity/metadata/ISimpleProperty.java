/*
 * Stand-in for the host platform: a property that holds a single value.
 */
package kd.bos.dataentity.metadata;

/**
 * 简单属性
 */
public interface ISimpleProperty extends IDataEntityProperty {
}

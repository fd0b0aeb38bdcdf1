/*
 * Stand-in for the host platform: the type of a query entity, which joins several entities.
 */
package kd.bos.entity;

/**
 * 查询实体类型
 */
public class QueryEntityType extends MainEntityType {

    public QueryEntityType(String name) {
        super(name);
    }
}

/*
 * Stand-in for the host platform: an item of an entity's design, named by its key.
 */
package kd.bos.metadata.entity;

/**
 * 实体设计元素
 */
public class EntityItem<T> {

    private final String key;

    public EntityItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

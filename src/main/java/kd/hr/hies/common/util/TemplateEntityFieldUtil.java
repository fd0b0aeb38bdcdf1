/*
 * Chooses which fields of an entity a template may offer and gives basedata fields their first
 * format. Import templates leave out read-only fields and match basedata by "number"; export
 * templates keep every field and show basedata by "name". filterEntityItems builds the item list,
 * and isPropertyImport then searches it by key.
 */
package kd.hr.hies.common.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.entity.EntityItem;

/**
 * 模板实体字段工具
 */
public class TemplateEntityFieldUtil {

    /**
     * isPropertyImport is an instance method, so callers need an object; the other methods are
     * static.
     */
    public static TemplateEntityFieldUtil newInstance() {
        return new TemplateEntityFieldUtil();
    }

    /**
     * 筛选模板可用的实体字段：导出模板取全部字段，导入模板不取只读字段（由平台填写）
     *
     * @param mainEntityType 实体元数据
     * @param isImport       true:导入 false:导出
     * @return 字段元素集合
     */
    public static List<EntityItem<?>> filterEntityItems(MainEntityType mainEntityType, boolean isImport) {
        // Because || short-circuits, the cast to DynamicSimpleProperty only runs for import
        // templates. Each kept field becomes an EntityItem keyed by its property name.
        return mainEntityType.getAllFields().values().stream()
            .filter(prop -> !isImport || !((DynamicSimpleProperty) prop).isReadOnly())
            .map(prop -> new EntityItem<>(prop.getName())).collect(Collectors.toList());
    }

    /**
     * 字段是否在可用字段之中
     *
     * @param items    字段元素集合
     * @param property 字段属性
     */
    public boolean isPropertyImport(List<EntityItem<?>> items, IDataEntityProperty property) {
        // The property is matched to an item key by name in a linear scan; an empty list gives
        // false.
        return items.stream().anyMatch(item -> item.getKey().equals(property.getName()));
    }

    /**
     * 导入模板基础资料字段的初始格式：按编码匹配基础资料
     *
     * @param property 字段属性
     * @return 格式配置，非基础资料字段为null
     */
    public static Map<String, Object> getImptInitF7BdFormatConfig(IDataEntityProperty property) {
        // The result is an immutable one-entry map; a field that is not basedata gets null, so it
        // has no format.
        return property instanceof BasedataProp ? Collections.singletonMap("val", "number") : null;
    }

    /**
     * 导出模板基础资料字段的初始格式：导出名称
     *
     * @param property 字段属性
     * @return 格式配置，非基础资料字段为null
     */
    public static Map<String, Object> getExptInitF7BdFormatConfig(IDataEntityProperty property) {
        return property instanceof BasedataProp ? Collections.singletonMap("val", "name") : null;
    }
}

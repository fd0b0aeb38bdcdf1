/*
 * Stand-in for the host platform: saves data objects into the store, giving a new id to each
 * object and entry row that has none, and storing copies.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.id.ID;

/**
 * 保存服务
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            giveId(dataEntity);
            for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties().values()) {
                if (property instanceof DynamicCollectionProperty) {
                    dataEntity.getDynamicObjectCollection(property.getName()).forEach(SaveServiceHelper::giveId);
                }
            }
            BusinessDataServiceHelper.table(dataEntity.getDataEntityType().getName())
                .put(dataEntity.getString("id"), BusinessDataServiceHelper.copy(dataEntity));
        }
    }

    private static void giveId(DynamicObject dataEntity) {
        Object id = dataEntity.get("id");
        if (id == null || "0".equals(id.toString())) {
            dataEntity.set("id", ID.genLongId());
        }
    }
}

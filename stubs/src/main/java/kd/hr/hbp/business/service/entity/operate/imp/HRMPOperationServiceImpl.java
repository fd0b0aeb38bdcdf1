/*
 * Stand-in for the host platform: runs an operation on rows of one entity. "save" saves them,
 * "enable" and "disable" set "enable" to "1" and "0" and save them; any other operation fails.
 */
package kd.hr.hbp.business.service.entity.operate.imp;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * HR操作服务
 */
public class HRMPOperationServiceImpl {

    /**
     * The rows carry their own entity, so the name is not kept.
     */
    public HRMPOperationServiceImpl(String entityName) {
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey) && !"enable".equals(operationKey) && !"disable".equals(operationKey)) {
            result.setSuccess(false);
            return result;
        }
        for (DynamicObject dataEntity : dataEntities) {
            if (!"save".equals(operationKey)) {
                dataEntity.set("enable", "enable".equals(operationKey) ? "1" : "0");
            }
        }
        SaveServiceHelper.save(dataEntities);
        for (DynamicObject dataEntity : dataEntities) {
            result.getSuccessPkIds().add(dataEntity.get("id"));
        }
        return result;
    }
}

package kd.hr.hies.api.constant;

import kd.sdk.annotation.SdkInternal;

/**
 * 通用操作标识类型
 */
@SdkInternal
public interface OpTypeConstant {
    /**
     * 新增操作
     */
    String NEW = "new";
    /**
     * 更新操作
     */
    String UPDATE = "update";
    /**
     * 删除操作
     */
    String DELETE = "delete";

    /**
     * 当有数据唯一性校验的情况下，如果发现有重复的数据，则更新已经存在的数据，如果没有，则新增
     */
    String UPDATE_AND_NEW = "updateandnew";

}

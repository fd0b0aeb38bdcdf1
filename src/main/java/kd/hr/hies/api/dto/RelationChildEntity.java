/*
 * Describes how one child entity joins the main entity of a template: the child entity code, the
 * child's unique-value setting, and the property used on each side of the join. All four values
 * are plain strings stored as given, with no check that both relation properties are set together.
 */
package kd.hr.hies.api.dto;

import kd.sdk.annotation.SdkPublic;

/**
 * 子实体关联配置
 */
@SdkPublic(scriptName = "子实体关联配置")
public class RelationChildEntity {

    /**
     * 子实体
     */
    private String rentity;

    /**
     * 子实体唯一值
     */
    private String entityuniqueval;

    /**
     * 关联主实体字段
     */
    private String relationleftprop;

    /**
     * 关联子实体字段
     */
    private String relationrightprop;

    public String getRentity() {
        return rentity;
    }

    public void setRentity(String rentity) {
        this.rentity = rentity;
    }

    public String getEntityuniqueval() {
        return entityuniqueval;
    }

    public void setEntityuniqueval(String entityuniqueval) {
        this.entityuniqueval = entityuniqueval;
    }

    public String getRelationleftprop() {
        return relationleftprop;
    }

    public void setRelationleftprop(String relationleftprop) {
        this.relationleftprop = relationleftprop;
    }

    public String getRelationrightprop() {
        return relationrightprop;
    }

    public void setRelationrightprop(String relationrightprop) {
        this.relationrightprop = relationrightprop;
    }
}

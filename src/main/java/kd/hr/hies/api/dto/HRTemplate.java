/*
 * Carries a whole import/export template definition: its code, localized name and instruction,
 * entity type, template type, import type and allocation policy, the query, import and
 * organization-field records as DynamicObject, and two nested lists describing the template's
 * fields and its child-entity relations. Every field starts null and the accessors only store and
 * return references, so a template is filled piece by piece through setters and no setter checks
 * one field against another.
 */
package kd.hr.hies.api.dto;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.sdk.annotation.SdkPublic;

/**
 * HR导入导出模板
 */
@SdkPublic(scriptName = "HR导入导出模板")
public class HRTemplate {
    /**
     * Each element links a child entity to the main entity through a pair of relation properties;
     * this stays null until set, not an empty list.
     */
    private List<RelationChildEntity> relationChildEntities;
    /**
     * Per-field settings of the template, one EntityFieldConfig per field; also null until set.
     */
    private List<EntityFieldConfig> entityFieldConfigs;

    /**
     * 编码
     */
    private String number;

    /**
     * 名称
     */
    private ILocaleString name;

    /**
     * 实体类型
     */
    private String entitytype;

    /**
     * 模板类型
     */
    private String tmpltype;

    /**
     * 查询实体
     */
    private DynamicObject queryentity;

    /**
     * 导入实体
     */
    private DynamicObject entity;

    /**
     * 组织字段
     */
    private DynamicObject orgfield;

    /**
     * 使用说明
     */
    private ILocaleString instruction;

    /**
     * 分配策略
     */
    private String allocationpolicy;

    /**
     * 导入类型
     */
    private String importtype;

    /**
     * 主实体唯一值
     */
    private String mainentityuniqueval;

    /**
     * Returns the stored list itself, so callers that add or remove elements change this
     * template's contents.
     */
    public List<RelationChildEntity> getRelationChildEntities() {
        return relationChildEntities;
    }

    public void setRelationChildEntities(List<RelationChildEntity> relationChildEntities) {
        this.relationChildEntities = relationChildEntities;
    }

    /**
     * Same sharing rule as the relation list: the returned list is the one held here.
     */
    public List<EntityFieldConfig> getEntityFieldConfigs() {
        return entityFieldConfigs;
    }

    public void setEntityFieldConfigs(List<EntityFieldConfig> entityFieldConfigs) {
        this.entityFieldConfigs = entityFieldConfigs;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ILocaleString getName() {
        return name;
    }

    public void setName(ILocaleString name) {
        this.name = name;
    }

    public String getEntitytype() {
        return entitytype;
    }

    public void setEntitytype(String entitytype) {
        this.entitytype = entitytype;
    }

    public String getTmpltype() {
        return tmpltype;
    }

    public void setTmpltype(String tmpltype) {
        this.tmpltype = tmpltype;
    }

    public DynamicObject getQueryentity() {
        return queryentity;
    }

    public void setQueryentity(DynamicObject queryentity) {
        this.queryentity = queryentity;
    }

    /**
     * The import entity record is held apart from the query entity record; setting one leaves the
     * other unchanged.
     */
    public DynamicObject getEntity() {
        return entity;
    }

    public void setEntity(DynamicObject entity) {
        this.entity = entity;
    }

    public DynamicObject getOrgfield() {
        return orgfield;
    }

    public void setOrgfield(DynamicObject orgfield) {
        this.orgfield = orgfield;
    }

    public ILocaleString getInstruction() {
        return instruction;
    }

    public void setInstruction(ILocaleString instruction) {
        this.instruction = instruction;
    }

    public String getAllocationpolicy() {
        return allocationpolicy;
    }

    public void setAllocationpolicy(String allocationpolicy) {
        this.allocationpolicy = allocationpolicy;
    }

    public String getImporttype() {
        return importtype;
    }

    public void setImporttype(String importtype) {
        this.importtype = importtype;
    }

    public String getMainentityuniqueval() {
        return mainentityuniqueval;
    }

    public void setMainentityuniqueval(String mainentityuniqueval) {
        this.mainentityuniqueval = mainentityuniqueval;
    }
}

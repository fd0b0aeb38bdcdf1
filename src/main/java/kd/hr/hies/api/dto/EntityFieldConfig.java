/*
 * Describes one field of an import/export template: the entity it belongs to (and the parent
 * entity when the field sits in a child entity), its code, whether it is mandatory, its localized
 * display name, its import and export attributes and its sheet number. It is a plain mutable bean
 * with no validation, so every value is stored exactly as set and object fields stay null until a
 * setter is called.
 */
package kd.hr.hies.api.dto;

import kd.bos.dataentity.entity.ILocaleString;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体字段配置
 */
@SdkPublic(scriptName = "实体字段配置")
public class EntityFieldConfig {
    /**
     * 实体编码
     */
    private String entityName ;

    /**
     * 父实体编码（字段在子实体中时）
     */
    private String parentEntityName;

    /**
     * 字段编码
     */
    private String fieldnumber;

    /**
     * 是否必录
     */
    private boolean ismustinput;

    /**
     * 字段名称（别名）
     */
    private ILocaleString fieldimportdesc;

    /**
     * 导入属性
     */
    private String imptattr;

    /**
     * 导出属性
     */
    private String exptattr;

    /**
     * sheet序号
     */
    private String issheet;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public String getFieldnumber() {
        return fieldnumber;
    }

    public void setFieldnumber(String fieldnumber) {
        this.fieldnumber = fieldnumber;
    }

    /**
     * Backed by a primitive, so this reports false for a config whose setter was never called.
     */
    public boolean isIsmustinput() {
        return ismustinput;
    }

    public void setIsmustinput(boolean ismustinput) {
        this.ismustinput = ismustinput;
    }

    public ILocaleString getFieldimportdesc() {
        return fieldimportdesc;
    }

    public void setFieldimportdesc(ILocaleString fieldimportdesc) {
        this.fieldimportdesc = fieldimportdesc;
    }

    public String getImptattr() {
		return imptattr;
	}

	public void setImptattr(String imptattr) {
		this.imptattr = imptattr;
	}

	public String getExptattr() {
		return exptattr;
	}

	public void setExptattr(String exptattr) {
		this.exptattr = exptattr;
	}

	/**
	 * The sheet number is kept as text; nothing here parses it or checks its range.
	 */
	public String getIssheet() {
        return issheet;
    }

    public void setIssheet(String issheet) {
        this.issheet = issheet;
    }
}

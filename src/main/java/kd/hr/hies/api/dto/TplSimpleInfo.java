/*
 * Summarizes one template: its code, localized name, generation mode, system-preset flag, the
 * field codes added to and deleted from it, the checked fields and its entity code. Instances come
 * from the two direct constructors, from the nested Builder whose chained setters end in build(),
 * or from the static build shortcut. Every path turns a null preset flag into false, so the flag
 * is never null after construction.
 */
package kd.hr.hies.api.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * @description 模板基本信息
 */
public class TplSimpleInfo implements Serializable {
	
	/**
	 * Fixed serialization version, so the serialized form does not rely on a version derived from
	 * the class shape.
	 */
	private static final long serialVersionUID = 2068996817197988237L;
	// 模板编码
	private String number;
	// 模板名称
	private ILocaleString name;
	// 模板生成方式
	private String tplGenMode;
	// 是否系统预置模板
	private Boolean isSysPreSet;
	// 新增的字段编码
	private List<String> addFieldNumbers;
	// 删除的字段编码
	private List<String> deleteFieldNumbers;
	// 勾选了的字段
	private Set<String> checkedFields;
	//实体编码
	private String entityNumber;

	/**
	 * Boolean.TRUE.equals maps null to false, so passing null here yields false from isSysPreSet()
	 * instead of an unboxing error.
	 */
	public TplSimpleInfo(String number, ILocaleString name, Boolean isSysPreSet) {
		this.number = number;
		this.name = name;
		this.isSysPreSet = Boolean.TRUE.equals(isSysPreSet);
	}

	public TplSimpleInfo(String number, ILocaleString name, String tplGenMode, Boolean isSysPreSet) {
		this(number, name, isSysPreSet);
		this.tplGenMode = tplGenMode;
	}

	/**
	 * Copies every Builder value except the entity code, which the Builder does not hold;
	 * entityNumber stays null until setEntityNumber is called. List and set references are shared
	 * with the Builder, not copied.
	 */
	public TplSimpleInfo(Builder builder) {
		this.number = builder.number;
		this.name = builder.name;
		this.tplGenMode = builder.tplGenMode;
		this.isSysPreSet = Boolean.TRUE.equals(builder.isSysPreSet);
		this.addFieldNumbers = builder.addFieldNumbers;
		this.deleteFieldNumbers = builder.deleteFieldNumbers;
		this.checkedFields = builder.checkedFields;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Unboxing cannot throw here because every constructor and the setter store TRUE or FALSE,
	 * never null.
	 */
	public boolean isSysPreSet() {
		return isSysPreSet;
	}

	public void setSysPreSet(Boolean sysPreSet) {
		this.isSysPreSet = Boolean.TRUE.equals(sysPreSet);
	}

	public List<String> getAddFieldNumbers() {
		return addFieldNumbers;
	}

	public void setAddFieldNumbers(List<String> addFieldNumbers) {
		this.addFieldNumbers = addFieldNumbers;
	}

	public List<String> getDeleteFieldNumbers() {
		return deleteFieldNumbers;
	}

	public void setDeleteFieldNumbers(List<String> deleteFieldNumbers) {
		this.deleteFieldNumbers = deleteFieldNumbers;
	}

	public ILocaleString getName() {
		return name;
	}

	public String getTplGenMode() {
		return tplGenMode;
	}

	public Set<String> getCheckedFields() {
		return checkedFields;
	}

	public void setCheckedFields(Set<String> checkedFields) {
		this.checkedFields = checkedFields;
	}


	public String getEntityNumber() { return entityNumber; }

	public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }

	/**
	 * Collects values through chained setters that each return this; build() can be called
	 * repeatedly, each time making a new TplSimpleInfo that shares the same collections.
	 */
	public static class Builder {
		private String number;
		private ILocaleString name;
		private String tplGenMode;
		private Boolean isSysPreSet;
		private List<String> addFieldNumbers;
		private List<String> deleteFieldNumbers;
		private Set<String> checkedFields;

		public Builder() {
			
		}
		
		public Builder(String number,List<String> addFieldNumbers, List<String> deleteFieldNumbers) {
			this.number = number;
			this.addFieldNumbers = addFieldNumbers;
			this.deleteFieldNumbers = deleteFieldNumbers;
		}

		public Builder number(String pNumber) {
			this.number = pNumber;
			return this;
		}

		public Builder name(ILocaleString pName) {
			this.name = pName;
			return this;
		}

		public Builder tplGenMode(String pTplGenMode) {
			this.tplGenMode = pTplGenMode;
			return this;
		}

		public Builder isSysPreSet(Boolean pIsSysPreSet) {
			this.isSysPreSet = pIsSysPreSet;
			return this;
		}

		public Builder addFieldNumbers(List<String> pAddFieldNumbers) {
			this.addFieldNumbers = pAddFieldNumbers;
			return this;
		}

		public Builder deleteFieldNumbers(List<String> pDeleteFieldNumbers) {
			this.deleteFieldNumbers = pDeleteFieldNumbers;
			return this;
		}

		public Builder checkedFields(Set<String> pCheckedFields) {
			this.checkedFields = pCheckedFields;
			return this;
		}

		public TplSimpleInfo build() {
			return new TplSimpleInfo(this);
		}
	}
	
	/**
	 * Shortcut for a summary holding only a code and its added and deleted field codes; name,
	 * generation mode and checked fields come out null and the preset flag false.
	 */
	public static TplSimpleInfo build(String pNumber,List<String> pAddFieldNumbers, List<String> pDeleteFieldNumbers) {
		return new Builder(pNumber, pAddFieldNumbers, pDeleteFieldNumbers).build();
	}
	
}

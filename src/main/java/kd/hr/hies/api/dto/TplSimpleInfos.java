/*
 * Groups template summaries into entity templates and entry templates.
 */
package kd.hr.hies.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 模板基本信息（区分实体模板与分录模板）
 */

public class TplSimpleInfos implements Serializable {
	
	private static final long serialVersionUID = 2068996817197988237L;

	/**
	 * Both lists start empty rather than null, so the getters return a usable list until a setter
	 * replaces it, possibly with null.
	 */
	private List<TplSimpleInfo> entityTpls = new ArrayList<>(0);
	private List<TplSimpleInfo> entryTpls = new ArrayList<>(0);

	public List<TplSimpleInfo> getEntityTpls() {
		return entityTpls;
	}

	public void setEntityTpls(List<TplSimpleInfo> entityTpls) {
		this.entityTpls = entityTpls;
	}

	public List<TplSimpleInfo> getEntryTpls() {
		return entryTpls;
	}

	public void setEntryTpls(List<TplSimpleInfo> entryTpls) {
		this.entryTpls = entryTpls;
	}


	
}

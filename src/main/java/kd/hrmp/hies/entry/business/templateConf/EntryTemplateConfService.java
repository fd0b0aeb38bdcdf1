/*
 * Loads the entry templates whose number equals the given one exactly, in the same way as the
 * bill-template lookup; the tests read element [0].
 */
package kd.hrmp.hies.entry.business.templateConf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRQFilterHelper;

/**
 * 分录模板配置服务
 */
public class EntryTemplateConfService {

    /**
     * 根据编码获取分录模板
     *
     * @param number 模板编码
     * @return 编码相同的分录模板
     */
    public static DynamicObject[] getTplByNumber(String number) {
        return new HRBaseServiceHelper("hies_entry_tpl").loadDynamicObjectArray(new QFilter[]{HRQFilterHelper.buildEql("number", number)});
    }
}

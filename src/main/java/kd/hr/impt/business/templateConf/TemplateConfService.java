/*
 * Loads the bill templates whose number equals the given one exactly; callers such as the test
 * read element [0].
 */
package kd.hr.impt.business.templateConf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRQFilterHelper;

/**
 * 单据模板配置服务
 */
public class TemplateConfService {

    /**
     * 根据编码获取单据模板
     *
     * @param number 模板编码
     * @return 编码相同的单据模板
     */
    public static DynamicObject[] getTplByNumber(String number) {
        return new HRBaseServiceHelper("hies_diaetplconf").loadDynamicObjectArray(new QFilter[]{HRQFilterHelper.buildEql("number", number)});
    }
}

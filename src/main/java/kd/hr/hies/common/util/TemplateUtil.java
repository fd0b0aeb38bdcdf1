/*
 * Finds the ids of bill templates whose relation entry lists the given child entity. A template
 * matches if any of its relation rows has that rentity, and the Set merges repeated ids.
 */
package kd.hr.hies.common.util;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 模板工具
 */
public class TemplateUtil {

    /**
     * 获取关联了该子实体的单据模板id
     *
     * @param entityNumber 子实体编码
     * @return 子实体关联分录中含该实体的模板id
     */
    public static Set<Long> getRelTplId(String entityNumber) {
        QFilter qFilter = new QFilter("relationentryentity.rentity", "=", entityNumber);
        return Arrays.stream(new HRBaseServiceHelper("hies_diaetplconf").loadDynamicObjectArray(new QFilter[]{qFilter}))
            .map(item -> item.getLong("id")).collect(Collectors.toSet());
    }
}

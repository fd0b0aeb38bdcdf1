package kd.hr.hies.common.constant;

import java.util.regex.Pattern;

import kd.sdk.annotation.SdkInternal;

/**
 * 导入导出通用常量
 */
@SdkInternal
public interface HIESConstant {
    /**
     * 自定义字段编码：字母、下划线及数字，且不得以数字开头
     */
    Pattern CUSTOM_NUMBER_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * 自定义字段名称：字母（含中文）、数字及下划线，不含其他特殊字符
     */
    Pattern CUSTOM_NAME_PATTERN = Pattern.compile("[\\p{L}0-9_]+");
}

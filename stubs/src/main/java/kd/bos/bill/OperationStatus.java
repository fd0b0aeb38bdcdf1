/*
 * Stand-in for the host platform: the status a bill page opens in.
 */
package kd.bos.bill;

/**
 * 单据页面状态
 */
public enum OperationStatus {
    VIEW
}

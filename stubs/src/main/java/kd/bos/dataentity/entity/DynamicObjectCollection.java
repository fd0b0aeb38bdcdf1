/*
 * Stand-in for the host platform: the rows of one entry of a data object.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 分录行集合
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}

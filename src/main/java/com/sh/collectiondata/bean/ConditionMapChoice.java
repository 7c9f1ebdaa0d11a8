/*
 * Holds map filter choices: product, status and task type codes plus eight boolean toggles that
 * all start false; isParamsChanged is a separate flag that also starts false.
 */
package com.sh.collectiondata.bean;

public class ConditionMapChoice {
    public int             product;
    public int             status;
    public int             taskType;
    public boolean         gjz;
    public boolean         gjx;
    public boolean         gjx_tj;
    public boolean         gjx_pt;
    public boolean         gjz_xsb;
    public boolean         gjz_dt;
    public boolean         gjz_zs;
    public boolean         gjz_pt;

    public boolean             isParamsChanged = false;


}
